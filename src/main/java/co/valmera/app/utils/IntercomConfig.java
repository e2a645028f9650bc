/*
 * Reads the support chat's API key and app id from string resources on each call, through the
 * application context, which must already be set.
 */
package co.valmera.app.utils;

import co.valmera.app.ValmeraApplication;
import co.valmera.gca.R;

/** The support chat's keys, from the app's resources. */
public final class IntercomConfig {
    private IntercomConfig() {
    }

    public static String getApiKey() {
        return ValmeraApplication.getAppContext().getString(R.string.intercom_api_key);
    }

    public static String getAppId() {
        return ValmeraApplication.getAppContext().getString(R.string.intercom_app_id);
    }
}
