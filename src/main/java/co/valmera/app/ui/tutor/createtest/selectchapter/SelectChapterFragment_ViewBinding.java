/*
 * Fills SelectChapterFragment's progressBar from the inflated view and clears it on unbind. The
 * binding drops its target before clearing, so a second unbind throws IllegalStateException.
 */
package co.valmera.app.ui.tutor.createtest.selectchapter;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class SelectChapterFragment_ViewBinding implements Unbinder {
    public SelectChapterFragment target;

    public SelectChapterFragment_ViewBinding(SelectChapterFragment target, View source) {
        this.target = target;

        // Throws if the layout lacks this id or the view is not a ProgressBar.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        SelectChapterFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
    }
}
