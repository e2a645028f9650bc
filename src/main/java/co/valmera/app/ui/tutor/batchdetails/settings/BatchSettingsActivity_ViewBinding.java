/*
 * Connects BatchSettingsActivity's view fields and click handlers to a layout, and undoes the
 * connection. The constructor looks up every field's view by id and fails at once if one is
 * missing or has the wrong type. It then wires eight views to the activity's click methods through
 * debounced listeners. Each of those views is kept in its own field so unbind can detach the
 * listener later. unbind nulls the activity's fields and these references, and may run only once.
 */
package co.valmera.app.ui.tutor.batchdetails.settings;

import android.view.View;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import co.valmera.gca.R;

/** Binds the screen's views and clicks (ButterKnife finds it by name; written by hand, no processor here). */
public class BatchSettingsActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks the binding as already released.
     */
    private BatchSettingsActivity target;
    /**
     * These eight views carry click listeners and are kept only so unbind can remove them; each is
     * looked up a second time even when it is also a field.
     */
    private View click0;
    private View click1;
    private View click2;
    private View click3;
    private View click4;
    private View click5;
    private View click6;
    private View click7;

    public BatchSettingsActivity_ViewBinding(BatchSettingsActivity target) {
        // Binding to the activity's decor view lets ids be found anywhere in its window, so
        // setContentView must have run before this, or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public BatchSettingsActivity_ViewBinding(final BatchSettingsActivity target, View source) {
        this.target = target;
        // Each lookup throws if the id is absent or the view is not of the given class, and the
        // quoted field name is what that error message names.
        target.ll_edit_info = Utils.findRequiredViewAsType(source, R.id.ll_edit_info, "field 'll_edit_info'", LinearLayout.class);
        target.ll_edit_timings = Utils.findRequiredViewAsType(source, R.id.ll_edit_timings, "field 'll_edit_timings'", LinearLayout.class);
        target.ll_duplicate = Utils.findRequiredViewAsType(source, R.id.ll_duplicate, "field 'll_duplicate'", LinearLayout.class);
        target.iv_image_owner = Utils.findRequiredViewAsType(source, R.id.iv_image_owner, "field 'iv_image_owner'", CircularImageView.class);
        target.tv_name_owner = Utils.findRequiredViewAsType(source, R.id.tv_name_owner, "field 'tv_name_owner'", TextView.class);
        target.tv_number_owner = Utils.findRequiredViewAsType(source, R.id.tv_number_owner, "field 'tv_number_owner'", TextView.class);
        target.iv_chevron_right = Utils.findRequiredViewAsType(source, R.id.iv_chevron_right, "field 'iv_chevron_right'", ImageView.class);
        target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
        target.tv_add_co_owner = Utils.findRequiredViewAsType(source, R.id.tv_add_co_owner, "field 'tv_add_co_owner'", TextView.class);
        target.rv_co_owners = Utils.findRequiredViewAsType(source, R.id.rv_co_owners, "field 'rv_co_owners'", RecyclerView.class);
        target.rv_batch_permissions = Utils.findRequiredViewAsType(source, R.id.rv_batch_permissions, "field 'rv_batch_permissions'", RecyclerView.class);
        target.ll_reorder_tabs = Utils.findRequiredViewAsType(source, R.id.ll_reorder_tabs, "field 'll_reorder_tabs'", LinearLayout.class);
        target.tv_co_owners = Utils.findRequiredViewAsType(source, R.id.tv_co_owners, "field 'tv_co_owners'", TextView.class);
        target.ll_unarchive = Utils.findRequiredViewAsType(source, R.id.ll_unarchive, "field 'll_unarchive'", LinearLayout.class);
        target.ll_archive = Utils.findRequiredViewAsType(source, R.id.ll_archive, "field 'll_archive'", LinearLayout.class);
        target.ll_delete = Utils.findRequiredViewAsType(source, R.id.ll_delete, "field 'll_delete'", LinearLayout.class);
        target.ll_resource_mgmnt = Utils.findRequiredViewAsType(source, R.id.ll_resource_mgmnt, "field 'll_resource_mgmnt'", LinearLayout.class);
        // The switches are only bound here with no listener attached, so any reaction to them must
        // be set on these fields by the activity.
        target.switch_edit_batch = Utils.findRequiredViewAsType(source, R.id.switch_edit_batch, "field 'switch_edit_batch'", Switch.class);
        target.switch_test = Utils.findRequiredViewAsType(source, R.id.switch_test, "field 'switch_test'", Switch.class);
        target.switch_student_mgmnt = Utils.findRequiredViewAsType(source, R.id.switch_student_mgmnt, "field 'switch_student_mgmnt'", Switch.class);
        target.switch_attendance = Utils.findRequiredViewAsType(source, R.id.switch_attendance, "field 'switch_attendance'", Switch.class);
        target.switch_announcements = Utils.findRequiredViewAsType(source, R.id.switch_announcements, "field 'switch_announcements'", Switch.class);
        target.switch_resources = Utils.findRequiredViewAsType(source, R.id.switch_resources, "field 'switch_resources'", Switch.class);
        target.switch_homework_mgmnt = Utils.findRequiredViewAsType(source, R.id.switch_homework_mgmnt, "field 'switch_homework_mgmnt'", Switch.class);
        // tv_add_co_owner is both a field and a click target, so it is found a second time here;
        // taps on it run addFaculty.
        click0 = Utils.findRequiredView(source, R.id.tv_add_co_owner, "method 'addFaculty'");
        // DebouncingOnClickListener shares one enabled flag among all such listeners, so a second
        // click on any of these views before the main thread re-enables it is ignored.
        click0.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addFaculty();
            }
        });
        // Archiving runs onArchiveBatchClicked; un-archiving has its own view and handler, wired
        // last.
        click1 = Utils.findRequiredView(source, R.id.ll_archive, "method 'onArchiveBatchClicked'");
        click1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onArchiveBatchClicked();
            }
        });
        // The quoted method name appears only in the error raised when ll_reorder_tabs is missing;
        // the call inside the listener is what actually runs.
        click2 = Utils.findRequiredView(source, R.id.ll_reorder_tabs, "method 'onBatchTabsOderClicked'");
        click2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBatchTabsOderClicked();
            }
        });
        // ll_delete leads to onDeleteBatchClicked; like the other seven, its view is stored so the
        // listener can be cleared in unbind.
        click3 = Utils.findRequiredView(source, R.id.ll_delete, "method 'onDeleteBatchClicked'");
        click3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeleteBatchClicked();
            }
        });
        // ll_duplicate is also a field, so this is its second lookup, used for the
        // onDuplicateBatchClicked listener.
        click4 = Utils.findRequiredView(source, R.id.ll_duplicate, "method 'onDuplicateBatchClicked'");
        click4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDuplicateBatchClicked();
            }
        });
        // Editing the batch info and editing its timings are separate rows with separate handlers.
        click5 = Utils.findRequiredView(source, R.id.ll_edit_info, "method 'onEditBatchInfoClicked'");
        click5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEditBatchInfoClicked();
            }
        });
        click6 = Utils.findRequiredView(source, R.id.ll_edit_timings, "method 'onEditBatchTimingsClicked'");
        click6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEditBatchTimingsClicked();
            }
        });
        // ll_unarchive is the last of the eight click targets, matching click7 in unbind.
        click7 = Utils.findRequiredView(source, R.id.ll_unarchive, "method 'onUnArchiveBatchClicked'");
        click7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUnArchiveBatchClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Read into a local first, so the fields can still be cleared through it after this.target
        // is nulled.
        BatchSettingsActivity target = this.target;
        // A second unbind throws instead of passing silently, because target is null after the
        // first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling the activity's fields drops its hold on the views, so the old view tree can be
        // collected after unbind.
        target.ll_edit_info = null;
        target.ll_edit_timings = null;
        target.ll_duplicate = null;
        target.iv_image_owner = null;
        target.tv_name_owner = null;
        target.tv_number_owner = null;
        target.iv_chevron_right = null;
        target.ll_help_videos = null;
        target.tv_add_co_owner = null;
        target.rv_co_owners = null;
        target.rv_batch_permissions = null;
        target.ll_reorder_tabs = null;
        target.tv_co_owners = null;
        target.ll_unarchive = null;
        target.ll_archive = null;
        target.ll_delete = null;
        target.ll_resource_mgmnt = null;
        target.switch_edit_batch = null;
        target.switch_test = null;
        target.switch_student_mgmnt = null;
        target.switch_attendance = null;
        target.switch_announcements = null;
        target.switch_resources = null;
        target.switch_homework_mgmnt = null;
        // Listeners are removed before the references are dropped, because each anonymous listener
        // holds the activity and the views may outlive this binding.
        click0.setOnClickListener(null);
        click0 = null;
        click1.setOnClickListener(null);
        click1 = null;
        click2.setOnClickListener(null);
        click2 = null;
        click3.setOnClickListener(null);
        click3 = null;
        click4.setOnClickListener(null);
        click4 = null;
        click5.setOnClickListener(null);
        click5 = null;
        click6.setOnClickListener(null);
        click6 = null;
        click7.setOnClickListener(null);
        click7 = null;
    }
}
