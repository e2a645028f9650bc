package co.valmera.app.utils

import android.content.Context
import java.util.HashMap

/** Event names and the enums the app stores and sends (yes/no flags, user types, login modes). */
object Analytics {
    enum class YesNo(val value: Int) { NO(0), YES(1) }

    enum class UserType(val value: Int) { STUDENT(1), PARENT(2), TUTOR(3), GUEST(4) }

    enum class UserType2(val value: Int) { STUDENT(1), PARENT(2), TUTOR(3), GUEST(4) }

    enum class LoginMode(val type: Int) { MODE_LOGGED_OUT(0), MODE_LOGGED_IN(1) }

    @JvmStatic
    fun logEvent(context: Context?, eventName: String) {
        AnalyticsManager.getInstance().sendEventNow(eventName, HashMap<String, Any>())
    }

    @JvmStatic
    fun sendEvent(params: Map<String, Any?>, context: Context?) {
        AnalyticsManager.getInstance().sendEventNow(params["ACTION"]?.toString() ?: "", params)
    }
}
