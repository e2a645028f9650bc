/*
 * Writes a message to the Timber log at error level.
 */
package co.valmera.app.utils;

import timber.log.Timber;

public final class AppLogger {
    private AppLogger() {
    }

    public static void logError(String message) {
        Timber.e(message);
    }
}
