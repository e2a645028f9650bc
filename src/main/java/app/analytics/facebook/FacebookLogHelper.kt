/*
 * Creates Facebook App Events loggers and stamps an event bundle with the user's stored id and
 * type (each -1 when missing) and the org id string resource; addUserParams fills the given bundle
 * in place and returns that same bundle.
 */
package app.analytics.facebook

import android.content.Context
import android.os.Bundle
import co.valmera.gca.R
import com.facebook.appevents.AppEventsLogger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FacebookLogHelper @Inject constructor() {

    fun newLogger(context: Context): AppEventsLogger {
        return AppEventsLogger.newLogger(context)
    }

    fun addUserParams(context: Context, params: Bundle): Bundle {
        val sharedPref = context.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE)
        params.putInt("userId", sharedPref.getInt("PREF_KEY_CURRENT_USER_ID", -1))
        params.putInt("userType", sharedPref.getInt("PREF_KEY_CURRENT_USER_TYPE", -1))
        params.putString("orgId", context.resources.getString(R.string.valmera_org_id))
        return params
    }
}
