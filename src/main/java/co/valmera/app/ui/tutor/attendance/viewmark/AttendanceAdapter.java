/*
 * Shows a tutor's list of students with their attendance status, rating and feedback marker in a
 * RecyclerView, and lets the list be narrowed by name. items is the list being displayed and
 * edited, while originalItems is the full list that filtering searches and that updateItems
 * refreshes. Each row's radio buttons flip the present flag of the AttendanceItem in items
 * directly, and a tap elsewhere on the row goes to the OnItemClickListener. A mark-all mode, set
 * through setMarkAllPending, makes binding apply one shared status to every row until any single
 * row is toggled.
 */
package co.valmera.app.ui.tutor.attendance.viewmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.attendance.AttendanceItem;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import co.valmera.app.ui.base.BaseViewHolder;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.Analytics.YesNo;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> implements Filterable {

    /**
     * Rows currently shown; filtering replaces this reference with a new list, and the radio
     * toggles write into its items.
     */
    public ArrayList<AttendanceItem> items;
    /**
     * Unfiltered list; null until updateItems or the first filter run sets it.
     */
    public ArrayList<AttendanceItem> originalItems;
    public Context context;
    public OnItemClickListener listener;
    /**
     * Read only when a holder is created, so changing it later leaves rows that already exist as
     * they were.
     */
    public boolean isEditable;
    /**
     * When true, onBindViewHolder ignores each item's own status and applies the shared mark-all
     * value; any radio-button tap resets it to false.
     */
    public boolean markAllPending;

    /**
     * The given list is held, not copied, and originalItems stays null until updateItems or
     * filtering sets it.
     */
    public AttendanceAdapter(Context context,ArrayList<AttendanceItem> items,boolean isEditable,OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.isEditable = isEditable;
    }

    public ArrayList<AttendanceItem> getOriginalItems() {
        return originalItems;
    }

    /**
     * Refills items in place and fills originalItems with the same elements, creating that list on
     * the first call, then redraws every row.
     */
    public void updateItems(ArrayList<AttendanceItem> items) {
        this.items.clear();
        this.items.addAll(items);
        if(originalItems != null) {
            this.originalItems.clear();
            this.originalItems.addAll(items);
        } else {
            this.originalItems = new ArrayList<>();
            this.originalItems.addAll(items);
        }
        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {

        // A new Filter is built on each call; it keeps no state of its own and reads and writes
        // only the adapter's fields.
        Filter filter = new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                List<AttendanceItem> filteredList = new ArrayList<>();

                // With no full list yet, the displayed list becomes the search source, and both
                // fields then point at one list object.
                if (originalItems == null)
                    originalItems = items;

                // A null constraint leaves results.values null, which publishResults treats as no
                // change; a non-null constraint always yields a list, empty when no name matches.
                if (constraint != null) {

                    if (originalItems != null && originalItems.size() > 0) {

                        for (AttendanceItem rosterListObj : originalItems) {
                            // An entry is kept when DateUtils2.matches returns true for its name
                            // and the query text; kept entries stay in their original order.
                            if (DateUtils2.matches(rosterListObj.getName(), String.valueOf(constraint))) {
                                filteredList.add(rosterListObj);

                            }

                        }

                    }

                    results.values = filteredList;
                }

                return results;

            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {

                // items is swapped for the new filtered list rather than emptied and refilled, so
                // originalItems keeps the full set and the next filter starts from it again.
                if (results.values != null) {
                    items = (ArrayList) results.values;
                    notifyDataSetChanged();
                }

            }

        };
        return filter;

    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attendance, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendanceViewHolder holder, int position) {
        // A null rating shows "Not updated" and hides the feedback icon; otherwise a rating of 4,
        // for example, reads "(4 / 5)" and the icon shows only when feedback is non-null.
        AttendanceItem item = items.get(position);
        holder.tv_student_name.setText(item.getName());
        ImageLoader.loadImage(holder.iv_student_image, item.getImageUrl(), item.getName());
        if(item.getRating() == null) {
            holder.tv_rating.setText("Not updated");
            holder.iv_feedback.setVisibility(View.GONE);
        } else {
            holder.tv_rating.setText(String.format(Locale.ENGLISH, "(%d / 5)", item.getRating()));
            if(item.getFeedback() == null){
                holder.iv_feedback.setVisibility(View.GONE);
            } else  {
                holder.iv_feedback.setVisibility(View.VISIBLE);
            }
        }
        // while a mark-all is pending, the shared status overrides each item's own
        if(markAllPending) {

            // The shared status is also written into the item, so it remains after markAllPending
            // is cleared and the row rebinds from its own value.
            if(Analytics.markAllAttendance.getValue() == Analytics.YesNo.YES.getValue()) {
                holder.radio_group_attendance.setBackground(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_present_green_r17,context));
                items.get(position).setIsPresent(YesNo.YES.getValue());
                holder.radio_button_present.setChecked(true);
            } else {
                holder.radio_group_attendance.setBackground(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_white_outline_gray_r17,context));
                items.get(position).setIsPresent(YesNo.NO.getValue());
                holder.radio_button_absent.setChecked(true);
            }
        } else {
            // Writing the value back turns any status other than YES into NO; for example, an
            // unset status is stored as NO and shown as absent.
            if(item.getIsPresent() == YesNo.YES.getValue()) {
                holder.radio_group_attendance.setBackground(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_present_green_r17,context));
                items.get(position).setIsPresent(YesNo.YES.getValue());
                holder.radio_button_present.setChecked(true);
            } else {
                holder.radio_group_attendance.setBackground(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_white_outline_gray_r17,context));
                items.get(position).setIsPresent(YesNo.NO.getValue());
                holder.radio_button_absent.setChecked(true);
            }
        }
    }

    /**
     * Does not redraw anything; the flag takes effect only as rows are next bound.
     */
    public void setMarkAllPending(boolean markAllPending) {
        this.markAllPending = markAllPending;
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, which may be filtered.
        return items.size();
    }

    /**
     * Finds the student by id and replaces the first match in each list; filtering can leave items
     * and originalItems as separate lists, so both are searched. No row is redrawn here.
     */
    public void updateItem(AttendanceItem item) {
        for(int i=0;i<items.size();i++) {
            if(item.getStudentId() == (items.get(i).getStudentId())){
                items.set(i,item);
                break;
            }
        }

        for(int i=0;i<originalItems.size();i++) {
            if(item.getStudentId() == (originalItems.get(i).getStudentId())){
                originalItems.set(i,item);
                break;
            }
        }
    }

    /**
     * As an inner class, the holder reads the adapter's items, context, isEditable and
     * markAllPending.
     */
    public class AttendanceViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_student_image)
        public CircularImageView iv_student_image;
        @BindView(R.id.tv_student_name)
        public TextView tv_student_name;
        @BindView(R.id.radio_group_attendance)
        public RadioGroup radio_group_attendance;
        @BindView(R.id.radio_button_absent)
        public RadioButton radio_button_absent;
        @BindView(R.id.radio_button_present)
        public RadioButton radio_button_present;
        @BindView(R.id.tv_rating)
        public TextView tv_rating;
        @BindView(R.id.iv_feedback)
        public ImageView iv_feedback;

        public AttendanceViewHolder(View itemView) {
            super(context, itemView);
            ButterKnife.bind(this, itemView);

            // Clickability is fixed at creation from isEditable; when it is false, the buttons
            // ignore taps.
            radio_button_present.setClickable(isEditable);
            radio_button_absent.setClickable(isEditable);

            // Either radio button flips the stored status rather than setting its own value:
            // tapping present on a row already stored as YES stores NO and checks absent.
            radio_button_present.setOnClickListener(v -> {
                // NO_POSITION means the holder has no current adapter position, so the tap is
                // ignored instead of indexing items.
                if(getAdapterPosition() != RecyclerView.NO_POSITION) {
                    AttendanceItem item = items.get(getAdapterPosition());
                    // Any manual toggle ends mark-all mode, so later binds use each item's own
                    // status.
                    markAllPending = false;

                    if(item.getIsPresent() == YesNo.YES.getValue()) {
                        radio_group_attendance.setBackground(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_white_outline_gray_r17,context));
                        items.get(getAdapterPosition()).setIsPresent(YesNo.NO.getValue());
                        radio_button_absent.setChecked(true);
                    } else {
                        radio_group_attendance.setBackground(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_present_green_r17,context));
                        items.get(getAdapterPosition()).setIsPresent(YesNo.YES.getValue());
                        radio_button_present.setChecked(true);
                    }
                }
            });

            // Same flip as the present button, so tapping absent on a row stored as NO marks it
            // present.
            radio_button_absent.setOnClickListener(v -> {
                if(getAdapterPosition() != RecyclerView.NO_POSITION) {
                    AttendanceItem item = items.get(getAdapterPosition());
                    markAllPending = false;

                    if(item.getIsPresent() == YesNo.YES.getValue()) {
                        radio_group_attendance.setBackground(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_white_outline_gray_r17,context));
                        items.get(getAdapterPosition()).setIsPresent(YesNo.NO.getValue());
                        radio_button_absent.setChecked(true);
                    } else {
                        radio_group_attendance.setBackground(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_present_green_r17,context));
                        items.get(getAdapterPosition()).setIsPresent(YesNo.YES.getValue());
                        radio_button_present.setChecked(true);
                    }
                }
            });

            // Taps outside the radio buttons pass the item at this row's position in the displayed
            // list to the listener.
            itemView.setOnClickListener(v -> {
                if(getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(items.get(getAdapterPosition()));
            });
        }
    }

    /**
     * The callback receives the same AttendanceItem object that items holds, not a copy.
     */
    public interface OnItemClickListener {
        void onItemClick(AttendanceItem item);
    }
}
