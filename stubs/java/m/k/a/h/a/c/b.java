package m.k.a.h.a.c;

/** Stand-in for Play Core's {@code InstallStateUpdatedListener}. */
public interface b {
    void a(a state);
}
