package m.k.a.h.a.a;

/** Stand-in for Play Core's {@code AppUpdateInfo}: without the Play Store there is never an update. */
public final class a {
    /** {@code UpdateAvailability.UPDATE_NOT_AVAILABLE}. */
    private static final int UPDATE_NOT_AVAILABLE = 1;
    /** {@code InstallStatus.UNKNOWN}. */
    private static final int INSTALL_STATUS_UNKNOWN = 0;

    a() {
    }

    public int i() {
        return UPDATE_NOT_AVAILABLE;
    }

    public boolean a(int updateType) {
        return false;
    }

    public int f() {
        return INSTALL_STATUS_UNKNOWN;
    }
}
