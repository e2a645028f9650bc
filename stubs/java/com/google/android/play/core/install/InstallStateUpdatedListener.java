package com.google.android.play.core.install;

/** Stand-in for Play Core's {@code InstallStateUpdatedListener}. */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
