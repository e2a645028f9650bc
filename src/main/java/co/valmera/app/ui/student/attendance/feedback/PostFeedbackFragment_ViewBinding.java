/*
 * Binds the feedback sheet's views into PostFeedbackFragment's fields and sends clicks on the done
 * button to onSubmitClicked and on the close icon to onCloseClicked. unbind reverses this once: it
 * nulls the fields, removes both listeners, and throws if called a second time.
 */
package co.valmera.app.ui.student.attendance.feedback;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PostFeedbackFragment_ViewBinding implements Unbinder {
    public PostFeedbackFragment target;

    /**
     * Held so unbind can detach both listeners. The close icon has no fragment field, so viewClose
     * is the only reference to it.
     */
    public View viewDone;
    public View viewClose;

    public PostFeedbackFragment_ViewBinding(final PostFeedbackFragment target, View source) {
        this.target = target;

        View view;
        target.et_feedback = Utils.findRequiredViewAsType(source, R.id.et_feedback, "field 'et_feedback'", EditText.class);
        target.rating_bar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'rating_bar'", RatingBar.class);
        // The error description names both the field and the handler, since a missing b_done
        // breaks both.
        view = Utils.findRequiredView(source, R.id.b_done, "field 'b_done' and method 'onSubmitClicked'");
        target.b_done = Utils.castView(view, R.id.b_done, "field 'b_done'", Button.class);
        viewDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSubmitClicked();
            }
        });
        target.tv_topic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tv_topic'", TextView.class);
        target.ll_feedback_doubt = Utils.findRequiredView(source, R.id.ll_feedback_doubt, "field 'll_feedback_doubt'");
        target.ll_main = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'll_main'", LinearLayout.class);
        // iv_close is looked up only for its click handler, so it is neither cast nor stored on
        // the fragment.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onCloseClicked'");
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCloseClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PostFeedbackFragment target = this.target;
        // Guards against a second unbind after target has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_feedback = null;
        target.rating_bar = null;
        target.b_done = null;
        target.tv_topic = null;
        target.ll_feedback_doubt = null;
        target.ll_main = null;

        // Removing the listeners drops the fragment reference that each anonymous listener
        // captured.
        viewDone.setOnClickListener(null);
        viewDone = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
