/*
 * Shows the url from its arguments in a full-screen WebView with JavaScript on. Only the url is
 * read here; title and toPerform are stored in the arguments but not read in this code.
 */
package co.valmera.app.ui.common.dynamic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/** A web page a deeplink names (SCREEN_DYNAMIC): its url, opened in the app. */
class DynamicWebFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            // Without a client, link taps could open in an external browser; this keeps them
            // inside the view.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            // A missing url leaves the page blank.
            arguments?.getString(PARAM_URL)?.let { loadUrl(it) }
        }

    companion object {
        private const val PARAM_URL = "PARAM_URL"
        private const val PARAM_TITLE = "PARAM_TITLE"
        private const val PARAM_TO_PERFORM = "PARAM_TO_PERFORM"

        @JvmStatic
        fun newInstance(url: String?, title: String?, toPerform: Boolean) = DynamicWebFragment().apply {
            arguments = Bundle().apply {
                putString(PARAM_URL, url)
                putString(PARAM_TITLE, title)
                putBoolean(PARAM_TO_PERFORM, toPerform)
            }
        }
    }
}
