/*
 * Sends messages to Timber at debug or error level; with no tree planted, nothing is written.
 */
package co.valmera.app.utils;

import timber.log.Timber;

public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String message) {
        Timber.d(message);
    }

    public static void logError(String message) {
        Timber.e(message);
    }
}
