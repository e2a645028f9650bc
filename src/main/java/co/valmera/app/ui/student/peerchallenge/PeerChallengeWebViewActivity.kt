/*
 * Shows a peer-challenge web page in a WebView and connects the page's JavaScript to native
 * actions. onCreate reads the page URL and title from a deep link or from intent extras.
 * setupWebView then registers LiveData observers, configures the WebView and loads the URL. Page
 * scripts call JsBridge under the name "mobile", which forwards test attempts and token refreshes
 * to the view model, and the view model's test-link LiveData opens one of three test screens. Each
 * launch sets shouldFinishOnResume, so this activity closes itself when the user comes back to it.
 */
package co.valmera.app.ui.student.peerchallenge

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.peerchallenge.BatchDetailModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity
import co.valmera.gca.R
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_peer_challenge_web_view.*
import co.valmera.app.data.DataManager
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.student.peerchallenge.PeerChallengeViewModel
import co.valmera.app.ui.student.peerchallenge.PeerChallengeViewModelFactory
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.NetworkUtils
import co.valmera.app.utils.ShareHelper
import co.valmera.app.utils.rx.SchedulerProvider
import javax.inject.Inject

class PeerChallengeWebViewActivity : BaseActivity() {

    /**
     * Set once in onCreate from the PARAM_URL extra, or empty when that extra is missing, and
     * loaded at the end of setupWebView.
     */
    private var url: String = ""
    /**
     * Set just before any test screen is launched, so that onResume calls onBackPressed and this
     * screen does not stay under the test.
     */
    private var shouldFinishOnResume = false

    @Inject
    lateinit var dataManager: DataManager
    @Inject
    lateinit var compositeDisposable: CompositeDisposable
    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    /**
     * Created only when the player is not blocked, and JsBridge and setupWebView receive it only
     * after it is assigned.
     */
    private var viewModel: PeerChallengeViewModel? = null
    /**
     * Copied into the TestBaseModel that is passed to WebTestActivity.
     */
    private var testName:String = ""

    /**Interface to initialise the back button press from JS**/
    interface BackListener {
        /**
         * Invoked from a JavaScript bridge call, which runs off the main thread, so the
         * implementation in setupWebView posts back to the UI thread.
         */
        fun onBackRequested()
    }

    class JsBridge(
            private val viewModel: PeerChallengeViewModel?,
            private val context: Context,
            private val organizationId: Int,
            private val listener: BackListener
    ) {

        @JavascriptInterface
        fun attemptTestCallback(message: String) {
            val resp: BatchDetailModel = Gson().fromJson(message, BatchDetailModel::class.java)
            // Only the batchTestId field of the parsed object is used.
            viewModel?.attemptTest(resp.batchTestId)
        }

        @JavascriptInterface
        fun onShareWhatsapp(message: String) {
            val resp: DeeplinkModel = Gson().fromJson(message, DeeplinkModel::class.java)
            // Only paramOne of the parsed deep-link model is shared, using the context captured
            // when the bridge was built.
            ShareHelper.getInstance().shareViaWhatsApp(resp.paramOne, context)
        }

        @JavascriptInterface
        fun getRefreshAccessToken() {
            // Uses the organization id captured when setupWebView built the bridge.
            viewModel?.refreshAccessToken(organizationId)
        }

        @JavascriptInterface
        fun backButtonPressed() {
            listener.onBackRequested()
        }

        @JavascriptInterface
        fun clevertapEventsFire(message: String) {
            try {
                // Gson parses the JSON object into a map, and the cast is unchecked. Any parsing
                // or tracking exception is printed and swallowed, so the page's call returns
                // normally.
                val resp = Gson().fromJson(message, HashMap::class.java) as HashMap<String, Any>
                AnalyticsTracker.track(resp, context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows the progress bar from page start to page finish and reports load errors with a toast.
     */
    class ProgressWebViewClient(private val progressBar: ProgressBar?) : WebViewClient() {

        /**
         * Links to the same host as the current page load in this WebView, and links to any other
         * host go to an external ACTION_VIEW handler. For example, from a page on host A, a link
         * to A/x loads here and a link to host B opens outside. When the WebView has no current
         * URL, every link loads in place. Both branches return true, so the WebView never runs its
         * default navigation.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val currentHost = view.url?.let { Uri.parse(it).host }
            if (currentHost == null || Uri.parse(url).host == currentHost) {
                view.loadUrl(url)
            } else {
                try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    // No app can handle the link, so the error is only logged and the tap does
                    // nothing.
                    e.printStackTrace()
                }
            }
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // When offline, the WebView is made INVISIBLE, which keeps its layout space, and a
            // fixed toast is shown. When online, the error description is shown on M and later,
            // and a generic message on earlier versions.
            if (!NetworkUtils.isConnected(view.context)) {
                view.visibility = View.INVISIBLE
                Toast.makeText(view.context, "No internet connection", Toast.LENGTH_SHORT).show()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(view.context, error.description.toString(), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(view.context, "Error Loading!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    internal class ConsoleLogChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Copies page console output to logcat under the tag "MSG".
            Log.d("MSG", consoleMessage.message())
            return super.onConsoleMessage(consoleMessage)
        }
    }

    private fun setupToolbar(title: String) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            this.title = title
            setHomeButtonEnabled(true)
        }
    }

    /**
     * Any returning child, including request codes 1324 and 101 from setupWebView, closes this
     * screen with the same result code that onBackPressed sets, whatever the child returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(2333)
        finish()
    }

    override fun getActivityComponent(): ActivityComponent? = null

    override fun onBackPressed() {
        // The result code is set before finishing, so the caller sees the same value on every exit
        // path that goes through here.
        setResult(2333)
        super.onBackPressed()
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()

        return super.onOptionsItemSelected(item)
    }

    private var progressBar: ProgressBar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_peer_challenge_web_view)

        progressBar = findViewById(R.id.pbPeerChallenge)
        // Must run before the view model factory is built, because the factory reads the injected
        // dataManager, compositeDisposable and schedulerProvider.
        injectDependencies()

        // When the player is blocked, neither the view model nor the WebView is set up, and
        // onResume rechecks the block on every resume.
        if(isPlayerBlocked()) {
            showPlayerBlockedView()
        } else {
            viewModel = ViewModelProviders.of(this, PeerChallengeViewModelFactory(dataManager, compositeDisposable, schedulerProvider)).get(PeerChallengeViewModel::class.java)

            // In a deep link, path segment 2 holds a Base64-encoded UTF-8 URL and segment 3 holds
            // an optional title. For example, a path of the form /a/b/<encoded>/Quiz yields the
            // decoded URL and the title "Quiz". With fewer than three segments, the intent extras
            // are left unchanged.
            if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
                // came from deep link
                if (viewModel?.isDeeplinkAllowed() == true) {
                    try {
                        val path = intent.data!!.pathSegments
                        if (path.size > 2) {
                            var url = String(Base64.decode(path.get(2), Base64.DEFAULT), Charsets.UTF_8)
                            // check for hash here
                            if (url.contains("{hash}")) {
                                // The placeholder is replaced with the view model's hash, or
                                // removed when the hash is null.
                                url = url.replace("{hash}", viewModel?.deeplinkHash() ?: "")
                            }
                            // The decoded URL becomes PARAM_URL only when isOwnPage returns true;
                            // otherwise any PARAM_URL already on the intent is used, or an empty
                            // string.
                            if (NetworkUtils.isOwnPage(this, intent.data!!, url)) intent.putExtra("PARAM_URL", url)
                            if (path.size > 3) {
                                intent.putExtra("PARAM_TITLE", path.get(3))
                            }
                        }
                    } catch (e: Exception) {
                        // Missing data or bad Base64 is logged, and setup continues with whatever
                        // extras the intent already holds.
                        e.printStackTrace()
                    }
                }
            } else if (!intent.hasExtra("PARAM_URL")) {
                // Non-deep-link launches require PARAM_URL. The return skips toolbar and WebView
                // setup on an activity that is already finishing.
                showToast("Error loading data!!")
                finish()
                return
            }

            val title = intent.getStringExtra("PARAM_TITLE") ?: getString(R.string.app_name)
            url = intent.getStringExtra("PARAM_URL") ?: ""
            testName = intent.getStringExtra("PARAM_TEST_NAME") ?: ""
            setupToolbar(title)
            setupWebView()


        }
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // A PRO_PROFS test type opens WebTestActivity for request 1324. An isNative of null or YES
        // opens InstructionsActivity and finishes this activity immediately. Any other value opens
        // CMSWebviewActivity for request 101. Every branch sets shouldFinishOnResume before
        // launching.
        viewModel?.testLinkLiveData()?.observe(this, Observer<TestLinkModel> {
            if (it.testLink.onlineTestType == Analytics.OnlineTestType.PRO_PROFS.value){
                val testBaseModel = TestBaseModel()
                testBaseModel.testName = testName
                shouldFinishOnResume = true
                startActivityForResult(Intent(this, WebTestActivity::class.java)
                        .putExtra("PARAM_TEST", testBaseModel)
                        .putExtra("PARAM_URL", it.testLink.url), 1324)
            }else if (it.testLink.isNative == null || it.testLink.isNative == Analytics.YesNo.YES.value){
                shouldFinishOnResume = true
                startActivity(Intent(this, InstructionsActivity::class.java)
                        .putExtra("PARAM_TEST_ID", it.testLink.testId)
                        .putExtra("PARAM_CMS_ACT", it.testLink.cmsAccessToken)
                )
                finish()
            }else{
                shouldFinishOnResume = true
                startActivityForResult(Intent(this, CMSWebviewActivity::class.java)
                        .putExtra("PARAM_CMS_URL", it.testLink.url)
                        , 101)
            }
        })

        viewModel?.closeScreenLiveData()?.observe(this, Observer {
            onBackPressed()
        })

        wvPeerChallenge.settings.javaScriptEnabled = true
        // Accepts first-party cookies, and third-party cookies for this WebView on Lollipop and
        // later.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.allowFileSchemeCookies()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(wvPeerChallenge, true)
        }
        wvPeerChallenge.webViewClient = ProgressWebViewClient(progressBar)
        wvPeerChallenge.webChromeClient = ConsoleLogChromeClient()
        // The bridge is exposed to page scripts as window.mobile. Back requests go through
        // runOnUiThread because bridge calls arrive off the main thread.
        wvPeerChallenge.addJavascriptInterface(JsBridge(viewModel, this, orgId, object : BackListener {
            override fun onBackRequested() {
                runOnUiThread { onBackPressed() }
            }
        }), "mobile")
        // On KitKat and later, this software layer is replaced by the hardware layer set below.
        // The software branch below applies only to API 11 through 18.
        wvPeerChallenge.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null)
        wvPeerChallenge.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        wvPeerChallenge.settings.setAppCacheEnabled(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wvPeerChallenge.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wvPeerChallenge.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT in 11..18) {
            wvPeerChallenge.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null)
        }
        // Loaded last, so the clients and the bridge are already attached when the first page's
        // events and script calls arrive.
        wvPeerChallenge.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        if (isPlayerBlocked()) {
            showPlayerBlockedView()
        } else {
            hidePlayerBlockedView()
        }

        // Returning from a launched test screen ends this one through onBackPressed, which also
        // sets the result code.
        if (shouldFinishOnResume){
            onBackPressed()
        }
    }
}
