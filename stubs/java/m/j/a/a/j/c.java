package m.j.a.a.j;

/** Stand-in for android-pdf-viewer's shortened OnErrorListener (not served). */
public interface c {
    void onError(Throwable t);
}
