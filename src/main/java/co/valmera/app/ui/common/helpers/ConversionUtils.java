/*
 * Stateless static helpers: a flag is true only when it equals YesNo.YES's value, and false maps
 * to GONE, so hidden views take no layout space.
 */
package co.valmera.app.ui.common.helpers;

import android.view.View;

import co.valmera.app.utils.Analytics;

/** Turns the server's yes/no flags into booleans and booleans into view visibility. */
public final class ConversionUtils {
    private ConversionUtils() {
    }

    public static boolean toBoolean(int yesNo) {
        return yesNo == Analytics.YesNo.YES.getValue();
    }

    public static int toVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }
}
