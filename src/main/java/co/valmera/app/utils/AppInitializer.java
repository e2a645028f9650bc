/*
 * Plants Timber's debug tree, but only when no tree is planted yet, so a second call doesn't make
 * every message log twice.
 */
package co.valmera.app.utils;

import timber.log.Timber;

/** One-time set-up at application start: the log trees. */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init() {
        if (Timber.treeCount() == 0) Timber.plant(new Timber.DebugTree());
    }
}
