/*
 * Connects an EnquiryActivitiesViewHolder to its item view. The constructor finds six views by id,
 * stores them in the holder's fields, and routes clicks on the follow-up status label to the
 * holder's onFollowupStatusUpdateClicked. unbind undoes all of this by nulling the fields and
 * removing the click listener. unbind may run only once: a second call throws
 * IllegalStateException.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EnquiryActivitiesAdapter$EnquiryActivitiesViewHolder_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind. A null value here means the bindings were
     * already released.
     */
    public EnquiryActivitiesAdapter.EnquiryActivitiesViewHolder target;

    /**
     * Held apart from the holder's field so that unbind can still remove the click listener after
     * that field has been nulled.
     */
    public View followupStatusUpdateView;

    public EnquiryActivitiesAdapter$EnquiryActivitiesViewHolder_ViewBinding(final EnquiryActivitiesAdapter.EnquiryActivitiesViewHolder target, View source) {
        this.target = target;

        View view;
        target.view_activity_color = Utils.findRequiredView(source, R.id.view_activity_color, "field 'view_activity_color'");
        target.civ_activity = Utils.findRequiredViewAsType(source, R.id.civ_activity, "field 'civ_activity'", CircularImageView.class);
        target.tv_activity = Utils.findRequiredViewAsType(source, R.id.tv_activity, "field 'tv_activity'", TextView.class);
        target.tv_activity_date = Utils.findRequiredViewAsType(source, R.id.tv_activity_date, "field 'tv_activity_date'", TextView.class);
        target.tv_activity_time = Utils.findRequiredViewAsType(source, R.id.tv_activity_time, "field 'tv_activity_time'", TextView.class);
        // The lookup and the cast are separate steps so the same View can be stored as the
        // TextView field and also given the click listener.
        view = Utils.findRequiredView(source, R.id.tv_followup_status_update, "field 'tv_followup_status_update' and method 'onFollowupStatusUpdateClicked'");
        target.tv_followup_status_update = Utils.castView(view, R.id.tv_followup_status_update, "field 'tv_followup_status_update'", TextView.class);
        followupStatusUpdateView = view;
        // Butter Knife's debouncing listener drops a repeat click that arrives before the first
        // one has been handled, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFollowupStatusUpdateClicked();
            }
        });
    }

    @Override
    public void unbind() {
        EnquiryActivitiesAdapter.EnquiryActivitiesViewHolder target = this.target;
        // The target is read and nulled before the fields are cleared, so the guard catches any
        // second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_activity_color = null;
        target.civ_activity = null;
        target.tv_activity = null;
        target.tv_activity_date = null;
        target.tv_activity_time = null;
        target.tv_followup_status_update = null;

        followupStatusUpdateView.setOnClickListener(null);
        followupStatusUpdateView = null;
    }
}
