/*
 * Shows a web page in a screenshot-blocked WebView, starting from the URL passed in the launching
 * intent. Scripts on the page call back into the activity through a JavaScript bridge registered
 * as "mobile". The bridge forwards each call to a listener that switches to the UI thread to go
 * back, load a link, or show a paste button. The paste button opens a dialog whose link goes to
 * the view model, and a save response with status 200 closes the activity. Injection must run
 * before the view model is built, because its factory reads the injected fields.
 */
package co.valmera.app.ui.common.zoom

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R

import co.valmera.app.data.DataManager
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.zoom.ZoomViewModel
import co.valmera.app.ui.common.zoom.ZoomViewModelFactory
import co.valmera.app.utils.CommonUtils
import co.valmera.app.utils.NetworkUtils
import co.valmera.app.utils.rx.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_zoom_web_view.*

import javax.inject.Inject

class ZoomWebViewActivity : BaseActivity() {

    /**
     * Filled by attachPresenter through the activity component; reading these before that call
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    companion object {
        /**
         * Intent extra key holding the start URL; its host also decides which links stay inside
         * the WebView.
         */
        private const val PARAM_ZOOM_URL = "PARAM_ZOOM_URL"
    }

    /**
     * Null until onCreate builds it; later calls go through safe calls.
     */
    private var viewModel: ZoomViewModel? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and out of non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_zoom_web_view)
        setupToolbar()
        attachPresenter()
        viewModel = ViewModelProviders.of(this, ZoomViewModelFactory(dataManager, compositeDisposable, schedulerProvider)).get(ZoomViewModel::class.java)
        // Every save response shows its message, but only status 200 ends the activity; any other
        // status leaves the page open.
        viewModel?.getSaveLinkResponse()?.observe(this, Observer<BaseResponseModel> { response ->
            showToast(response.message)
            if (response.status == 200)
                finish()
        })
        viewModel?.getErrorMessage()?.observe(this, Observer<String> {
            showToast(it)
        })
        // Bridge methods are called on a WebView background thread, so each listener method posts
        // its view work with runOnUiThread.
        web_zoom.addJavascriptInterface(ZoomJsBridge(object : ZoomActionListener {

            override fun onBackRequested() {
                runOnUiThread {
                    onBackPressed()
                }
            }

            override fun setFabVisible(isEnable: Boolean) {
                if (isEnable) {
                    runOnUiThread {
                        val button = fab_paste_zoom_url
                        button.visibility = View.VISIBLE
                        // The click listener is set again each time the page asks to show the
                        // button, replacing the previous one.
                        button.setOnClickListener { showZoomLinkDialog() }
                    }
                } else {
                    runOnUiThread {
                        fab_paste_zoom_url.visibility = View.GONE
                    }
                }
            }


            // The page supplies the URL; it loads here only if the app package checked by
            // CommonUtils is installed, otherwise a toast shows and the screen closes.
            override fun onZoomLinkOpened(urlToLoad: String) {
                runOnUiThread {
                    val isAppInstalled = CommonUtils.isPackageInstalled("us.zoom.videomeetings", packageManager)
                    if (!isAppInstalled) {
                        showToast("Please install Zoom App to Go Live")
                        onBackPressed()
                    } else {
                        web_zoom.loadUrl(urlToLoad)
                    }
                }
            }

        }), "mobile")

        web_zoom.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // When offline the view is hidden so the failed page is not shown; online errors
                // show the description on API 23 and up, or a generic message otherwise.
                if (!NetworkUtils.isConnected(view.context)) {
                    view.visibility = View.INVISIBLE
                    Toast.makeText(view.context, "No internet connection", Toast.LENGTH_SHORT).show()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    Toast.makeText(view.context, error.description.toString(), Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(view.context, "Error Loading!", Toast.LENGTH_SHORT).show()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (URLUtil.isNetworkUrl(url) && Uri.parse(url).host == intent.getStringExtra(PARAM_ZOOM_URL)?.let { Uri.parse(it).host }) {
                    view.loadUrl(url)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                }
                return true
            }
        }
        web_zoom.settings.apply {
            // LOAD_NO_CACHE makes every load go to the network instead of the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            setSupportZoom(true)
            javaScriptCanOpenWindowsAutomatically = true
        }
        // Cookies, including third-party ones from API 21, are accepted so sessions on the page
        // can last across its requests.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.allowFileSchemeCookies()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_zoom, true)

        // Hardware layers are used from API 19; APIs 11 to 18 fall back to software layers; older
        // versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            web_zoom.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        else if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT && Build.VERSION_CODES.JELLY_BEAN_MR2 >= Build.VERSION.SDK_INT) {
            web_zoom.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        web_zoom.loadUrl(intent.getStringExtra(PARAM_ZOOM_URL))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // On API 21 and 22 the override configuration is dropped; all other versions pass it to
        // the superclass.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow acts like back, and the superclass result is still returned.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // The WebView is torn down right after the normal back handling.
        super.onBackPressed()
        destroyWebView()
    }

    /**
     * Blanks and pauses the page before destroy(), which must be the last use of web_zoom; the
     * activity then finishes.
     */
    private fun destroyWebView() {
        web_zoom.clearHistory()
        web_zoom.clearCache(false)
        web_zoom.loadUrl("about:blank")
        web_zoom.onPause()
        web_zoom.removeAllViews()
        web_zoom.destroyDrawingCache()
        web_zoom.destroy()
        finish()
    }

    private fun showZoomLinkDialog() {
        val builder = AlertDialog.Builder(this)
        val input = EditText(this)
        input.gravity = Gravity.CENTER
        input.hint = "Paste url here"
        input.setTextColor(ContextCompat.getColor(this, R.color.black))
        builder.setTitle("Zoom Live Link")
        builder.setView(input)
        // Not cancelable, so only the Save or Cancel buttons close the dialog.
        builder.setCancelable(false)
        // The text is trimmed before both the empty check and the save, so whitespace-only input
        // is rejected. The text is not checked to be a URL.
        builder.setPositiveButton("Save") { _, _ ->
            val token = input.text.toString()
            if (TextUtils.isEmpty(token.trim()).not()) {
                viewModel?.saveZoomLink(token.trim())
            } else
                showToast("Please enter valid link")
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    private fun attachPresenter() {
        // Fills the @Inject fields of this activity from the component returned by
        // getActivityComponent.
        getActivityComponent().inject(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Zoom Live"
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    // Called by the page's scripts through the "mobile" interface.
    class ZoomJsBridge(private val listener: ZoomActionListener) {

        @JavascriptInterface
        fun clickBackPressed() {
            listener.onBackRequested()
        }

        @JavascriptInterface
        fun openZoomLink(urlToLoad: String) {
            listener.onZoomLinkOpened(urlToLoad)
        }

        @JavascriptInterface
        fun showFabButton(isEnable: String) {
            // Only "0" hides the button, with surrounding spaces ignored, so " 0 " hides it. Any
            // other string, including an empty one or "false", shows it.
            if (isEnable.trim().equals("0", true)) {
                listener.setFabVisible(false)
            } else {
                listener.setFabVisible(true)
            }
        }

    }

    /**
     * Implemented inline in onCreate; the bridge depends only on this interface.
     */
    interface ZoomActionListener {
        fun onBackRequested()
        fun onZoomLinkOpened(urlToLoad: String)
        fun setFabVisible(isEnable: Boolean)
    }

    /**
     * Hands back the component set up by BaseActivity, used by attachPresenter for injection.
     */
    override fun getActivityComponent(): ActivityComponent = activityComponent

}
