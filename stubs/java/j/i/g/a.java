package j.i.g;

import androidx.core.graphics.ColorUtils;

/** Stand-in for AndroidX core's shortened {@code ColorUtils}: {@code c} is setAlphaComponent. */
public final class a {
    private a() {
    }

    public static int c(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }
}
