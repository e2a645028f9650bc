/*
 * Checks for an installed app by asking the package manager for it. The NameNotFoundException
 * thrown for an unknown package becomes false.
 */
package co.valmera.app.utils;

import android.content.pm.PackageManager;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** Whether the app with that package name is installed. */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
