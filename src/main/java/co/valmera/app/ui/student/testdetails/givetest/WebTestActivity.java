/*
 * Runs an online test in a WebView and tells the caller whether it was finished. onCreate blocks
 * screenshots, requires a URL and a test in the intent extras, and binds the views; setupWebView
 * then prepares the toolbar, quit dialog, page client and settings before loading the URL. The
 * nested page client watches navigations and sets testCompleted when the report page is reached.
 * That flag decides whether back finishes with RESULT_OK or asks for confirmation. Lifecycle
 * callbacks pause and resume the WebView and release it on destroy.
 */
package co.valmera.app.ui.student.testdetails.givetest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.utils.AnalyticsManager;

public class WebTestActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.webView)
    public WebView webView;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    public String url;

    public TestBaseModel test;

    /**
     * Set only by the page client, and stays false if the user leaves before the report page
     * loads.
     */
    public boolean testCompleted;

    /**
     * Built in showQuitDialog during setup; onBackPressed needs it to be non-null.
     */
    public ConfirmDialog quitDialog;

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // A completed test finishes with RESULT_OK and an empty intent. Confirming in the quit
        // dialog finishes without setting a result, so the caller gets the default
        // RESULT_CANCELED.
        if (testCompleted) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            quitDialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the test content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_web_test);

        // All three checks must pass. Otherwise the activity ends before its views are bound,
        // which is why onDestroy checks webView for null.
        if (getIntent() == null || getIntent().getStringExtra("PARAM_URL") == null || getIntent().getParcelableExtra("PARAM_TEST") == null) {
            showMessage("Error opening test !!\nTry again");
            finish();
            return;
        }

        url = getIntent().getStringExtra("PARAM_URL");
        test = getIntent().getParcelableExtra("PARAM_TEST");

        bindViews();
        setupWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        // pauseTimers affects every WebView in the process, so onResume must call resumeTimers to
        // undo it.
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            releaseWebView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow follows the same path as back, including the quit prompt.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void releaseWebView() {
        webView.clearHistory();
        webView.clearCache(false);
        // Loading about:blank stops the test page before destroy. webView is set to null
        // afterwards because a destroyed WebView must not be used again.
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
        webView = null;
    }

    public final void bindViews() {
        setUnBinder(ButterKnife.bind(this));
    }

    public final void showQuitDialog() {
        quitDialog = ConfirmDialog.newInstance("Cancel", "Quit", "Test Incomplete", "Do you want to quit the test?");
        quitDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
                quitDialog.dismiss();
            }
        });
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(test.getTestName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupWebView() {
        // Order matters here: the toolbar needs the test read in onCreate, and the dialog must
        // exist before any back press.
        setupToolbar();
        showQuitDialog();
        webView.setWebViewClient(new TestWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21; older versions keep their default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);

        registerEventBus();
    }

    public final void sendTestResult() {
        AnalyticsManager.getInstance().track(this);
    }

    public class TestWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);

            // Reaching the quiz report page (on the test's server) means the test has been submitted
            if (url != null && url.contains("/quiz-school/quizreport.php?")) {
                testCompleted = true;
                sendTestResult();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, null, null);
            // Shown while a page loads and hidden again in onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    public final void registerEventBus() {
        AnalyticsManager.getInstance().track(this);
    }
}
