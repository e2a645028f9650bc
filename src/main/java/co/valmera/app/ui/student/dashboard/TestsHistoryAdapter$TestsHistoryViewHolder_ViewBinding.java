/*
 * Binds each view field of a TestsHistoryViewHolder to the view with the matching id under a given
 * root, and clears those fields again on unbind. The constructor looks up all ten ids in one pass
 * and fails if any is absent. unbind may run once per instance, since a second call finds target
 * null and throws.
 */
package co.valmera.app.ui.student.dashboard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.Utils;

public class TestsHistoryAdapter$TestsHistoryViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields are filled here; unbind sets it to null, which is how a repeated unbind
     * is detected.
     */
    public TestsHistoryAdapter.TestsHistoryViewHolder target;

    public TestsHistoryAdapter$TestsHistoryViewHolder_ViewBinding(TestsHistoryAdapter.TestsHistoryViewHolder target, View source) {
        this.target = target;

        // Each lookup searches source for the id and casts the view to the given class; the quoted
        // text names the field in the exception raised when the view is missing or of the wrong
        // type.
        target.tv_test_name = Utils.findRequiredViewAsType(source, R.id.tv_test_name, "field 'tv_test_name'", TextView.class);
        target.tv_assignee_name = Utils.findRequiredViewAsType(source, R.id.tv_assignee_name, "field 'tv_assignee_name'", TextView.class);
        target.tv_test_time = Utils.findRequiredViewAsType(source, R.id.tv_test_time, "field 'tv_test_time'", TextView.class);
        target.tv_test_date = Utils.findRequiredViewAsType(source, R.id.tv_test_date, "field 'tv_test_date'", TextView.class);
        target.ll_marks = Utils.findRequiredViewAsType(source, R.id.ll_marks, "field 'll_marks'", LinearLayout.class);
        target.tv_marks_obtained = Utils.findRequiredViewAsType(source, R.id.tv_marks_obtained, "field 'tv_marks_obtained'", TextView.class);
        target.tv_total_marks = Utils.findRequiredViewAsType(source, R.id.tv_total_marks, "field 'tv_total_marks'", TextView.class);
        target.ll_online_label = Utils.findRequiredViewAsType(source, R.id.ll_online_label, "field 'll_online_label'", LinearLayout.class);
        target.ll_offline_label = Utils.findRequiredViewAsType(source, R.id.ll_offline_label, "field 'll_offline_label'", LinearLayout.class);
        // Looked up without a cast because the holder declares this field as a plain View.
        target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
    }

    @Override
    public void unbind() {
        // Copied to a local before this.target is cleared so the fields below can still be
        // reached.
        TestsHistoryAdapter.TestsHistoryViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field means the holder no longer references the row's views through these
        // fields.
        target.tv_test_name = null;
        target.tv_assignee_name = null;
        target.tv_test_time = null;
        target.tv_test_date = null;
        target.ll_marks = null;
        target.tv_marks_obtained = null;
        target.tv_total_marks = null;
        target.ll_online_label = null;
        target.ll_offline_label = null;
        target.common_layout_footer = null;
    }
}
