/*
 * Feeds a list of Enquiry objects into a RecyclerView, one item_enquiry_list row per entry.
 * onBindViewHolder maps each enquiry's name, selection, assignee, status and latest follow-up onto
 * its row. For follow-ups, it asks the presenter whether one is due and how to format its time.
 * The enquiries list is shared state: setEnquiries and setAllSelected rewrite it or its selection
 * flags and refresh every row, while the holder's click handlers read it by adapter position and
 * report to the listener given to setListener. Selection is stored on each Enquiry, so it survives
 * scrolling and rebinding.
 */
package co.valmera.app.ui.tutor.enquiry.list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.enquiry.EnquiryFollowup;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.ui.base.BaseViewHolder;
import co.valmera.app.ui.tutor.enquiry.list.EnquiryPresenter;
import co.valmera.app.ui.tutor.enquiry.list.EnquiryView;

public class EnquiriesAdapter extends RecyclerView.Adapter<EnquiriesAdapter.EnquiriesViewHolder> {

    public Context context;
    /**
     * Backing list for counting and binding; setEnquiries clears and refills this same instance,
     * so the list passed to the constructor is changed in place.
     */
    public ArrayList<Enquiry> enquiries;
    /**
     * May be null; every call site checks for null first, so row events are ignored until
     * setListener is called.
     */
    public EnquiryActionListener listener;
    public EnquiryPresenter<EnquiryView> stateCallback;
    /**
     * Id of an enquiry to report through onEnquiryClicked2 when its row binds; a value of 0 or
     * less turns this off.
     */
    public int highlightedEnquiryId = 0;

    public EnquiriesAdapter(Context context, ArrayList<Enquiry> enquiries, EnquiryPresenter<EnquiryView> stateCallback) {
        this.context = context;
        this.enquiries = enquiries;
        this.stateCallback = stateCallback;
    }

    @Override
    public EnquiriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_enquiry_list, parent, false);
        return new EnquiriesViewHolder(context, view);
    }

    public void setListener(EnquiryActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(EnquiriesViewHolder holder, int position) {
        Enquiry enquiry = enquiries.get(position);
        holder.tv_name.setText(enquiry.getName());
        if (enquiry.isSelected()) {
            holder.ivSelected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_green));
        } else {
            holder.ivSelected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_white_gray_outline));
        }
        if (!TextUtils.isEmpty(enquiry.getAssignedLeadName())) {
            holder.tv_subject.setVisibility(View.VISIBLE);
            holder.tv_subject.setText(String.format(Locale.ENGLISH, "Assigned To %s", enquiry.getAssignedLeadName()));
        } else {
            holder.tv_subject.setVisibility(View.GONE);
        }
        // valueOfStatusValue may return null for an unrecognised status; then the status dot, its
        // label and v_enquiry_divider are all hidden.
        EnquiryStatus enquiryStatus = EnquiryStatus.valueOfStatusValue(enquiry.getStatus());
        if (enquiryStatus != null && !TextUtils.isEmpty(enquiryStatus.getName())) {
            holder.tv_enquiry_status.setText(enquiryStatus.getName());
            // The color code must be a form Color.parseColor accepts, such as #RRGGBB; otherwise
            // parseColor throws IllegalArgumentException and the bind fails.
            holder.civ_enquiry_status.setColorFilter(Color.parseColor(enquiryStatus.getColorCode()));
            holder.civ_enquiry_status.setVisibility(View.VISIBLE);
            holder.tv_enquiry_status.setVisibility(View.VISIBLE);
        } else {
            holder.civ_enquiry_status.setVisibility(View.GONE);
            holder.tv_enquiry_status.setVisibility(View.GONE);
            holder.v_enquiry_divider.setVisibility(View.GONE);
        }

        // Follow-up details appear only when the latest follow-up status equals "created"; any
        // other value, or null, hides the type, the update button and the time.
        if (enquiry.getRecentFollowUpStatus() != null && enquiry.getRecentFollowUpStatus().equals("created")) {
            holder.tv_followup_type.setVisibility(View.VISIBLE);
            holder.tv_followup_status_update.setVisibility(View.VISIBLE);
            holder.tv_date_time.setVisibility(View.VISIBLE);
            if (enquiry.getRecentFollowUpType() != null) {
                // A known follow-up type shows its display name; an unknown one falls back to the
                // raw value in upper case, so "call" would show as CALL.
                EnquiryFollowup followup = EnquiryFollowup.valueOfFollowupValue(enquiry.getRecentFollowUpType());
                holder.tv_followup_type.setVisibility(View.VISIBLE);
                if (followup != null) {
                    holder.tv_followup_type.setText(followup.getName());
                } else {
                    holder.tv_followup_type.setText(enquiry.getRecentFollowUpType().toUpperCase());
                }
            } else {
                holder.v_enquiry_divider.setVisibility(View.GONE);
                holder.tv_followup_type.setVisibility(View.GONE);
                holder.tv_followup_type.setText("");

            }

            // A due follow-up replaces the time with the update button, while a pending one shows
            // the formatted time. Both presenter calls receive the same format string, so parsing
            // and formatting agree.
            if (enquiry.getRecentFollowUpTime() != null) {
                if (stateCallback.isFollowupDue(enquiry.getRecentFollowUpTime(), context.getString(R.string.date_format_Z_gmt))) {
                    holder.tv_followup_status_update.setVisibility(View.VISIBLE);
                    holder.tv_date_time.setVisibility(View.GONE);
                } else {
                    holder.tv_followup_status_update.setVisibility(View.GONE);
                    holder.tv_date_time.setVisibility(View.VISIBLE);
                    holder.tv_date_time.setText(stateCallback.getFormattedFollowupTime(enquiry.getRecentFollowUpTime(), context.getString(R.string.date_format_Z_gmt)));
                }
            } else {
                holder.tv_followup_status_update.setVisibility(View.GONE);
                holder.tv_date_time.setVisibility(View.VISIBLE);
                holder.tv_date_time.setText("");
            }

        } else {
            holder.tv_followup_type.setVisibility(View.GONE);
            holder.tv_followup_status_update.setVisibility(View.GONE);
            holder.tv_date_time.setVisibility(View.GONE);
        }

        // Only the last row hides its divider and shows the footer; in a 5-item list that is
        // position 4.
        if (position == enquiries.size() - 1) {
            holder.view_divider.setVisibility(View.GONE);
            holder.common_layout_footer.setVisibility(View.VISIBLE);
        } else {
            holder.view_divider.setVisibility(View.VISIBLE);
            holder.common_layout_footer.setVisibility(View.GONE);
        }

        //check if this enquiry highlighted or not
        if (highlightedEnquiryId > 0 && highlightedEnquiryId == enquiry.getId()) {
            // This fires during binding, so the highlighted enquiry is reported again each time
            // its row is rebound, for example when it is scrolled back into view.
            if (listener != null) {
                listener.onEnquiryClicked2(enquiry);
            }
        }
    }

    public boolean areAllSelected() {
        // An empty list counts as not all selected.
        if (enquiries.size() == 0)
            return false;

        for (Enquiry enquiry : enquiries) {
            if (!enquiry.isSelected())
                return false;
        }

        return true;
    }

    public void setAllSelected(int signal) {
        // A signal of 1 selects every enquiry; any other value, such as 0, deselects them all.
        for (Enquiry enquiry : enquiries) {
            enquiry.setSelected(signal == 1 ? true : false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    public void setEnquiries(ArrayList<Enquiry> itemsList, int master, ArrayList<Enquiry> selectedItems, ArrayList<Enquiry> unselectedItems) {
        // itemsList must be a different list from enquiries, since clearing first would also empty
        // it before the loop reads it.
        enquiries.clear();
        // remap selection state; items in neither list follow the master flag
        for (Enquiry tag : itemsList) {
            // Membership by id in selectedItems wins over unselectedItems. For example, with
            // master 1, an id listed only in unselectedItems ends up unselected while every
            // unlisted id ends up selected.
            if (containsEnquiry(tag, selectedItems)) {
                tag.setSelected(true);
            } else if (containsEnquiry(tag, unselectedItems)) {
                tag.setSelected(false);
            } else {
                tag.setSelected(master == 1);
            }
            enquiries.add(tag);
        }
        notifyDataSetChanged();
    }

    public void performEnquiryClick(int enquiryId) {
        if (enquiries != null) {
            // Notifies the listener for every entry with this id, so duplicate ids fire more than
            // once and an unknown id does nothing.
            for (Enquiry enquiry : enquiries) {
                if (enquiry.getId() == enquiryId && listener!= null) {
                    listener.onEnquiryClicked2(enquiry);
                }
            }
        }
    }

    /**
     * Matches on getId alone, not on object identity, so a separate instance with the same id
     * counts. The scan is linear, so setEnquiries costs items times list length.
     */
    public final boolean containsEnquiry(Enquiry enquiry, ArrayList<Enquiry> list) {
        for (Enquiry item : list) {
            if (item.getId() == enquiry.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callbacks for row interactions; onViewBatchesClicked2 receives only the tapped enquiry's
     * batch data string, not the enquiry.
     */
    public interface EnquiryActionListener {
        void onViewBatchesClicked2(String batchData);

        void onEnquiryClicked2(Enquiry enquiry);

        void onFollowupStatusClicked(Enquiry enquiry);

        void onSelectionChanged(Enquiry data, boolean isSelectable);
    }

    /**
     * Non-static inner class so its click handlers can read the adapter's enquiries and listener
     * and call notifyItemChanged.
     */
    public class EnquiriesViewHolder extends BaseViewHolder {

        @BindView(R.id.tv_name)
        public TextView tv_name;

        @BindView(R.id.tv_enquiry_status)
        public TextView tv_enquiry_status;

        @BindView(R.id.civ_enquiry_status)
        public CircularImageView civ_enquiry_status;

        @BindView(R.id.tv_subject)
        public TextView tv_subject;

        @BindView(R.id.tv_followup_status_update)
        public TextView tv_followup_status_update;

        @BindView(R.id.tv_date_time)
        public TextView tv_date_time;

        @BindView(R.id.tv_followup_type)
        public TextView tv_followup_type;

        @BindView(R.id.view_divider)
        public View view_divider;

        @BindView(R.id.common_layout_footer)
        public View common_layout_footer;

        @BindView(R.id.tv_view_batches)
        public TextView tv_view_batches;

        @BindView(R.id.rl_selected)
        public RelativeLayout rl_selected;

        @BindView(R.id.iv_selected)
        public ImageView ivSelected;

        @BindView(R.id.v_enquiry_divider)
        public View v_enquiry_divider;

        public EnquiriesViewHolder(Context context, View itemView) {
            super(context, itemView);
            // Binds the annotated fields and OnClick methods to this row's views; this must happen
            // before onBindViewHolder reads any field.
            ButterKnife.bind(this,itemView);
        }

        @OnClick(R.id.ll_item)
        public void onEnquiryClicked() {
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the item is being
            // removed or an adapter update is pending; clicks in that state are dropped.
            int position = getAdapterPosition();
            if (listener != null && position != -1 && enquiries.get(position) != null) {
                listener.onEnquiryClicked2(enquiries.get(position));
            }
        }

        @OnClick(R.id.rl_selected)
        public void onSelectionClicked() {
            if (listener != null && getAdapterPosition() != -1 && enquiries.get(getAdapterPosition()) != null) {
                // Flips the model's selection first, then reports the new state, then rebinds only
                // this row so its selection drawable updates.
                enquiries.get(getAdapterPosition()).setSelected(!enquiries.get(getAdapterPosition()).isSelected());
                listener.onSelectionChanged(enquiries.get(getAdapterPosition()), enquiries.get(getAdapterPosition()).isSelected());
                notifyItemChanged(getAdapterPosition());
            }
        }

        @OnClick (R.id.tv_followup_status_update)
        public void onUpdateFollowupStatusClicked() {
            int position = getAdapterPosition();
            if (listener != null && position != -1 && enquiries.get(position) != null) {
                listener.onFollowupStatusClicked(enquiries.get(position));
            }
        }

        @OnClick(R.id.tv_view_batches)
        public void onViewBatchesClicked() {
            if (listener != null && getAdapterPosition() != -1 && enquiries.get(getAdapterPosition()) != null) {
                // The batch data is read from the enquiry at the current adapter position, so it
                // always reflects the row as it is now rather than when it was bound.
                listener.onViewBatchesClicked2(enquiries.get(getAdapterPosition()).getBatchData());
            }
        }
    }
}
