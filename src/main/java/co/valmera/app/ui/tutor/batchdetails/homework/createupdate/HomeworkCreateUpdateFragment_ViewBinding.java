/*
 * Connects the homework form fragment to its layout. The constructor looks up each view by id,
 * stores it in the fragment's field, and routes clicks on five views to the fragment's handlers;
 * unbind undoes all of it. It must be built with a view that holds every id, since each lookup is
 * required, and unbind may be called only once.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.createupdate;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

/** Binds the homework form's views and its clicks (recipients, attach, deadline, late info, done), as ButterKnife would generate it. */
public class HomeworkCreateUpdateFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private HomeworkCreateUpdateFragment target;
    /**
     * The clickable views are kept here, not only in the fragment, so unbind can remove their
     * listeners; only b_done is also a fragment field.
     */
    private View doneView;
    private View ll_select_studentsView;
    private View iv_attachView;
    private View ll_select_date_timeView;
    private View iv_infoView;

    public HomeworkCreateUpdateFragment_ViewBinding(final HomeworkCreateUpdateFragment target, View source) {
        this.target = target;
        // A required lookup throws an exception naming the field when the id is missing or the
        // view has another type. A layout change therefore fails here at once, rather than as a
        // later null.
        target.cb_send_sms_homework = Utils.findRequiredViewAsType(source, R.id.cb_send_sms_homework, "field 'cb_send_sms_homework'", CheckBox.class);
        target.cb_send_sms_deadline = Utils.findRequiredViewAsType(source, R.id.cb_send_sms_deadline, "field 'cb_send_sms_deadline'", CheckBox.class);
        target.cb_late_submission = Utils.findRequiredViewAsType(source, R.id.cb_late_submission, "field 'cb_late_submission'", CheckBox.class);
        target.et_topic = Utils.findRequiredViewAsType(source, R.id.et_topic, "field 'et_topic'", EditText.class);
        target.ll_students = Utils.findRequiredViewAsType(source, R.id.ll_students, "field 'll_students'", LinearLayout.class);
        target.et_notes = Utils.findRequiredViewAsType(source, R.id.et_notes, "field 'et_notes'", EditText.class);
        target.rv_attachments_photos = Utils.findRequiredViewAsType(source, R.id.rv_attachments_photos, "field 'rv_attachments_photos'", RecyclerView.class);
        target.rv_attachments_docs = Utils.findRequiredViewAsType(source, R.id.rv_attachments_docs, "field 'rv_attachments_docs'", RecyclerView.class);
        target.rv_attachments_audio = Utils.findRequiredViewAsType(source, R.id.rv_attachments_audio, "field 'rv_attachments_audio'", RecyclerView.class);
        target.tv_submission_date_time = Utils.findRequiredViewAsType(source, R.id.tv_submission_date_time, "field 'tv_submission_date_time'", TextView.class);
        target.tv_change_deadline = Utils.findRequiredViewAsType(source, R.id.tv_change_deadline, "field 'tv_change_deadline'", TextView.class);
        target.tv_selected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tv_selected'", TextView.class);
        target.tv_send_sms_homework = Utils.findRequiredViewAsType(source, R.id.tv_send_sms_homework, "field 'tv_send_sms_homework'", TextView.class);
        target.tv_send_sms_deadline = Utils.findRequiredViewAsType(source, R.id.tv_send_sms_deadline, "field 'tv_send_sms_deadline'", TextView.class);
        target.tv_late_submission = Utils.findRequiredViewAsType(source, R.id.tv_late_submission, "field 'tv_late_submission'", TextView.class);
        // b_done is both a field and a click target, so it is looked up once as a plain View and
        // then cast for the field.
        doneView = Utils.findRequiredView(source, R.id.b_done, "field 'b_done' and method 'onDoneClicked'");
        target.b_done = Utils.castView(doneView, R.id.b_done, "field 'b_done'", Button.class);
        // A debouncing listener drops further clicks until the main thread has moved past the
        // first one, so a quick double tap on Done calls onDoneClicked once.
        doneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneClicked();
            }
        });
        // The recipients row, attach icon, date-time row and info icon are not fields; only their
        // clicks are bound.
        ll_select_studentsView = Utils.findRequiredView(source, R.id.ll_select_students, "method 'onAddRecipientsClicked'");
        ll_select_studentsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddRecipientsClicked();
            }
        });
        iv_attachView = Utils.findRequiredView(source, R.id.iv_attach, "method 'onAttachClicked'");
        iv_attachView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAttachClicked();
            }
        });
        ll_select_date_timeView = Utils.findRequiredView(source, R.id.ll_select_date_time, "method 'onSelectDateTimeClicked'");
        ll_select_date_timeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectDateTimeClicked();
            }
        });
        iv_infoView = Utils.findRequiredView(source, R.id.iv_info, "method 'onLateInfo'");
        iv_infoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLateInfo();
            }
        });
    }

    @Override
    public void unbind() {
        HomeworkCreateUpdateFragment target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any repeated call fails at the check above.
        this.target = null;
        // Nulling the fields lets the fragment outlive its views without holding on to them; code
        // in the fragment must not use these fields after this.
        target.cb_send_sms_homework = null;
        target.cb_send_sms_deadline = null;
        target.cb_late_submission = null;
        target.et_topic = null;
        target.ll_students = null;
        target.et_notes = null;
        target.rv_attachments_photos = null;
        target.rv_attachments_docs = null;
        target.rv_attachments_audio = null;
        target.tv_submission_date_time = null;
        target.tv_change_deadline = null;
        target.tv_selected = null;
        target.tv_send_sms_homework = null;
        target.tv_send_sms_deadline = null;
        target.tv_late_submission = null;
        target.b_done = null;
        // Removing the listeners drops the views' hold on the fragment through the anonymous
        // listeners.
        doneView.setOnClickListener(null);
        doneView = null;
        ll_select_studentsView.setOnClickListener(null);
        ll_select_studentsView = null;
        iv_attachView.setOnClickListener(null);
        iv_attachView = null;
        ll_select_date_timeView.setOnClickListener(null);
        ll_select_date_timeView = null;
        iv_infoView.setOnClickListener(null);
        iv_infoView = null;
    }
}
