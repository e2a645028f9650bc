package co.valmera.app.utils.deeplink

import android.content.Context
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.events.DeeplinkEvent
import com.google.gson.Gson

/** Opens deep links for screens that hold one as a model or as the stored JSON of a pending one. */
object DeeplinkNavigator {

    /** Opens the screen the model names; the user type is not needed to choose it. */
    fun navigateWithModel(context: Context, model: DeeplinkModel, userType: Int?) {
        DeeplinkRouter.openDeeplink(context, model)
    }

    /**
     * A deep link saved while logged out (its JSON) is handed to the screen in front once the user
     * is in: it goes on the app's deep-link bus, which that screen reports to the server.
     */
    fun navigate(pendingDeeplink: String?) {
        if (pendingDeeplink.isNullOrBlank()) return
        try {
            val model = Gson().fromJson(pendingDeeplink, DeeplinkModel::class.java) ?: return
            (ValmeraApplication.getAppContext() as? ValmeraApplication)?.secondaryEventBus?.send(DeeplinkEvent(model))
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    // The timetable and batch settings (A04, A05): an item's deeplink, and a help video (its page).
    @JvmStatic
    fun openDeeplink(context: Context, model: DeeplinkModel, extras: Any?) = DeeplinkRouter.openDeeplink(context, model)

    @JvmStatic
    fun openHelpVideo(context: Context, video: co.valmera.app.data.model.jwplayer.HelpVideoData?) {
        if (video?.url != null) ErrorLogger.openUrl(context, video.url)
    }
}
