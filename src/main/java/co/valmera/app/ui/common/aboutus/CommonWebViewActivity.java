/*
 * Shows a web page in a WebView and links it to native screens. onCreate injects the presenter,
 * takes the URL from the PARAM_URL extra or from a Base64 path segment of a VIEW intent,
 * configures the view and loads the URL after hash substitution. The page calls back through a
 * JavaScript object named "mobile" to route deeplinks, return an image choice or ask for a
 * contact. Picker results come back through onActivityResult under codes 101 (file) and 671
 * (contact), feeding either the chrome helper's pending callback or a page function.
 * FullscreenVideoHelper raises fullscreen and file-chooser events, and this activity reacts by
 * changing window flags, orientation or starting a chooser.
 */
package co.valmera.app.ui.common.aboutus;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import java.util.List;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.webview.FullscreenVideoHelper;
import co.valmera.app.ui.common.webview.ViewPresenter;
import co.valmera.app.ui.common.webview.WebViewContract;
import co.valmera.app.ui.common.helpers.StringUtils2;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.NetworkUtils;

public class CommonWebViewActivity extends BaseActivity implements WebViewContract {

    /**
     * Supplies the hash for URL substitution and the current user; it is filled by
     * injectDependencies, which must run before resolveUrl or the bridge touch it.
     */
    @Inject
    public ViewPresenter<WebViewContract> presenter;

    /**
     * These four views come from activity_common_web_view and are handed together to the
     * fullscreen helper in onCreate.
     */
    public View nonVideoView;
    public ViewGroup videoViewContainer;
    public VideoEnabledWebView webView;
    public ProgressBar progressBar;
    public FullscreenVideoHelper fullscreenHelper;

    /**
     * Static accessor that the inner web view client uses to reach the progress bar.
     */
    public static ProgressBar getProgressBar(CommonWebViewActivity commonWebViewActivity) {
        return commonWebViewActivity.progressBar;
    }

    /**
     * Callers that only need to show a URL use this; the screen still defaults to FLAG_SECURE
     * because no PARAM_ENABLE_SECURE extra is set.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("PARAM_URL", url);
        return intent;
    }

    // Replaces the {hash} placeholder in the url with the presenter's hash
    public final String resolveUrl(String url) {
        if (url == null) {
            return "";
        } else if (url.contains("{hash}")) {
            url = url.replace("{hash}", presenter.getHash());
        }
        return url;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 21 and 22 the override configuration is ignored entirely by skipping the super
        // call; every other version passes it through.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            super.applyOverrideConfiguration(overrideConfiguration);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 101) {
            // data is only consumed by the older single-value uploadMessage callback; the
            // array-based callback rebuilds its own result from the intent.
            Uri data = null;
            if (intent != null && resultCode == RESULT_OK) {
                data = intent.getData();
            }
            // The array callback takes priority; when neither callback is pending the result is
            // dropped.
            if (fullscreenHelper.filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (fullscreenHelper.uploadMessage != null) {
                fullscreenHelper.uploadMessage.onReceiveValue(data);
                // Clearing the callback after one delivery keeps a later result from reaching a
                // stale receiver.
                fullscreenHelper.uploadMessage = null;
            }
        }
        if (requestCode == 671) {
            try {
                if (intent != null && resultCode == RESULT_OK) {
                    List<ContactModel> contactModels = intent.getParcelableArrayListExtra("param_selected_contacts");
                    // An empty or null list throws here and is caught below, so nothing is sent to
                    // the page.
                    ContactModel contact = contactModels.get(0);
                    JsonObject studentData = new JsonObject();
                    studentData.addProperty("name", contact.getName());
                    // Spaces, dashes and parentheses are stripped, e.g. "(987) 654-3210" becomes
                    // "9876543210".
                    contact.setMobile(contact.getMobile().replaceAll(" ", "").replaceAll("-", "")
                            .replaceAll("\\(", "").replaceAll("\\)", "").trim());
                    // Longer numbers keep only their last ten digits, so "+919876543210" (13
                    // characters) yields "9876543210"; numbers under ten characters leave
                    // mobileNumber out of the JSON.
                    if (contact.getMobile().length() > 10) {
                        studentData.addProperty("mobileNumber", contact.getMobile().substring(contact.getMobile().length() - 10));
                    } else if (contact.getMobile().length() == 10) {
                        studentData.addProperty("mobileNumber", contact.getMobile());
                    }
                    // The JSON is passed to the page's onMobileUpdate function inside single
                    // quotes.
                    webView.loadUrl("javascript:onMobileUpdate('" + studentData.toString() + "')");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The helper gets first refusal, then web history is walked back, and only when history is
        // empty does the activity close.
        if (!fullscreenHelper.onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens before any view setup because the presenter is needed for URL
        // resolution.
        injectDependencies();
        // Screenshots and recording are blocked unless the caller explicitly passes a "no" value
        // in PARAM_ENABLE_SECURE.
        Boolean enableSecure = StringUtils2.isEnabled(getIntent().getIntExtra("PARAM_ENABLE_SECURE",
                Analytics.YesNo.YES.getValue()));
        if (enableSecure) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_common_web_view);

        nonVideoView = findViewById(R.id.non_video_view);
        videoViewContainer = (ViewGroup) findViewById(R.id.video_view);
        webView = (VideoEnabledWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            try {
                if (getIntent() != null && getIntent().getData() != null && getIntent().getData().getPathSegments() != null) {
                    List<String> paths = getIntent().getData().getPathSegments();
                    // The URL sits in the third path segment as Base64 text; it is decoded as
                    // UTF-8 and written into PARAM_URL only when NetworkUtils.isOwnPage accepts it
                    // for the incoming URI.
                    if (paths.size() > 2) {
                        byte[] data = Base64.decode(paths.get(2), Base64.DEFAULT);
                        String text = new String(data, "UTF-8");
                        if (NetworkUtils.isOwnPage(this, getIntent().getData(), text))
                            getIntent().putExtra("PARAM_URL", text);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getIntent() == null || getIntent().getStringExtra("PARAM_URL") == null) {
            finish();
            showToast("Error displaying details !!");
            return;
        }
        setupToolbar();

        fullscreenHelper = new FullscreenVideoHelper(nonVideoView, videoViewContainer, progressBar, webView);
        fullscreenHelper.setOnToggledFullscreen((fullscreen) -> {
            // Entering fullscreen hides system bars, keeps the screen on and forces landscape.
            if (fullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // API 19 and later get sticky immersive mode; older versions only dim the bars
                // with low-profile mode.
                if (Build.VERSION.SDK_INT >= 19) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else {
                // Leaving fullscreen clears both window flags, shows the system UI and returns
                // orientation to the user's choice.
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        });
        fullscreenHelper.setOnFileChooserRequested(() -> {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            // Request code 101 is what onActivityResult checks to route the picked image back to
            // the helper's callback.
            startActivityForResult(Intent.createChooser(i, "Select File"), 101);
        });

        // The helper doubles as the WebChromeClient, which is how it learns about fullscreen video
        // and file-chooser requests from the page.
        webView.setWebChromeClient(fullscreenHelper);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new CustomWebViewClient());
        // PARAM_URL may have been replaced above by the decoded deeplink URL.
        String url = getIntent().getStringExtra("PARAM_URL");
        webView.loadUrl(resolveUrl(url));
        webView.setLongClickable(false);
        // Page scripts reach JsBridge through the global name "mobile".
        webView.addJavascriptInterface(new JsBridge(), "mobile");
    }

    @Override
    public void onDestroy() {
        // releaseWebView nulls the webView field, so it runs before super and nothing may use the
        // view afterwards.
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    public final void releaseWebView() {
        webView.clearHistory();
        webView.clearCache(false);
        // Loading about:blank stops the current page before the view is paused and destroyed.
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
        webView = null;
    }

    public final void injectDependencies() {
        // activityComponent comes from BaseActivity; setView links the presenter back to this
        // contract.
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar always shows the app name, whatever page is loaded.
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Only results for the file picker with a pending array callback are handled here.
        if (requestCode != 101 || fullscreenHelper.filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive as ClipData, one Uri per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string replaces any ClipData result with a single Uri, so a
                // single pick yields a one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        if (results != null && results.length > 0)
            showToast(results.length + " Files Selected Successfully!");
        else
            showToast("No File Selected, Some Error occurred!");

        // A cancelled or empty pick delivers null, which tells the WebView no file was chosen; the
        // callback is then cleared so it fires once.
        fullscreenHelper.filePathCallback.onReceiveValue(results);
        fullscreenHelper.filePathCallback = null;
    }

    public class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            getProgressBar(CommonWebViewActivity.this).setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            getProgressBar(CommonWebViewActivity.this).setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors are only surfaced when the device is offline; in that case the web view is
            // hidden and a toast is shown.
            if (!NetworkUtils.isConnected(view.getContext())) {
                //WebView is not connected
                view.setVisibility(View.INVISIBLE);
                Toast.makeText(view.getContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        //webView deprecated api
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https links load inside this view; other schemes open in an app that
            // resolves them and are otherwise dropped, and returning true stops the WebView
            // handling any URL itself.
            if (URLUtil.isNetworkUrl(url)) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            return true;
        }
    }

    // Exposed to the page's JavaScript as "mobile"
    public class JsBridge {
        /**
         * Methods annotated with JavascriptInterface are called on a WebView background thread,
         * not the UI thread.
         */
        public JsBridge() {
        }

        @JavascriptInterface
        public void onDeeplinkExecuted(String url) {
            try {
                DeeplinkModel deeplinkModel = new DeeplinkModel();
                // The argument is "screen[,one[,two]]"; for example ",,".split(",") gives zero
                // parts because trailing empties are removed, while more than three parts are
                // ignored.
                String[] arr = url.split(",");
                if (arr.length == 0) {
                    return;
                }
                switch (arr.length) {
                    case 1:
                        deeplinkModel.setScreen(arr[0]);
                        break;
                    case 2:
                        deeplinkModel.setScreen(arr[0]);
                        // Only the two-part form URI-decodes its parameter; three-part parameters
                        // are kept as sent.
                        deeplinkModel.setParamOne(Uri.decode(arr[1]));
                        break;
                    case 3:
                        deeplinkModel.setScreen(arr[0]);
                        deeplinkModel.setParamOne(arr[1]);
                        deeplinkModel.setParamTwo(arr[2]);
                        break;
                    default:
                        return;
                }

                String screen = deeplinkModel.getScreen();
                switch(screen) {
                    case "UTIL_IMAGE_PICK":
                        // The title and image URL go back to the caller as a Bundle under "data"
                        // with RESULT_OK, and the activity finishes.
                        Bundle bundle = new Bundle();
                        bundle.putString("imgTitle", deeplinkModel.getParamOne());
                        bundle.putString("imgUrl", deeplinkModel.getParamTwo());
                        setResult(RESULT_OK, new Intent().putExtra("data", bundle));
                        finish();
                        break;
                    case "UTIL_CONTACTS":
                        // Starting an activity is moved to the UI thread; its result returns under
                        // code 671 and is handled in onActivityResult.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intentContacts = DeeplinkRouter.INSTANCE.getDeeplinkIntent(CommonWebViewActivity.this, deeplinkModel, presenter.getCurrentUser().getType());
                                startActivityForResult(intentContacts, 671);
                            }
                        });
                        break;
                    // All other screens are handed to the router to open directly.
                    default: DeeplinkRouter.INSTANCE.openDeeplink(CommonWebViewActivity.this, deeplinkModel, 3);
                }
            } catch (Exception e) {

            }
        }
    }
}
