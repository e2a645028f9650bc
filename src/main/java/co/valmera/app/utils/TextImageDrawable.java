/*
 * Loads the drawable for a resource id through ContextCompat, using the given context's resources
 * and theme; it keeps no cache of its own.
 */
package co.valmera.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** The picture for a chat with no photo of its own (a group): the drawable resource. */
public final class TextImageDrawable {
    private TextImageDrawable() {
    }

    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }
}
