package j.b.k;

import androidx.appcompat.app.AppCompatDelegate;

/** Stand-in for AppCompat's shortened {@code AppCompatDelegate}: {@code a(flag)} is setCompatVectorFromResourcesEnabled. */
public final class e {
    private e() {
    }

    public static void a(boolean enabled) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(enabled);
    }
}
