package m.k.a.f.m;

/** Stand-in for Play services' {@code Task}: complete and successful from the start, so listeners run at once. */
public final class g<T> {
    private final T result;

    public g(T result) {
        this.result = result;
    }

    /** {@code addOnCompleteListener}. */
    public g<T> a(c<T> listener) {
        listener.a(this);
        return this;
    }

    /** {@code addOnSuccessListener}. */
    public g<T> a(e<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    /** {@code addOnFailureListener}: the task never fails. */
    public g<T> a(d listener) {
        return this;
    }

    public g<T> addOnSuccessListener(e<? super T> listener) {
        return a(listener);
    }

    public g<T> addOnFailureListener(d listener) {
        return a(listener);
    }

    public T b() {
        return result;
    }

    public boolean e() {
        return true;
    }
}
