/*
 * Turns a boolean into a view visibility: VISIBLE, or GONE so that the hidden view takes no layout
 * space.
 */
package co.valmera.app.ui.tutor.batch;

import android.view.View;

public final class VisibilityUtils {
    private VisibilityUtils() {
    }

    public static int getVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }
}
