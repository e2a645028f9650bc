/*
 * Builds a dialog whose only content is a banner image loaded from the model. A tap on the banner
 * closes the dialog and routes to the model's deep link.
 */
package co.valmera.app.ui.screens.widgets.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.ImageLoader

/**
 * Tells the user a feature is not open to them: the banner (the deep link's paramOne) shows, and a tap on it opens
 * the deep link's screen (the help chat, to ask for it).
 */
class BlockedModal(context: Context, private val model: DeeplinkModel) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val banner = ImageView(context)
        // Keeps the image's aspect ratio when it scales.
        banner.adjustViewBounds = true
        ImageLoader.loadImage(banner, model.paramOne)
        banner.setOnClickListener {
            // The dialog is dismissed first, so it is gone behind the screen that opens.
            dismiss()
            DeeplinkRouter.DeeplinkNavigator.navigate(context, model)
        }
        setContentView(banner)
    }
}
