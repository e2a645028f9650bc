/*
 * Builds ACTION_SEND plain-text intents and starts them either in one named app or through a
 * chooser. The WhatsApp and coupon methods shape the text and pass a package to share. The only
 * instance comes from getInstance, and it keeps no state.
 */
package co.valmera.app.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

/** Shares text (links, batch and coupon messages) through the apps that take plain text, or straight to WhatsApp. */
class ShareHelper private constructor() {

    /** The kinds of video a resource can be, as the server names them. */
    enum class VideoType(val type: String) {
        YOUTUBE_HTML("youtube_html"),
        YOUTUBE_LIVE("youtube_live")
    }

    /** The units of a course's validity by their server value (a course's expiryDateType). */
    fun getExpiryTypes(): Map<Int, String> = mapOf(1 to "Day(s)", 2 to "Month(s)", 3 to "Year(s)")

    /** Shares the text through the app of that package, or through any app the user picks when there is none. */
    fun share(context: Context, text: String, packageName: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        try {
            // Intent(send) copies the base intent, so the package set here never reaches the
            // chooser's target; NEW_TASK lets a non-activity context start either one.
            context.startActivity(
                if (packageName != null) Intent(send).setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                else Intent.createChooser(send, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            // When the named app is missing, the share is retried once through the chooser; a
            // failure with no package is not retried and is dropped.
            if (packageName != null) share(context, text, null)
        }
    }

    /** Shares the text on WhatsApp (through any app when WhatsApp is not installed). */
    fun shareViaWhatsApp(text: String?, context: Context) = share(context, text ?: "", WHATSAPP)

    /** Shares a coupon on WhatsApp: its code, what it gives and where to use it (the app's store link). */
    fun shareOnWhatsApp(context: Context, appText: String, offer: String?, couponCode: String?) {
        // With code "SAVE10", offer "20% off" and text "link", this gives "Use coupon code SAVE10
        // to get 20% off", a line break, then "link"; a blank offer leaves out the "to get" part.
        val message = StringBuilder("Use coupon code ").append(couponCode ?: "")
        if (!offer.isNullOrBlank()) message.append(" to get ").append(offer)
        shareViaWhatsApp(message.append("\n").append(appText).toString(), context)
    }

    companion object {
        private const val WHATSAPP = "com.whatsapp"
        private val shared = ShareHelper()

        fun getInstance(): ShareHelper = shared
    }
}
