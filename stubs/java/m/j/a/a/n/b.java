package m.j.a.a.n;

/** Stand-in for android-pdf-viewer's shortened FitPolicy (not served). */
public enum b {
    WIDTH, HEIGHT, BOTH
}
