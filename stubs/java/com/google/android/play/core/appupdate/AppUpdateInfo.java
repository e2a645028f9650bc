package com.google.android.play.core.appupdate;

/** Stand-in for Play Core's {@code AppUpdateInfo}: without the Play Store there is never an update. */
public final class AppUpdateInfo {
    /** {@code UpdateAvailability.UPDATE_NOT_AVAILABLE}. */
    private static final int UPDATE_NOT_AVAILABLE = 1;
    /** {@code InstallStatus.UNKNOWN}. */
    private static final int INSTALL_STATUS_UNKNOWN = 0;

    AppUpdateInfo() {
    }

    public int updateAvailability() {
        return UPDATE_NOT_AVAILABLE;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return false;
    }

    public int installStatus() {
        return INSTALL_STATUS_UNKNOWN;
    }
}
