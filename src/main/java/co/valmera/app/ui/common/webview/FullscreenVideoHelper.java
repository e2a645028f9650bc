/*
 * A WebChromeClient that serves one web view in three ways: the progress bar follows page loading,
 * a page's full-screen video is moved into the video container while nonVideoView is hidden, and a
 * file request is kept in filePathCallback for the hosting screen to answer. Full-screen state
 * lives in videoView and videoViewCallback, which onShowCustomView sets and onHideCustomView
 * clears. onBackPressed relies on videoView being non-null only while a video is shown. Either
 * listener set through the setters may stay null; it is then skipped.
 */
package co.valmera.app.ui.common.webview;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The web view's chrome: the page's load progress, its videos in full screen (shown in the video
 * container over the page, whose view is hidden meanwhile) and the page's file chooser.
 */
public class FullscreenVideoHelper extends WebChromeClient {
    /** Full screen on or off. */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    /** The page asked for a file: the screen opens a chooser and answers {@link #filePathCallback}. */
    public interface FileChooserCallback {
        void onFileChooserRequested();
    }

    private final View nonVideoView;
    private final ViewGroup videoViewContainer;
    private final ProgressBar progressBar;
    private final WebView webView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;
    private FileChooserCallback fileChooserCallback;

    public ValueCallback<Uri[]> filePathCallback;
    public ValueCallback<Uri> uploadMessage;

    public FullscreenVideoHelper(View nonVideoView, ViewGroup videoViewContainer, ProgressBar progressBar, WebView webView) {
        this.nonVideoView = nonVideoView;
        this.videoViewContainer = videoViewContainer;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        toggledFullscreenCallback = callback;
    }

    public void setOnFileChooserRequested(FileChooserCallback callback) {
        fileChooserCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the page's layout in place underneath while the video
        // covers it.
        nonVideoView.setVisibility(View.INVISIBLE);
        videoViewContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoViewContainer.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no video shown does nothing, so a second call, from back and from WebView,
        // reports false to the listener only once.
        if (videoView == null) return;
        videoViewContainer.setVisibility(View.INVISIBLE);
        videoViewContainer.removeView(videoView);
        nonVideoView.setVisibility(View.VISIBLE);
        // Tells WebView its custom view has been dismissed, as the WebChromeClient contract asks.
        if (videoViewCallback != null) videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(false);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // Progress runs from 0 to 100: a load at 40 shows the bar, one at 100 hides it.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A request still pending is answered with null, meaning cancelled, before the new one
        // replaces it, so no earlier callback is left unanswered.
        if (filePathCallback != null) filePathCallback.onReceiveValue(null);
        filePathCallback = callback;
        if (fileChooserCallback != null) fileChooserCallback.onFileChooserRequested();
        // Returning true tells WebView the app shows the chooser itself and will call
        // filePathCallback later.
        return true;
    }

    /** Back leaves full screen first: true when it did. */
    public boolean onBackPressed() {
        if (videoView == null) return false;
        onHideCustomView();
        return true;
    }
}
