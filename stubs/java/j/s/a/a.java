package j.s.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Stand-in for AndroidX's shortened {@code LocalBroadcastManager} (a final class): hands on to the real one. */
public final class a {
    private final LocalBroadcastManager manager;

    private a(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** {@code getInstance}. */
    public static a a(Context context) {
        return new a(LocalBroadcastManager.getInstance(context));
    }

    /** {@code registerReceiver}. */
    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    /** {@code unregisterReceiver}. */
    public void a(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
