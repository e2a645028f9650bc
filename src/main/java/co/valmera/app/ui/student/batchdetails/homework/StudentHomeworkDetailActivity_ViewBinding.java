/*
 * Binds the homework detail screen's views into StudentHomeworkDetailActivity's fields. It also
 * attaches debounced click listeners that forward to the activity's handlers for expanding and
 * collapsing notes, remarks, attachments and answers, for adding, editing or cancelling answers,
 * and for submitting. The constructor resolves every id against one source view in a fixed order
 * and fails at the first missing one. Each clickable view is kept both in the activity's field and
 * in a view field here, so unbind can null the activity's fields and still reach every view to
 * remove its listener.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StudentHomeworkDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind. Once it is null, the binding has been used up
     * and a further unbind throws.
     */
    public StudentHomeworkDetailActivity target;

    /**
     * Each of these fourteen fields holds one clickable view whose listener unbind must remove.
     * There is one field per click handler wired in the constructor, and each is only assigned
     * there.
     */
    public View viewReadMore;
    public View viewReadLess;
    public View viewRemarksReadLess;
    public View viewRemarksReadMore;
    public View viewAttachmentViewLess;
    public View viewAttachmentViewMore;
    public View viewRemarksAttachmentViewLess;
    public View viewRemarksAttachmentViewMore;
    public View viewAnswersAdd;
    public View viewAnswersEdit;
    public View viewAnswersCancel;
    public View viewAnswersViewMore;
    public View viewAnswersViewLess;
    public View viewSubmit;

    /**
     * source must contain every id below. findRequiredView and findRequiredViewAsType throw an
     * error naming the field when an id is missing or its view has another type. A layout change
     * that drops or retypes any of these views therefore fails here, at the first such id in this
     * order.
     */
    public StudentHomeworkDetailActivity_ViewBinding(final StudentHomeworkDetailActivity target, View source) {
        this.target = target;

        // Reused for each clickable view, so one instance goes to the typed activity field, the
        // matching view field and its listener.
        View view;
        // The cast needs the layout's toolbar to be the androidx Toolbar class; a framework
        // Toolbar fails the type check.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tv_homework_name = Utils.findRequiredViewAsType(source, R.id.tv_homework_name, "field 'tv_homework_name'", TextView.class);
        target.tv_submissions = Utils.findRequiredViewAsType(source, R.id.tv_submissions, "field 'tv_submissions'", TextView.class);
        target.tv_hw_status = Utils.findRequiredViewAsType(source, R.id.tv_hw_status, "field 'tv_hw_status'", TextView.class);
        target.tv_assignee_name = Utils.findRequiredViewAsType(source, R.id.tv_assignee_name, "field 'tv_assignee_name'", TextView.class);
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
        target.tv_submitted_on = Utils.findRequiredViewAsType(source, R.id.tv_submitted_on, "field 'tv_submitted_on'", TextView.class);
        target.ll_submitted_on = Utils.findRequiredViewAsType(source, R.id.ll_submitted_on, "field 'll_submitted_on'", LinearLayout.class);
        target.ll_notes = Utils.findRequiredViewAsType(source, R.id.ll_notes, "field 'll_notes'", LinearLayout.class);
        target.tv_notes = Utils.findRequiredViewAsType(source, R.id.tv_notes, "field 'tv_notes'", TextView.class);
        // The notes text has a read more and a read less control, each calling its own handler.
        // This binding sets no visibility, so it does not decide which one shows.
        view = Utils.findRequiredView(source, R.id.tv_read_more, "field 'tv_read_more' and method 'onReadMoreClicked'");
        target.tv_read_more = Utils.castView(view, R.id.tv_read_more, "field 'tv_read_more'", TextView.class);
        viewReadMore = view;
        // Debouncing drops a click that arrives right after another, so a double tap runs
        // onReadMoreClicked once. The same holds for every listener below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onReadMoreClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_read_less, "field 'tv_read_less' and method 'onReadLessClicked'");
        target.tv_read_less = Utils.castView(view, R.id.tv_read_less, "field 'tv_read_less'", TextView.class);
        viewReadLess = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onReadLessClicked();
            }
        });
        target.ll_remarks_text = Utils.findRequiredViewAsType(source, R.id.ll_remarks_text, "field 'll_remarks_text'", LinearLayout.class);
        target.tv_remarks = Utils.findRequiredViewAsType(source, R.id.tv_remarks, "field 'tv_remarks'", TextView.class);
        // For remarks, read less is bound before read more, the reverse of the notes order. Order
        // only affects which missing id is reported first.
        view = Utils.findRequiredView(source, R.id.tv_remarks_read_less, "field 'tv_remarks_read_less' and method 'onRemarksReadLessClicked'");
        target.tv_remarks_read_less = Utils.castView(view, R.id.tv_remarks_read_less, "field 'tv_remarks_read_less'", TextView.class);
        viewRemarksReadLess = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRemarksReadLessClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_remarks_read_more, "field 'tv_remarks_read_more' and method 'onRemarksReadMoreClicked'");
        target.tv_remarks_read_more = Utils.castView(view, R.id.tv_remarks_read_more, "field 'tv_remarks_read_more'", TextView.class);
        viewRemarksReadMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRemarksReadMoreClicked();
            }
        });
        // The attachment container and heading are bound without listeners; only the two toggles
        // below are clickable.
        target.ll_attachments = Utils.findRequiredViewAsType(source, R.id.ll_attachments, "field 'll_attachments'", LinearLayout.class);
        target.tv_attachment_heading = Utils.findRequiredViewAsType(source, R.id.tv_attachment_heading, "field 'tv_attachment_heading'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_attachment_view_less, "field 'tv_attachment_view_less' and method 'onAttachmentViewLessClicked'");
        target.tv_attachment_view_less = Utils.castView(view, R.id.tv_attachment_view_less, "field 'tv_attachment_view_less'", TextView.class);
        viewAttachmentViewLess = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAttachmentViewLessClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_attachment_view_more, "field 'tv_attachment_view_more' and method 'onAttachmentViewMoreClicked'");
        target.tv_attachment_view_more = Utils.castView(view, R.id.tv_attachment_view_more, "field 'tv_attachment_view_more'", TextView.class);
        viewAttachmentViewMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAttachmentViewMoreClicked();
            }
        });
        target.rv_questions = Utils.findRequiredViewAsType(source, R.id.rv_questions, "field 'rv_questions'", RecyclerView.class);
        target.ll_remarks_attachments = Utils.findRequiredViewAsType(source, R.id.ll_remarks_attachments, "field 'll_remarks_attachments'", LinearLayout.class);
        target.tv_remarks_attachment_heading = Utils.findRequiredViewAsType(source, R.id.tv_remarks_attachment_heading, "field 'tv_remarks_attachment_heading'", TextView.class);
        // The remarks attachment toggles forward to onRemarksViewLessClicked and
        // onRemarksViewMoreClicked, so these calls must follow any rename of those handlers in the
        // activity.
        view = Utils.findRequiredView(source, R.id.tv_remarks_attachment_view_less, "field 'tv_remarks_attachment_view_less' and method 'onRemarksViewLessClicked'");
        target.tv_remarks_attachment_view_less = Utils.castView(view, R.id.tv_remarks_attachment_view_less, "field 'tv_remarks_attachment_view_less'", TextView.class);
        viewRemarksAttachmentViewLess = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRemarksViewLessClicked();
            }
        });
        // Its error description names the handler, so a missing id here reports
        // onRemarksViewMoreClicked as unbound too.
        view = Utils.findRequiredView(source, R.id.tv_remarks_attachment_view_more, "field 'tv_remarks_attachment_view_more' and method 'onRemarksViewMoreClicked'");
        target.tv_remarks_attachment_view_more = Utils.castView(view, R.id.tv_remarks_attachment_view_more, "field 'tv_remarks_attachment_view_more'", TextView.class);
        viewRemarksAttachmentViewMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRemarksViewMoreClicked();
            }
        });
        // rv_remarks is bound with no listener; only its neighbouring toggles are wired.
        target.rv_remarks = Utils.findRequiredViewAsType(source, R.id.rv_remarks, "field 'rv_remarks'", RecyclerView.class);
        // The handler OnAnswerAddClicked starts with a capital letter, and this call must match
        // the activity's method name exactly.
        view = Utils.findRequiredView(source, R.id.ll_answers_add, "field 'll_answers_add' and method 'OnAnswerAddClicked'");
        target.ll_answers_add = Utils.castView(view, R.id.ll_answers_add, "field 'll_answers_add'", LinearLayout.class);
        viewAnswersAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnAnswerAddClicked();
            }
        });
        // Edit and cancel are separate views with separate handlers. Each is stored on the
        // activity and in its own view field for unbind.
        view = Utils.findRequiredView(source, R.id.ll_answers_edit, "field 'll_answers_edit' and method 'onEditAnswersClicked'");
        target.ll_answers_edit = Utils.castView(view, R.id.ll_answers_edit, "field 'll_answers_edit'", LinearLayout.class);
        viewAnswersEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onEditAnswersClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_answers_cancel, "field 'll_answers_cancel' and method 'onCancelEditAnswersClicked'");
        target.ll_answers_cancel = Utils.castView(view, R.id.ll_answers_cancel, "field 'll_answers_cancel'", LinearLayout.class);
        viewAnswersCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCancelEditAnswersClicked();
            }
        });
        // The answers heading and closed label are bound as plain text views with no listeners.
        target.tv_answers_heading = Utils.findRequiredViewAsType(source, R.id.tv_answers_heading, "field 'tv_answers_heading'", TextView.class);
        target.tv_answers_closed = Utils.findRequiredViewAsType(source, R.id.tv_answers_closed, "field 'tv_answers_closed'", TextView.class);
        // The answers list has its own view more and view less pair, wired like the notes and
        // remarks toggles.
        view = Utils.findRequiredView(source, R.id.tv_answers_view_more, "field 'tv_answers_view_more' and method 'onAnswersViewMoreClicked'");
        target.tv_answers_view_more = Utils.castView(view, R.id.tv_answers_view_more, "field 'tv_answers_view_more'", TextView.class);
        viewAnswersViewMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAnswersViewMoreClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_answers_view_less, "field 'tv_answers_view_less' and method 'onAnswersViewLessClicked'");
        target.tv_answers_view_less = Utils.castView(view, R.id.tv_answers_view_less, "field 'tv_answers_view_less'", TextView.class);
        viewAnswersViewLess = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAnswersViewLessClicked();
            }
        });
        // These three RecyclerViews are bound with no listeners, so any touch handling on them
        // comes from elsewhere.
        target.rv_answers_photos = Utils.findRequiredViewAsType(source, R.id.rv_answers_photos, "field 'rv_answers_photos'", RecyclerView.class);
        target.rv_answers = Utils.findRequiredViewAsType(source, R.id.rv_answers, "field 'rv_answers'", RecyclerView.class);
        target.rv_answers_audio = Utils.findRequiredViewAsType(source, R.id.rv_answers_audio, "field 'rv_answers_audio'", RecyclerView.class);
        // ll_btn_submit is bound without a listener; only b_submit inside this block triggers
        // onSubmitClicked.
        target.ll_btn_submit = Utils.findRequiredViewAsType(source, R.id.ll_btn_submit, "field 'll_btn_submit'", LinearLayout.class);
        // b_submit is both stored on the activity and wired to onSubmitClicked; viewSubmit keeps
        // it reachable for unbind.
        view = Utils.findRequiredView(source, R.id.b_submit, "field 'b_submit' and method 'onSubmitClicked'");
        target.b_submit = Utils.castView(view, R.id.b_submit, "field 'b_submit'", Button.class);
        viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSubmitClicked();
            }
        });
        // ll_talk and tv_talk are the last lookups and have no listeners, so a failure earlier in
        // the constructor leaves them unset.
        target.ll_talk = Utils.findRequiredViewAsType(source, R.id.ll_talk, "field 'll_talk'", LinearLayout.class);
        target.tv_talk = Utils.findRequiredViewAsType(source, R.id.tv_talk, "field 'tv_talk'", TextView.class);
    }

    @Override
    public void unbind() {
        StudentHomeworkDetailActivity target = this.target;
        // A second call throws here, because the first call set target to null before clearing
        // anything else.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so the binding stops holding the activity before the field resets below.
        this.target = null;

        // Nulling every bound field releases the views while the activity object lives on.
        // Activity code that reads these fields after unbind sees null.
        target.toolbar = null;
        target.tv_homework_name = null;
        target.tv_submissions = null;
        target.tv_hw_status = null;
        target.tv_assignee_name = null;
        target.tv_time = null;
        target.tv_submitted_on = null;
        target.ll_submitted_on = null;
        target.ll_notes = null;
        target.tv_notes = null;
        target.tv_read_more = null;
        target.tv_read_less = null;
        target.ll_remarks_text = null;
        target.tv_remarks = null;
        target.tv_remarks_read_less = null;
        target.tv_remarks_read_more = null;
        target.ll_attachments = null;
        target.tv_attachment_heading = null;
        target.tv_attachment_view_less = null;
        target.tv_attachment_view_more = null;
        target.rv_questions = null;
        target.ll_remarks_attachments = null;
        target.tv_remarks_attachment_heading = null;
        target.tv_remarks_attachment_view_less = null;
        target.tv_remarks_attachment_view_more = null;
        target.rv_remarks = null;
        target.ll_answers_add = null;
        target.ll_answers_edit = null;
        target.ll_answers_cancel = null;
        target.tv_answers_heading = null;
        target.tv_answers_closed = null;
        target.tv_answers_view_more = null;
        target.tv_answers_view_less = null;
        target.rv_answers_photos = null;
        target.rv_answers = null;
        target.rv_answers_audio = null;
        target.ll_btn_submit = null;
        target.b_submit = null;
        target.ll_talk = null;
        target.tv_talk = null;

        // Removing each listener drops the captured target reference held by its anonymous
        // listener. Fourteen listeners are detached, matching the fourteen set in the constructor.
        viewReadMore.setOnClickListener(null);
        viewReadMore = null;
        viewReadLess.setOnClickListener(null);
        viewReadLess = null;
        viewRemarksReadLess.setOnClickListener(null);
        viewRemarksReadLess = null;
        viewRemarksReadMore.setOnClickListener(null);
        viewRemarksReadMore = null;
        viewAttachmentViewLess.setOnClickListener(null);
        viewAttachmentViewLess = null;
        viewAttachmentViewMore.setOnClickListener(null);
        viewAttachmentViewMore = null;
        viewRemarksAttachmentViewLess.setOnClickListener(null);
        viewRemarksAttachmentViewLess = null;
        viewRemarksAttachmentViewMore.setOnClickListener(null);
        viewRemarksAttachmentViewMore = null;
        viewAnswersAdd.setOnClickListener(null);
        viewAnswersAdd = null;
        viewAnswersEdit.setOnClickListener(null);
        viewAnswersEdit = null;
        viewAnswersCancel.setOnClickListener(null);
        viewAnswersCancel = null;
        viewAnswersViewMore.setOnClickListener(null);
        viewAnswersViewMore = null;
        viewAnswersViewLess.setOnClickListener(null);
        viewAnswersViewLess = null;
        // Submit's listener is removed last. After this every view field is null, and the binding
        // holds no views or activity reference.
        viewSubmit.setOnClickListener(null);
        viewSubmit = null;
    }
}
