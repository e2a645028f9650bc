package m.k.a.h.a.c;

/** Stand-in for Play Core's {@code InstallState}: {@code c()} is installStatus. */
public interface a {
    int c();
}
