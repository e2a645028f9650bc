package com.google.android.gms.tasks;

/** Stand-in for Play services' task {@code OnFailureListener}. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
