package m.j.a.a.j;

/** Stand-in for android-pdf-viewer's shortened OnPageErrorListener (not served). */
public interface g {
    void a(int page, Throwable t);
}
