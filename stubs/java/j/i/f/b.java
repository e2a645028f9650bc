package j.i.f;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Stand-in for AndroidX's shortened {@code ContextCompat}: hands on to the real one. */
public class b {
    /** {@code getColor}. */
    public static int a(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
