/*
 * A bottom sheet that shows a web page. newInstance stores the deep link in the arguments, and
 * onViewCreated reads its paramOne as the URL, shows it as the title and loads it in a WebView.
 * Both the close button and a cancel by back press or outside touch tell the hosting activity
 * through onCancelClicked, but only when the activity implements ContactSheetListener.
 */
package co.valmera.app.ui.common

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The UTIL_BROWSER sheet: the page the deep link's paramOne names, in a web view. Closing it
 * tells the host ([ContactSheetListener.onCancelClicked]).
 */
class UtilBrowserSheet : BottomSheetDialogFragment() {

    interface ContactSheetListener {
        fun onContactSelected(contactNo: String, countryCode: String?, merchantId: Long)

        fun onCancelClicked()
    }

    companion object {
        fun newInstance(deeplinkModel: DeeplinkModel?): UtilBrowserSheet = UtilBrowserSheet().apply {
            // The model is parcelled into the arguments, so it survives the sheet being recreated;
            // a null model is stored as null.
            arguments = Bundle().apply { putParcelable("DEEPLINK_MODEL", deeplinkModel) }
        }
    }

    /**
     * Looked up from the activity on each access, so it is null when the sheet is detached or the
     * host does not implement the interface, and the calls are then skipped.
     */
    private val listener: ContactSheetListener?
        get() = activity as? ContactSheetListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_util_browser, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when the arguments, the model or its paramOne is missing.
        val url = arguments?.getParcelable<DeeplinkModel>("DEEPLINK_MODEL")?.paramOne
        // A null URL makes setText show an empty title.
        view.findViewById<TextView>(R.id.tv_browser_title)!!.text = url
        view.findViewById<WebView>(R.id.web_view)!!.apply {
            // With a plain WebViewClient set, links that are followed load inside this web view
            // instead of leaving for an external browser.
            webViewClient = WebViewClient()
            // A null or blank URL leaves the web view empty rather than loading an empty address.
            if (!url.isNullOrBlank()) loadUrl(url)
        }
        // dismiss does not trigger onCancel, so the host hears onCancelClicked once from this
        // button and not twice.
        view.findViewById<View>(R.id.iv_browser_close)!!.setOnClickListener { dismiss(); listener?.onCancelClicked() }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Covers cancels by back press or touch outside, which bypass the close button.
        listener?.onCancelClicked()
    }
}
