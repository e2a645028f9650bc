package m.k.a.f.m;

/** Stand-in for Play services' task {@code OnFailureListener}. */
public interface d {
    void a(Exception e);
}
