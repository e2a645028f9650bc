/*
 * Loads the address passed in the intent into a WebView in a window that has FLAG_SECURE set, with
 * JavaScript, DOM storage and autoplay media turned on. Web storage and cookies are wiped both
 * before the page loads and when the activity is destroyed. When the page asks for devices, the
 * WebChromeClient grants the request at once if camera and microphone permission are already held.
 * Otherwise it asks for them and keeps the request, and onPermissionResult later either grants it
 * or opens the exit dialog. The back button always goes through that dialog, whose text depends on
 * the tutor flag.
 */
package co.valmera.app.ui.common.freeLiveWebview

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.utils.ErrorLogger
import java.net.URISyntaxException

class FreeLiveWebViewActivity : BaseActivity() {

    /**
     * Set only in initWebView, so it stays uninitialized when onCreate finishes early for lack of
     * a URL.
     */
    private lateinit var wb: WebView

    /**
     * Chosen once in onCreate from the tutor flag and shown by every back press or permission
     * denial.
     */
    private var exitMessage : String = ""

    /**
     * The latest request from the page, kept so onPermissionResult can grant it after the runtime
     * prompt is answered; it is assigned only on API 21 and above.
     */
    private lateinit var requestPermission: PermissionRequest

    private var isTutor = false

    companion object {
        /**
         * The extra keys must match the ones onCreate reads; isTutor decides which exit message is
         * shown.
         */
        fun createIntent(context: Context, url: String, isTutor: Boolean): Intent {
            return Intent(context, FreeLiveWebViewActivity::class.java)
                .putExtra("PARAM_URL", url)
                .putExtra("PARAM_IS_TUTOR", isTutor)
        }
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    @JavascriptInterface
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_webview_v2)
        // Wiping storage before the first load means each visit starts with no site data left from
        // an earlier one.
        WebStorage.getInstance().deleteAllData();
        // removeAllCookies and flush only exist from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }

        // The same orientation choice is made again in onResume, so it is restored when the
        // activity returns to the foreground.
        if (isLandscapeMode()) {
            setLandscapeOrientation()
        } else {
            setPortraitOrientation()
        }

        // The non-null assertion throws if the intent carries no extras at all.
        isTutor = intent.extras!!.getBoolean("PARAM_IS_TUTOR")

        exitMessage = if (isTutor)
            resources.getString(R.string.tutor_exit_message)
        else
            resources.getString(R.string.student_exit_message)

        // Only a present, non-empty URL reaches initWebView; otherwise the activity finishes with
        // wb never assigned.
        if (intent.hasExtra("PARAM_URL") && !TextUtils.isEmpty(intent.getStringExtra("PARAM_URL"))) {
            initWebView()
        } else {
            showMessage("Error Loading \n Please try again")
            finish()
        }
    }

    override fun onDestroy() {
        releaseWebView()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (isLandscapeMode()) {
            setLandscapeOrientation()
        } else {
            setPortraitOrientation()
        }
    }

    private fun releaseWebView() {
        WebStorage.getInstance().deleteAllData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        // The web view is never set up when the activity finishes early without a URL
        if (!this::wb.isInitialized) return
        // Loading a blank page first replaces the live page, so its scripts and media stop before
        // the view is cleared and destroyed; destroy comes last because the WebView must not be
        // touched afterwards.
        wb.loadUrl("about:blank")
        wb.clearCache(true)
        wb.clearFormData()
        wb.clearHistory()
        wb.clearSslPreferences()
        wb.onPause()
        wb.removeAllViews()
        wb.destroy()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        wb = findViewById<View>(R.id.webView) as WebView
        wb.webViewClient = LiveWebViewClient()
        wb.settings.javaScriptEnabled = true
        wb.settings.javaScriptCanOpenWindowsAutomatically = true
        wb.settings.domStorageEnabled = true
        wb.settings.databaseEnabled = true
        wb.settings.loadWithOverviewMode = true
        wb.settings.useWideViewPort = true
        wb.settings.userAgentString = "Android WebView"
        wb.settings.builtInZoomControls = true
        wb.settings.setSupportZoom(false)
        wb.settings.setAllowFileAccess(true)
        // Lets the page start audio and video without a tap.
        wb.settings.mediaPlaybackRequiresUserGesture = false
        wb.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        wb.settings.setAllowContentAccess(true)
        // Every load goes to the network, never to the WebView cache.
        wb.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        /**
         * A WebChromeClient is called when JavaScript in web page wants to use features which have
         * some user interaction (like showing permission dialog or file chooser).
         * Set a WebChromeClient on a WebView, by calling WebView.setWebChromeClient(WebChromeClient).
         */
        wb.webChromeClient = object : WebChromeClient() {

            // Without both permissions, request code 1 is what onPermissionResult waits for; the
            // request is stored in both branches, and below API 21 it is neither granted nor
            // denied.
            override fun onPermissionRequest(request: PermissionRequest) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.RECORD_AUDIO)) {
                        request.grant(request.resources)
                    } else {
                        askPermissions(1, *ErrorLogger.getLogTrees(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
                    }
                    requestPermission = request
                }
            }
        }
        wb.loadUrl(intent.getStringExtra("PARAM_URL"))


    }

    class LiveWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            var result = false
            if (url.startsWith("intent://")) {
                val intent = try { Intent.parseUri(url, Intent.URI_INTENT_SCHEME) } catch (e: URISyntaxException) { null }
                if (intent != null) {
                    val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                    if (fallbackUrl != null && isWebUrl(fallbackUrl)) {
                        webView.loadUrl(fallbackUrl)
                        result = true
                    }
                }
            }
            return result

        }

        private fun isWebUrl(url: String): Boolean {
            // A URL with no scheme gives null, which matches neither comparison, so the result is
            // false.
            val scheme = Uri.parse(url).scheme
            return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
        }

        override fun onPageFinished(view: WebView?, urll: String?) {
        }
    }

    /**
     * The isFinishing check keeps a dialog from being attached to a closing window; the dialog
     * cannot be cancelled, OK finishes the activity and CANCEL only closes the dialog.
     */
    private fun showExitDialog(message: String?) {
        if (!isFinishing) {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("OK") { dialog: DialogInterface?, which: Int -> finish() }
                .setNegativeButton("CANCEL") { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                .create().show()
        }
    }

    /**
     * A grant happens only for request code 1, whereas a denial under any request code leads to
     * the exit dialog.
     */
    override fun onPermissionResult(requestCode: Int, accepted: Boolean) {
        super.onPermissionResult(requestCode, accepted)
        if (accepted) {
            if (requestCode == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    requestPermission.grant(requestPermission.resources)
                }
            }
        } else {
            onBackPressed()
        }
    }


    /**
     * Back never leaves directly; the user must confirm in the dialog.
     */
    override fun onBackPressed() {
        showExitDialog(exitMessage)
    }
}
