package m.e.a.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;

/** Stand-in for CleverTap's shortened {@code CleverTapAPI}: the one CleverTap stand-in instance. */
public final class w_2 extends CleverTapAPI {
    private static w_2 instance;

    private w_2() {
    }

    /** {@code getDefaultInstance}. */
    public static synchronized w_2 t(Context context) {
        if (instance == null) {
            instance = new w_2();
        }
        return instance;
    }

    /** {@code pushNotificationClickedEvent}. */
    public void c(Bundle extras) {
        Log.d("CleverTap", "notification clicked: " + extras);
    }
}
