/*
 * Reads two string resources through the application's context each time they are asked for;
 * nothing is cached.
 */
package co.valmera.app.utils;

import co.valmera.app.ValmeraApplication;
import co.valmera.gca.R;

/** The support chat (Freshchat) keys, from the app's resources. */
public final class AppKeys {
    private AppKeys() {
    }

    public static String getFreshchatAppId() {
        return ValmeraApplication.getAppContext().getString(R.string.freshchat_app_id);
    }

    public static String getFreshchatAppKey() {
        return ValmeraApplication.getAppContext().getString(R.string.freshchat_app_key);
    }
}
