package com.google.android.gms.tasks;

/** Stand-in for Play services' {@code Task}: complete and successful from the start, so listeners run at once. */
public final class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Called at once here; the library posts listeners to the main thread.
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    /** The task never fails. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }

    public T getResult() {
        return result;
    }

    public boolean isSuccessful() {
        return true;
    }
}
