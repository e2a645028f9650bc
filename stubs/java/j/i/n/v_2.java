package j.i.n;

import android.view.View;

import androidx.core.view.ViewCompat;

/** Stand-in for AndroidX core's shortened {@code ViewCompat}: {@code d(view, flag)} is setNestedScrollingEnabled. */
public final class v_2 {
    private v_2() {
    }

    public static void d(View view, boolean enabled) {
        ViewCompat.setNestedScrollingEnabled(view, enabled);
    }

    // Profiles (A07): getMinimumHeight (the coins screen's collapsing header).
    public static int p(View view) {
        return ViewCompat.getMinimumHeight(view);
    }
}
