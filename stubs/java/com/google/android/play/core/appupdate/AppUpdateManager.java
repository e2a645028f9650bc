package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

/** Stand-in for Play Core's {@code AppUpdateManager} (asks the Play Store): reports no update and starts no flow. */
public final class AppUpdateManager {
    private static final String TAG = "AppUpdateManager";

    AppUpdateManager() {
    }

    /** No install state ever changes. */
    public void registerListener(InstallStateUpdatedListener listener) {
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
    }

    /** Completes at once with "no update available". */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo());
    }

    /** There is no update, so no flow starts. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        Log.d(TAG, "no update flow to start");
        return false;
    }

    /** Nothing was downloaded. */
    public void completeUpdate() {
        Log.d(TAG, "no downloaded update to install");
    }
}
