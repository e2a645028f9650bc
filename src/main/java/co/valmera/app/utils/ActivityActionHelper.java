/*
 * One shared instance sets RESULT_OK on an activity, and the activity that started it for a result
 * receives that when it finishes. A null activity is ignored.
 */
package co.valmera.app.utils;

import android.app.Activity;

/** Tells the screen that opened this one that something here changed (its result is OK), so it reloads. */
public final class ActivityActionHelper {
    private static final ActivityActionHelper INSTANCE = new ActivityActionHelper();

    public static ActivityActionHelper getInstance() {
        return INSTANCE;
    }

    public void notifyAction(Activity activity) {
        if (activity != null) activity.setResult(Activity.RESULT_OK);
    }
}
