/*
 * Binds the activity's web view and progress bar from the inflated layout into its fields when
 * constructed, and unbind later nulls both fields and drops the activity reference.
 */
package co.valmera.app.ui.student.cms.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class CMSWebviewActivity_ViewBinding implements Unbinder {
    public CMSWebviewActivity target;

    public CMSWebviewActivity_ViewBinding(CMSWebviewActivity target, View source) {
        this.target = target;

        target.cmsWebView = Utils.findRequiredViewAsType(source, R.id.wv_cms,
                "field 'cmsWebView'", WebView.class);
        target.pb_cms = Utils.findRequiredViewAsType(source, R.id.pb_cms,
                "field 'pb_cms'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        CMSWebviewActivity target = this.target;
        // A second unbind call throws, because target was already cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cmsWebView = null;
        target.pb_cms = null;
    }
}
