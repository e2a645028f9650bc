package m.j.a.a.j;

/** Stand-in for android-pdf-viewer's shortened OnLoadCompleteListener (not served). */
public interface d {
    void a(int nbPages);
}
