package m.j.a.a.j;

/** Stand-in for android-pdf-viewer's shortened OnPageChangeListener (not served). */
public interface i_2 {
    void a(int page);
}
