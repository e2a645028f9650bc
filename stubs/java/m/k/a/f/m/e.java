package m.k.a.f.m;

/** Stand-in for Play services' task {@code OnSuccessListener}. */
public interface e<T> {
    void onSuccess(T result);
}
