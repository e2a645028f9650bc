package co.valmera.app.utils

import android.content.Context
import android.content.Intent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BottomSheetBaseActivity
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity

/**
 * Opens the screen a deep link names (pushes, links, drawer options and server-driven buttons all
 * come as a [DeeplinkModel]). A screen name it does not know opens nothing.
 */
object DeeplinkRouter {
    private var token: String? = null

    /** The session token that routed screens send with their requests. */
    @JvmStatic
    fun updateToken(token: String) {
        this.token = token
    }

    @JvmStatic
    fun createDeeplinkIntent(context: Context, model: DeeplinkModel): Intent? {
        val target = when (model.screen) {
            "UTIL_LOGIN_REGISTRATION" -> LoginBottomSheetActivity::class.java
            "UTIL_BROWSER", "UTIL_BOTTOM_SHEET" -> BottomSheetBaseActivity::class.java
            else -> return null
        }
        return Intent(context, target).putExtra("DEEPLINK_MODEL", model)
    }

    @JvmStatic
    fun openDeeplink(context: Context, model: DeeplinkModel) {
        val intent = createDeeplinkIntent(context, model)
        if (intent != null) context.startActivity(intent) else ErrorLogger.log(IllegalArgumentException("No screen for deeplink ${model.screen}"))
    }

    @JvmStatic
    fun handleDeeplink(context: Context, model: DeeplinkModel, extras: Any?) = openDeeplink(context, model)
}
