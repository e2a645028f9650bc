package m.g;

/** Stand-in for PRDownloader's shortened {@code OnDownloadListener}: {@code a()} onDownloadComplete, {@code a(a)} onError. */
public interface b {
    void a();

    void a(a error);
}
