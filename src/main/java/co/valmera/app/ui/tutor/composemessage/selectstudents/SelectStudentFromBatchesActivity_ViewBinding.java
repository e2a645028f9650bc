/*
 * Binds the student picker's toolbar, recipient strip, recipient list and batch label into
 * SelectStudentFromBatchesActivity, and routes clicks on the batch row to onSelectBatchClicked.
 * The clicked view is held privately so that unbind can detach its listener after clearing the
 * four fields; a second unbind call throws.
 */
package co.valmera.app.ui.tutor.composemessage.selectstudents;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectStudentFromBatchesActivity_ViewBinding implements Unbinder {
    public SelectStudentFromBatchesActivity target;

    public View selectBatchView;

    public SelectStudentFromBatchesActivity_ViewBinding(SelectStudentFromBatchesActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.ll_recipients = Utils.findRequiredViewAsType(source, R.id.ll_recipients, "field 'll_recipients'", LinearLayout.class);
        target.rv_recipients = Utils.findRequiredViewAsType(source, R.id.rv_recipients, "field 'rv_recipients'", RecyclerView.class);
        target.tv_batch_name = Utils.findRequiredViewAsType(source, R.id.tv_batch_name, "field 'tv_batch_name'", TextView.class);

        // ll_batch_name is bound only for its click method and has no field on the target, so
        // selectBatchView is the only reference to it.
        View view = Utils.findRequiredView(source, R.id.ll_batch_name, "method 'onSelectBatchClicked'");
        selectBatchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectBatchClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SelectStudentFromBatchesActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is nulled before the fields are cleared, so a repeated unbind call hits the
        // exception above.
        this.target = null;

        target.toolbar = null;

        target.ll_recipients = null;
        target.rv_recipients = null;
        target.tv_batch_name = null;

        selectBatchView.setOnClickListener(null);
        selectBatchView = null;
    }
}
