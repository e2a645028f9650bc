/*
 * Shows a filter section's Selectable options as rows, with a filled or outlined circle for the
 * selected state, and handles taps on them. A tap toggles the option, or for date ranges selects
 * it alone. The change is then reported to the FilterListener or the filter activity, and every
 * row is redrawn. collapsed trims the row count without touching the stored list.
 */
package co.valmera.app.ui.tutor.enquiry.list.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.enquiry.EnquiryDate;
import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

/**
 * The options of one filter section, each toggled on tap. The type is the section's code: 18 (dates)
 * picks one option and applies its range on the filter screen; 22 (class & subject) and 23
 * (assignees) report to their own counters, the others to the overall one. Collapsed, it shows 5.
 */
public class EnquiryFilterAdapter extends RecyclerView.Adapter<EnquiryFilterAdapter.ViewHolder> {
    /**
     * Rows shown while collapsed; a section with fewer options shows them all.
     */
    private static final int COLLAPSED_COUNT = 5;

    private final Context context;
    /**
     * A separate list that holds the same option objects. Toggling selection changes the caller's
     * objects, while setItems leaves the caller's list itself unchanged.
     */
    private final ArrayList<Selectable> items = new ArrayList<>();
    private final int type;
    private final FilterListener listener;
    private boolean collapsed;

    public EnquiryFilterAdapter(Context context, ArrayList<? extends Selectable> items, int type, FilterListener listener) {
        this.context = context;
        this.items.addAll(items);
        this.type = type;
        this.listener = listener;
    }

    public ArrayList<Selectable> getItemList() {
        return items;
    }

    public void setItems(ArrayList<? extends Selectable> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        notifyDataSetChanged();
    }

    /**
     * Clears every option, including hidden ones, without calling the listener.
     */
    public void clearSelection() {
        for (Selectable item : items) item.setIsSelected(false);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 8 options show 5 rows when collapsed, while 3 options show 3 either way.
        // Positions always index from the start of items.
        return collapsed ? Math.min(COLLAPSED_COUNT, items.size()) : items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_enquiry_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Selectable item = items.get(position);
        holder.tv_name.setText(item.getItemName());
        holder.iv_selected.setBackground(ContextCompat.getDrawable(context, item.isSelected()
                ? R.drawable.shape_circle_filled_green : R.drawable.shape_circle_filled_white_gray_outline));
    }

    public final void onItemClicked(Selectable item) {
        // Type 18 is single choice: every option but the tapped one is cleared. The context must
        // then be an EnquiryFilterActivity and the item an EnquiryDate, or the casts throw.
        if (type == 18) {
            for (Selectable other : items) other.setIsSelected(other == item);
            ((EnquiryFilterActivity) context).applyDateFilter((EnquiryDate) item);
        } else {
            // Other types flip the tapped option and pass its new state and name to the listener.
            item.setIsSelected(!item.isSelected());
            if (type == 22) listener.onSubjectSelected(item.isSelected(), item.getItemName());
            else if (type == 23) listener.onItemSelected(item.isSelected(), type, item.getItemName());
            else listener.onOptionSelected(item.isSelected(), item.getItemName());
        }
        // All rows are redrawn because a single-choice tap can clear other rows.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tv_name;
        public final ImageView iv_selected;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_selected = itemView.findViewById(R.id.iv_selected);
            itemView.setOnClickListener(v -> {
                // getAdapterPosition gives NO_POSITION while the adapter is updating; taps at that
                // moment are ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) onItemClicked(items.get(getAdapterPosition()));
            });
        }
    }

    /**
     * localName is the option's getItemName. onItemSelected also receives the section type, which
     * this adapter always sends as 23.
     */
    public interface FilterListener {
        void onOptionSelected(boolean isSelected, String localName);

        void onSubjectSelected(boolean isSelected, String localName);

        void onItemSelected(boolean isSelected, int status, String localName);
    }
}
