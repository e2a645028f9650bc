package m.k.a.h.a.i;

/** Stand-in for Play Core's task {@code OnSuccessListener} (its shortened name is not in the sources; named here). */
public interface c<T> {
    void onSuccess(T result);
}
