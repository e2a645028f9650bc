package com.google.android.play.core.tasks;

/** Stand-in for Play Core's task {@code OnSuccessListener}. */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
