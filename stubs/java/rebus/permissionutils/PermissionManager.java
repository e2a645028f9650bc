package rebus.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for rebus PermissionUtils' {@code PermissionManager}: asks through the real ActivityCompat.requestPermissions. */
public final class PermissionManager {
    private static final int REQUEST_CODE = 4812;
    private static PermissionManager pending;

    private final ArrayList<PermissionEnum> permissions = new ArrayList<>();
    private FullCallback callback;

    private PermissionManager() {
    }

    public static PermissionManager Builder() {
        return new PermissionManager();
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public PermissionManager callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Requests the permissions not yet granted; when all are granted the callback runs at once. */
    public void ask(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (!PermissionUtils.isGranted(activity, permission)) {
                missing.add(permission.toString());
            }
        }
        if (missing.isEmpty()) {
            report(activity, new String[0], new int[0]);
            return;
        }
        pending = this;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** Hands a permission result from {@code onRequestPermissionsResult} to the request waiting for it. */
    public static void handleResult(Activity activity, int requestCode, String[] names, int[] results) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        PermissionManager request = pending;
        pending = null;
        request.report(activity, names, results);
    }

    private void report(Activity activity, String[] names, int[] results) {
        ArrayList<PermissionEnum> granted = new ArrayList<>();
        ArrayList<PermissionEnum> denied = new ArrayList<>();
        ArrayList<PermissionEnum> deniedForever = new ArrayList<>();
        List<String> asked = Arrays.asList(names);
        for (PermissionEnum permission : permissions) {
            int index = asked.indexOf(permission.toString());
            boolean isGranted = index < 0 ? PermissionUtils.isGranted(activity, permission)
                    : index < results.length && results[index] == PackageManager.PERMISSION_GRANTED;
            if (isGranted) {
                granted.add(permission);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.toString())) {
                denied.add(permission);
            } else {
                deniedForever.add(permission);
            }
        }
        if (callback != null) {
            callback.result(granted, denied, deniedForever, new ArrayList<>(permissions));
        }
    }
}
