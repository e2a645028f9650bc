package m.k.a.h.a.i;

/** Stand-in for Play Core's {@code Task} (shortened name not in the sources; named here): complete from the start. */
public final class e<T> {
    private final T result;

    public e(T result) {
        this.result = result;
    }

    /** {@code addOnSuccessListener}. */
    public e<T> a(c<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }
}
