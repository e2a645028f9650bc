/*
 * Hosts a web game whose address comes in an intent extra, in a WebView set up for scripts,
 * storage, cookies and autoplaying media. onCreate rejects a missing or empty URL, applies the
 * settings and installs the nested client before loading the page, so the client is in place
 * before the first navigation. The client keeps navigations to a short list of hosts inside the
 * view and hands every other link to an external app. onDestroy releases the WebView.
 */
package co.valmera.app.ui.common.game

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import java.net.MalformedURLException
import java.net.URL
import kotlinx.android.synthetic.main.activity_game_zop_webview.*
import co.valmera.app.di.component.ActivityComponent

class GameZopWebViewActivity : BaseActivity() {

    private var gameUrl : String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_zop_webview)

        // An absent or empty extra shows a toast and finishes before any WebView setup. The return
        // stops the rest of onCreate from running on a finishing activity.
        if(intent.hasExtra("EXT_GAME_URL") && !TextUtils.isEmpty(intent.getStringExtra("EXT_GAME_URL")))
        {
            gameUrl = intent.getStringExtra("EXT_GAME_URL")
        }
        else
        {
            showToast("Invalid link")
            finish()
            return
        }

        webViewGameZop.isSoundEffectsEnabled = true
        webViewGameZop.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setGeolocationEnabled(true)
            useWideViewPort = true
            loadWithOverviewMode = true
            allowContentAccess = true
            databaseEnabled = true
            loadsImagesAutomatically = true
        }

        CookieManager.getInstance().setAcceptCookie(true)
        // An alpha of 1 out of 255 makes the background nearly transparent black rather than fully
        // clear.
        webViewGameZop.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webViewGameZop.settings.domStorageEnabled = true
        webViewGameZop.settings.databaseEnabled = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { CookieManager.getInstance().setAcceptThirdPartyCookies(webViewGameZop, true); }
        // Blocks plain http subresources on https pages. The version guards skip calls whose APIs
        // do not exist on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { webViewGameZop.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW; }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { webViewGameZop.settings.mediaPlaybackRequiresUserGesture = false; }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { WebView.setWebContentsDebuggingEnabled(false); }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webViewGameZop.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webViewGameZop.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webViewGameZop.settings.allowFileAccess = false

        webViewGameZop.webViewClient = GameZopWebViewClient()

        // gameUrl is non-empty here because the else branch above returned.
        webViewGameZop.loadUrl(gameUrl)

    }

    override fun onDestroy() {
        super.onDestroy()
        webViewGameZop.destroy()
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    class GameZopWebViewClient : WebViewClient() {

        fun openExternalIntent(view: WebView, url: String) {
            val browseIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Checking for a matching handler first avoids starting an intent that no app can
            // take, which would throw. In that case only a toast appears.
            if (view.context.packageManager.queryIntentActivities(browseIntent, PackageManager.MATCH_DEFAULT_ONLY).size > 0) {
                view.context.startActivity(browseIntent)
            } else {
                Toast.makeText(view.context, "No application found.", Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Always returns true, so the WebView never navigates on its own. Allowed hosts are loaded
         * again through view.loadUrl, and all others leave the app. A URL that fails to parse
         * leaves host empty, which matches no domain, so it goes to openExternalIntent.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            super.shouldOverrideUrlLoading(view, url)
            var host = ""
            try {
                host = URL(url).host
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            // game and payment hosts stay in the web view, everything else goes to an external app
            if (view != null) {
                if (matchesDomain(host, "gamezop.com") || matchesDomain(host, "securegw.paytm.in") || matchesDomain(host, "hdfcbank.com")) {
                    view.loadUrl(url)
                } else if (url != null) {
                    openExternalIntent(view, url)
                }
            }

            return true
        }

        private fun matchesDomain(host: String, domain: String): Boolean {
            return host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
        }
    }

}
