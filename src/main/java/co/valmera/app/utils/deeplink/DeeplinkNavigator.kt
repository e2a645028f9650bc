/*
 * Acts on a deep link in three ways. It hands a model straight to DeeplinkRouter, posts a stored
 * JSON link as a DeeplinkEvent on the application's secondary event bus, or forwards to
 * DeeplinkRouter.DeeplinkNavigator with the user type. openHelpVideo sits beside them and opens a
 * help video's url with ACTION_VIEW.
 */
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
        // Null, empty or blank input does nothing.
        if (pendingDeeplink.isNullOrBlank()) return
        try {
            // Gson gives null for JSON holding no object, such as "null", and that ends here;
            // malformed JSON throws and is logged below. When the app context is not a
            // ValmeraApplication, the event is dropped.
            val model = Gson().fromJson(pendingDeeplink, DeeplinkModel::class.java) ?: return
            (ValmeraApplication.getAppContext() as? ValmeraApplication)?.secondaryEventBus?.send(DeeplinkEvent(model))
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    // Chat (A14/A15): a deep link for a user type, and a help video (played by the device's viewer).
    @JvmStatic
    fun openDeeplink(context: Context, model: DeeplinkModel?, userType: Int?) = DeeplinkRouter.DeeplinkNavigator.navigate(context, model, userType)

    @JvmStatic
    fun openHelpVideo(context: Context?, video: co.valmera.app.data.model.jwplayer.HelpVideoData?) {
        // A null video or url returns without starting anything.
        val url = video?.url ?: return
        try {
            // A null context starts nothing; when no app can view the url, the
            // ActivityNotFoundException is caught and logged.
            context?.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }
}
