/*
 * Starts CommonWebViewActivity for the url; JvmStatic lets Java call WebViewUtils.openWebView
 * without INSTANCE.
 */
package co.valmera.app.utils

import android.content.Context
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity

/** Opens a page of the web in the app's web view. */
object WebViewUtils {
    @JvmStatic
    fun openWebView(context: Context, url: String?) {
        context.startActivity(CommonWebViewActivity.newIntent(context, url))
    }
}
