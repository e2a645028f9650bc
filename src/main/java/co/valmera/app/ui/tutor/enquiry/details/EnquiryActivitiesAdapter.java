/*
 * Shows the follow-up activities of one enquiry as rows in a RecyclerView. Each row's label,
 * colour bar and icon come from the follow-up that matches the activity's type. Its date and time
 * are formatted by the presenter from the activity's end time. updateActivities refills the
 * adapter's list in place. A tap on a row's status label passes that row's activity to the
 * listener given through setListener.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.enquiry.EnquiryActivity;
import co.valmera.app.data.model.enquiry.EnquiryFollowup;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;

import co.valmera.app.ui.base.BaseViewHolder;
import co.valmera.app.ui.tutor.enquiry.details.EnquiryView;
import co.valmera.app.ui.tutor.enquiry.details.Presenter;
import co.valmera.app.utils.ErrorLogger;

public class EnquiryActivitiesAdapter extends RecyclerView.Adapter<EnquiryActivitiesAdapter.EnquiryActivitiesViewHolder> {

    /**
     * updateActivities clears and refills this same list object, so the list passed to the
     * constructor changes along with it. It must not be null, because getItemCount and binding
     * read it directly.
     */
    public ArrayList<EnquiryActivity> activities;
    public Context context;
    public Presenter<EnquiryView> presenter;
    /**
     * May stay null. Status-label taps then do nothing.
     */
    public OnFollowupClickListener listener;

    public EnquiryActivitiesAdapter(Context context, ArrayList<EnquiryActivity> activities, Presenter<EnquiryView> presenter) {
        this.context = context;
        this.activities = activities;
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    /**
     * Replaces the contents instead of the reference, so row lookups in the click handler see the
     * new items. notifyDataSetChanged redraws every row because no finer-grained change is worked
     * out. mActivities must not be null.
     */
    public void updateActivities(ArrayList<EnquiryActivity> mActivities) {
        activities.clear();
        activities.addAll(mActivities);
        notifyDataSetChanged();
    }

    @Override
    public EnquiryActivitiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the layout params that the
        // RecyclerView needs, and leaves adding the view to the RecyclerView itself.
        return new EnquiryActivitiesViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_enquiry_activity_list, parent, false));
    }

    public void setListener(OnFollowupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(EnquiryActivitiesViewHolder holder, int position) {
        EnquiryActivity enquiryActivity = activities.get(position);
        // When no follow-up matches the type string, this call sets none of the label, bar or
        // icon.
        EnquiryFollowup enquiryFollowup = EnquiryFollowup.valueOfFollowupValue(enquiryActivity.getType());
        if (enquiryFollowup != null) {
            holder.tv_activity.setText(enquiryFollowup.getName());
            // The matched follow-up's value is compared without regard to case against the three
            // words "call", "demo" and "counselling". Any other value sets the label but leaves
            // the bar and icon untouched.
            if (enquiryFollowup.getValue().equalsIgnoreCase("call")) {
                holder.view_activity_color.setBackground(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_green_r10_bl_tl, context));
                holder.civ_activity.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_call_green, context));
            } else if (enquiryFollowup.getValue().equalsIgnoreCase("demo")) {
                holder.view_activity_color.setBackground(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_orange_r10_bl_tl, context));
                holder.civ_activity.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_demo_class, context));
            } else if (enquiryFollowup.getValue().equalsIgnoreCase("counselling")) {
                holder.view_activity_color.setBackground(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_blue_r10_bl_tl, context));
                holder.civ_activity.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_counselling, context));
            }
        }
        // Date and time are both read from the one end-time string with the same pattern. An empty
        // end time clears both fields.
        if (!TextUtils.isEmpty(enquiryActivity.getEndTime())) {
            // Both calls use the same format pattern on the same string: the presenter gets the
            // date from one and the time from the other. For example, one end time fills "date"
            // and "time" separately.
            holder.tv_activity_date.setText(presenter.getFormattedDate(enquiryActivity.getEndTime(), context.getString(R.string.date_format_Z_gmt)));
            holder.tv_activity_time.setText(presenter.getFormattedTime(enquiryActivity.getEndTime(), context.getString(R.string.date_format_Z_gmt)));
        } else {
            holder.tv_activity_date.setText("");
            holder.tv_activity_time.setText("");
        }

    }

    /**
     * A non-static inner class, so its click handler can read the adapter's listener and
     * activities list.
     */
    public class EnquiryActivitiesViewHolder extends BaseViewHolder {
        @BindView(R.id.view_activity_color)
        public View view_activity_color;
        @BindView(R.id.civ_activity)
        public CircularImageView civ_activity;
        @BindView(R.id.tv_activity)
        public TextView tv_activity;
        @BindView(R.id.tv_activity_date)
        public TextView tv_activity_date;
        @BindView(R.id.tv_activity_time)
        public TextView tv_activity_time;
        @BindView(R.id.tv_followup_status_update)
        public TextView tv_followup_status_update;

        public EnquiryActivitiesViewHolder(Context context, View itemView) {
            super(context, itemView);
            // Fills the @BindView fields and wires the @OnClick handler through the matching
            // _ViewBinding class.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.tv_followup_status_update)
        public void onFollowupStatusUpdateClicked() {
            // getAdapterPosition returns -1 when the holder is no longer tied to a position, for
            // example right after notifyDataSetChanged. The check stops activities.get from being
            // called with -1.
            int pos = getAdapterPosition();
            if (pos != -1 && listener != null) {
                listener.onFollowupClicked(activities.get(pos));
            }
        }
    }

    public interface OnFollowupClickListener {
        void onFollowupClicked(EnquiryActivity enquiryActivity);
    }
}
