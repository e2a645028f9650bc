package com.google.android.play.core.install;

/** Stand-in for Play Core's {@code InstallState}. */
public interface InstallState {
    int installStatus();
}
