package w.a;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for rebus PermissionUtils' {@code PermissionManager}: asks through the real ActivityCompat.requestPermissions. */
public final class d {
    private static final int REQUEST_CODE = 4812;
    private static d pending;

    private final ArrayList<c> permissions = new ArrayList<>();
    private b callback;

    private d() {
    }

    public static d c() {
        return new d();
    }

    public d a(c... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public d a(b callback) {
        this.callback = callback;
        return this;
    }

    /** Requests the permissions not yet granted; when all are granted the callback runs at once. */
    public void a(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (c permission : permissions) {
            if (!e.a(activity, permission)) {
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
    public static void a(Activity activity, int requestCode, String[] names, int[] results) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        d request = pending;
        pending = null;
        request.report(activity, names, results);
    }

    private void report(Activity activity, String[] names, int[] results) {
        ArrayList<c> granted = new ArrayList<>();
        ArrayList<c> denied = new ArrayList<>();
        ArrayList<c> deniedForever = new ArrayList<>();
        List<String> asked = Arrays.asList(names);
        for (c permission : permissions) {
            int index = asked.indexOf(permission.toString());
            boolean isGranted = index < 0 ? e.a(activity, permission)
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
            callback.a(granted, denied, deniedForever, new ArrayList<>(permissions));
        }
    }
}
