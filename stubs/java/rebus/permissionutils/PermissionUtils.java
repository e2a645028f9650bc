package rebus.permissionutils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Stand-in for rebus PermissionUtils' {@code PermissionUtils}: the real permission check of the Context. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean isGranted(Context context, PermissionEnum permission) {
        return permission != null
                && ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }
}
