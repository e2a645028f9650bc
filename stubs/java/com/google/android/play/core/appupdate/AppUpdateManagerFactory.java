package com.google.android.play.core.appupdate;

import android.content.Context;

/** Stand-in for Play Core's {@code AppUpdateManagerFactory}. */
public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    /**
     * The context is ignored here; Play Core builds its manager from it.
     */
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
