package app.analytics.facebook

import android.content.Context
import android.os.Bundle
import android.util.Log
import co.valmera.app.ValmeraApplication
import co.valmera.gca.R

object FacebookEventLogger {

    /**
     * Resolved once, on first use of the object. It assumes the application context is a
     * ValmeraApplication.
     */
    private val logHelper: FacebookLogHelper = ValmeraApplication.appContext.applicationContext.let {
        (it as ValmeraApplication).dataSource
    }

    fun logEvent(context: Context, eventName: String, params: Bundle?) {
        try {
            // Events are only sent for the organisation with id 113678
            if (context.resources.getString(R.string.valmera_org_id) == 113678.toString()) {
                val logger = logHelper.newLogger(context)
                // The caller's bundle gets the user params added in place. When params is null, a
                // new bundle is used, so user params are always sent.
                if (params != null) {
                    logHelper.addUserParams(context, params)
                    logger.logEvent(eventName, params)
                } else {
                    val bundle = Bundle()
                    logHelper.addUserParams(context, bundle)
                    logger.logEvent(eventName, bundle)
                }
            }
        } catch (e: Exception) {
            Log.d("FacebookAnalyticsEvents", e.message.toString())
        }
    }
}
