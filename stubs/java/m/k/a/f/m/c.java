package m.k.a.f.m;

/** Stand-in for Play services' task {@code OnCompleteListener}. */
public interface c<T> {
    void a(g<T> task);
}
