package com.google.android.gms.tasks;

/** Stand-in for Play services' task {@code OnSuccessListener}. */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
