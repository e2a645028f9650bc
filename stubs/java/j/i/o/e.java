package j.i.o;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

/** Stand-in for AndroidX core's shortened {@code ImageViewCompat}: {@code a} is setImageTintList. */
public final class e {
    private e() {
    }

    public static void a(ImageView view, ColorStateList tint) {
        ImageViewCompat.setImageTintList(view, tint);
    }
}
