/*
 * Binds WebTestActivity's toolbar, WebView and progress bar to the views in source with matching
 * ids, casting each one, and nulls them in unbind. A view that is missing or of the wrong type
 * throws during construction.
 */
package co.valmera.app.ui.student.testdetails.givetest;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.Utils;

public class WebTestActivity_ViewBinding implements Unbinder {
  public WebTestActivity target;

  public WebTestActivity_ViewBinding(WebTestActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebTestActivity target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.webView = null;
    target.progressBar = null;
  }
}
