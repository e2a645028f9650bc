/*
 * A WebView subclass with only the two standard constructors, one for code and one for layout
 * inflation; all behaviour is the platform WebView's.
 */
package co.valmera.app.ui.common.aboutus;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view whose videos may go full screen (FullscreenVideoHelper shows them over the page). */
public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
