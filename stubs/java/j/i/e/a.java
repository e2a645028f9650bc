package j.i.e;

import androidx.core.app.ActivityCompat;

/** Stand-in for AndroidX core's shortened {@code ActivityCompat}: nested {@code b} is OnRequestPermissionsResultCallback. */
public final class a {
    private a() {
    }

    public interface b extends ActivityCompat.OnRequestPermissionsResultCallback {
    }
}
