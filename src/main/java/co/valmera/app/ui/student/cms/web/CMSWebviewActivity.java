/*
 * Opens the URL from the intent in a WebView with JavaScript and DOM storage turned on, showing
 * the progress bar from each page's start to its finish. Back steps through the page history
 * before leaving the screen.
 */
package co.valmera.app.ui.student.cms.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

/** A native (CMS) test or its report, the page at PARAM_CMS_URL, in a WebView with a progress bar while it loads. */
public class CMSWebviewActivity extends BaseActivity {
    public WebView cmsWebView;
    public ProgressBar pb_cms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms_webview);
        String url = getIntent().getStringExtra("PARAM_CMS_URL");
        // With no URL, the screen shows the error and closes before binding, leaving cmsWebView
        // null; onBackPressed allows for that.
        if (url == null) {
            showToast("Error opening test !!\nTry again");
            finish();
            return;
        }
        setUnBinder(ButterKnife.bind(this));
        cmsWebView.getSettings().setJavaScriptEnabled(true);
        cmsWebView.getSettings().setDomStorageEnabled(true);
        cmsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown for every page the view starts, including links followed inside the test.
                pb_cms.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_cms.setVisibility(View.GONE);
            }
        });
        cmsWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (cmsWebView != null && cmsWebView.canGoBack()) cmsWebView.goBack();
        else super.onBackPressed();
    }
}
