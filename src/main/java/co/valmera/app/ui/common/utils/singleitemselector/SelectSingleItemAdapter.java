/*
 * Drives the RecyclerView of a single-choice list. Each row shows an item's name and a filled or
 * outlined circle, depending on whether the item's id equals the stored selectedId. Two lists are
 * kept: filteredItems holds the full set, and items holds the rows currently shown, which the
 * search filter replaces with matches and resetItems restores. A row click sets selectedId, tells
 * the SelectionListener and redraws every row, so only one circle stays filled. Topic mode and
 * fee-structure mode cast items to Topic or FeeStructure and show extra row details, and topicMode
 * must be set before any rows are created.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import co.valmera.app.ui.base.BaseViewHolder;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;

public class SelectSingleItemAdapter extends RecyclerView.Adapter<SelectSingleItemAdapter.SelectItemViewHolder> implements Filterable {
    public Context context;
    public ArrayList<Selectable> items;
    public ArrayList<Selectable> filteredItems;
    /**
     * Only the id is stored, so the selection survives filtering and list replacement as long as
     * an item with that id is present.
     */
    public String selectedId;
    public boolean topicMode;
    public boolean feeStructureMode;
    public SelectionListener selectionListener;
    public PreviewListener previewListener;
    public EmptyStateListener emptyStateListener;

    /**
     * Both constructors start with items and filteredItems referring to the same list object,
     * until a filter result replaces items.
     */
    public SelectSingleItemAdapter(Context context, ArrayList<Selectable> items, boolean topicMode) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
    }

    public SelectSingleItemAdapter(Context context, ArrayList<Selectable> items, boolean topicMode, EmptyStateListener emptyStateListener) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        this.emptyStateListener = emptyStateListener;
    }

    /**
     * item must be non-null. All rows are redrawn so the new circle fills and any earlier one
     * clears.
     */
    public void setSelectedItem(Selectable item) {
        selectedId = item.getItemId();
        notifyDataSetChanged();
    }

    /**
     * Searches the full list rather than the shown rows, so a selection hidden by the current
     * search is still returned. Returns null when nothing is selected or no item has the stored
     * id.
     */
    public Selectable getSelectedItem() {
        Selectable selected = null;
        for (Selectable selectable : filteredItems) {
            if (selectable.getItemId().equals(selectedId)) {
                selected = selectable;
                break;
            }
        }
        return selected;
    }

    public void clearSelection() {
        selectedId = null;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setPreviewListener(PreviewListener previewListener) {
        this.previewListener = previewListener;
    }

    public void setFeeStructureMode(boolean bool) {
        feeStructureMode = bool;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final List<Selectable> selectableList = new ArrayList<>();
                // Falls back to items so the loop has a list to read.
                if (filteredItems == null) {
                    filteredItems = items;
                }
                // A null query leaves results.values null, which publishResults treats as no
                // change, so the shown rows stay as they were.
                if (constraint != null) {
                    // Always filter from the full list, not the currently shown one
                    if (filteredItems != null && filteredItems.size() > 0) {
                        for (Selectable itemValue : filteredItems) {
                            // Matching on the item name is done by DateUtils2.matchesQuery. An
                            // empty match list is still published, and that empties the rows.
                            if (DateUtils2.matchesQuery(itemValue.getItemName(), String.valueOf(constraint))) {
                                selectableList.add(itemValue);
                            }
                        }
                    }
                    results.values = selectableList;
                }
                return results;

            }

            @Override
            public void publishResults(CharSequence contraint, FilterResults results) {
                if (results.values != null) {
                    // The matches become the shown rows, while filteredItems keeps the full set
                    // for the next query.
                    items = (ArrayList<Selectable>) results.values;
                    // Lets the screen switch to an empty-state view. For example, a query with
                    // zero matches calls onEmpty, and a later one with three matches calls
                    // onNotEmpty.
                    if (emptyStateListener != null) {
                        if (items.size() < 1) {
                            emptyStateListener.onEmpty();
                        } else {
                            emptyStateListener.onNotEmpty();
                        }
                    }
                    notifyDataSetChanged();
                }

            }
        };
    }

    /**
     * Shows the full list again, making items and filteredItems the same object once more.
     */
    public void resetItems() {
        items = filteredItems;
        notifyDataSetChanged();
    }

    @Override
    public SelectItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout depends on topicMode at the moment each row is created.
        View view = topicMode ? LayoutInflater.from(context).inflate(R.layout.item_select_single_topic, parent, false) : LayoutInflater.from(context).inflate(R.layout.item_select_single, parent, false);
        return new SelectItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectItemViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getItemName());

        // Rows are recycled, so the circle is redrawn from selectedId on every bind. A reused row
        // that showed the green circle is reset to the outline here.
        if (selectedId != null && selectedId.equals(items.get(position).getItemId())) {
            holder.rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_green));
            // The assign-flag views are optional in the row layouts, so this block runs only where
            // both exist.
            if (holder.tv_assign_flag != null && holder.linearLayout != null) {
                // In topic mode, a selected topic with an assigned flag of 1 and a creation date
                // gets a note with that date, converted from the app's stored format to a display
                // format.
                if (topicMode && ((Topic) items.get(position)).getIsAssigned() == 1 && !TextUtils.isEmpty(((Topic) items.get(position)).getCreatedAt())) {
                    String str = "This test has been assigned before on " + DateUtils2.convertDateFormat(((Topic) items.get(position)).getCreatedAt(), context.getString(R.string.valmera_date_format), context.getString(R.string.date_format_date_month_yy));
                    holder.tv_assign_flag.setText(str);
                    holder.linearLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.linearLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (holder.linearLayout != null) {
                holder.linearLayout.setVisibility(View.GONE);
            }
            holder.rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_white_gray_outline));
        }

        // This mode casts every item to FeeStructure. For an amount of 5000 and three instalments,
        // the text is the rupee symbol string followed by "5000/- in 3 instalment".
        if (feeStructureMode) {
            FeeStructure structure = (FeeStructure) items.get(position);
            holder.structureAmountView.setText(String.format(Locale.getDefault(), "%s %s/- in %d instalment",
                    holder.itemView.getContext().getString(R.string.rupee_symbol),
                    structure.getAmount(),
                    structure.getInstalments().size()));
            holder.feeDescriptionLayout.setVisibility(View.VISIBLE);
            if (structure.getEzEMIAllowed() == Analytics.YesNo.YES.getValue()) {
                holder.ezCreditLayout.setVisibility(View.VISIBLE);
            } else {
                holder.ezCreditLayout.setVisibility(View.GONE);
            }
        } else if (!topicMode) {
            holder.feeDescriptionLayout.setVisibility(View.GONE);
            holder.ezCreditLayout.setVisibility(View.GONE);
        }

        if (topicMode) {
            holder.tv_preview.setVisibility(View.VISIBLE);
            // The preview text uses the link colour only when the topic has a preview URL, which
            // matches onPreviewClicked showing a toast otherwise.
            if (!TextUtils.isEmpty(((Topic) items.get(position)).getPreviewUrl())) {
                holder.tv_preview.setTextColor(ContextCompat.getColor(context, R.color.link));
            } else {
                holder.tv_preview.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
            }
        } else {
            holder.tv_preview.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setTopicMode(boolean mode) {
        this.topicMode = mode;
    }

    /**
     * Copies into the existing lists instead of replacing them. When items and filteredItems are
     * the same object, clearing filteredItems empties the freshly filled list and the second
     * addAll refills it, leaving one copy of the new items.
     */
    public void replaceItems(ArrayList<? extends Selectable> selectableList) {
        items.clear();
        items.addAll(selectableList);
        if (filteredItems != null) {
            filteredItems.clear();
            filteredItems.addAll(selectableList);
        }
        notifyDataSetChanged();
    }

    public class SelectItemViewHolder extends BaseViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_name)
        public TextView tv_name;

        @BindView(R.id.rl_selected)
        public RelativeLayout rl_selected;

        @BindView(R.id.tv_preview)
        public TextView tv_preview;

        @BindView(R.id.tv_assign_flag)
        public TextView tv_assign_flag;

        @BindView(R.id.ll_assignFlag)
        public LinearLayout linearLayout;

        public TextView structureAmountView;
        public LinearLayout feeDescriptionLayout;
        public LinearLayout ezCreditLayout;

        /**
         * topicMode is read once when the holder is built, so changing the mode later does not
         * update holders that already exist.
         */
        public SelectItemViewHolder(final View itemView) {
            super(context, itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);

            if (!topicMode) {
                tv_preview.setVisibility(View.GONE);
            }

            // The fee views are looked up only for the non-topic layout and stay null in topic
            // mode.
            if (!topicMode) {
                structureAmountView = itemView.findViewById(R.id.tvStructureAmountAndEmi);
                feeDescriptionLayout = itemView.findViewById(R.id.llFeeStructureDescription);
                ezCreditLayout = itemView.findViewById(R.id.llEzCreditAvailable);
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View view) {
            // NO_POSITION occurs when the row is being removed or the data changed before the next
            // layout, so such clicks are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The circle fills right away as feedback. The notifyDataSetChanged at the end
                // then rebinds every row from selectedId, which clears the previously selected
                // row.
                rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_green));
                selectedId = items.get(position).getItemId();
                if (selectionListener != null) {
                    // The listener receives only the id, not the item itself.
                    selectionListener.onSelected(selectedId);
                }
                if (linearLayout != null && tv_assign_flag != null) {
                    if (selectedId != null && selectedId.equals(items.get(position).getItemId())) {
                        if (topicMode && ((Topic) items.get(position)).getIsAssigned() == 1 && !TextUtils.isEmpty(((Topic) items.get(position)).getCreatedAt())) {
                            String str = "This test has been assigned before on " + DateUtils2.convertDateFormat(((Topic) items.get(position)).getCreatedAt(), context.getString(R.string.valmera_date_format), context.getString(R.string.date_format_date_month_year));
                            tv_assign_flag.setText(str);
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        linearLayout.setVisibility(View.GONE);
                    }
                }
                notifyDataSetChanged();
            }

        }

        @OnClick(R.id.tv_preview)
        public void onPreviewClicked() {
            // Casts the item to Topic, so this relies on topic mode; outside it the preview view
            // is hidden.
            if (previewListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                Topic topic = (Topic) items.get(getAdapterPosition());
                if (!TextUtils.isEmpty(topic.getPreviewUrl())) {
                    previewListener.onPreview(topic);
                } else {
                    showToast("Test preview not available !!");
                }
            }
        }

    }

    /**
     * Implemented by the screen to react to a row tap with the chosen item's id.
     */
    public interface SelectionListener {
        void onSelected(String id);
    }

    /**
     * Called when a topic's preview is tapped and that topic has a preview URL.
     */
    public interface PreviewListener {
        void onPreview(Topic topic);
    }

    /**
     * Told after each published filter result whether any rows remain, but only when the listener
     * was passed to the constructor.
     */
    public interface EmptyStateListener {

        void onEmpty();

        void onNotEmpty();
    }

}
