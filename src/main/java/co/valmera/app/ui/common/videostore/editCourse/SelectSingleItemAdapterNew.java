/*
 * Lists Selectable items for a single choice, keeping the chosen row by its item id. Rows use a
 * topic layout with a preview link in topic mode, and a plain layout otherwise. items is what the
 * list shows, and filteredItems keeps the list the filter searches. The filter replaces items with
 * its matches and reports empty or not to emptyStateListener. A row tap stores the id, tells
 * itemSelectedListener, and rebinds every row so the indicators update.
 */
package co.valmera.app.ui.common.videostore.editCourse;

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

import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

import java.util.ArrayList;

import co.valmera.app.ui.base.BaseViewHolder;
import co.valmera.app.utils.DateUtils2;

public class SelectSingleItemAdapterNew extends RecyclerView.Adapter<SelectSingleItemAdapterNew.SelectItemViewHolder> implements Filterable {
    public Context context;
    /**
     * Selection is kept by id rather than position, so it still marks the right row after
     * filtering moves rows around.
     */
    public String selectedItemId;
    public ArrayList<Selectable> items;
    /**
     * Left pointing at the constructor's list when items is replaced by filter results. Every
     * query therefore searches the complete list, not the previous result.
     */
    public ArrayList<Selectable> filteredItems;
    public boolean isTopicMode;
    public ItemSelectedListener itemSelectedListener;
    public TopicPreviewListener topicPreviewListener;
    public EmptyStateListener emptyStateListener;


    /**
     * items and filteredItems start as the same list object. A null isTopicMode would throw when
     * it is unboxed.
     */
    public SelectSingleItemAdapterNew(Context context, ArrayList<? extends Selectable> items, Boolean isTopicMode, ItemSelectedListener itemSelectedListener) {
        this.context = context;
        this.items = (ArrayList<Selectable>) items;
        this.filteredItems = (ArrayList<Selectable>) items;
        this.isTopicMode = isTopicMode;
        this.itemSelectedListener = itemSelectedListener;
    }

    @Override
    public int getItemCount() {
        // Counts items, so after filtering this is the number of matches.
        return items.size();
    }

    @Override
    public SelectItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (isTopicMode) {
            view = LayoutInflater.from(context).inflate(R.layout.item_select_single_topic, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_select_single_new, parent, false);
        }

        return new SelectItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectItemViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getItemName());
        // For example, with selectedItemId "7", only the row whose getItemId() is "7" gets the
        // filled green circle.
        if (selectedItemId != null && selectedItemId.equals(items.get(position).getItemId())) {
            holder.rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_green));

            // These views are optional in the row layout, so a null check comes before any use.
            if (holder.tv_assign_flag != null && holder.linearLayout != null) {
                // Topic mode assumes every item is a Topic. The flag appears only when the item is
                // assigned (value 1) and has a non-empty createdAt, which is reformatted from
                // valmera_date_format to date_format_date_month_yy.
                if (isTopicMode && ((Topic) items.get(position)).getIsAssigned() == 1 && !TextUtils.isEmpty(((Topic) items.get(position)).getCreatedAt())) {
                    String text = "This test has been assigned before on " + DateUtils2.convertDateFormat(((Topic) items.get(position)).getCreatedAt(), context.getString(R.string.valmera_date_format), context.getString(R.string.date_format_date_month_yy));
                    holder.tv_assign_flag.setText(text);
                    holder.linearLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.linearLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Hiding the flag on unselected rows stops a recycled holder from keeping the flag of
            // the row it showed before.
            if (holder.linearLayout != null) {
                holder.linearLayout.setVisibility(View.GONE);
            }
            holder.rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_white_gray_outline));
        }

        // In topic mode the preview link stays visible, coloured as a link when a URL exists and
        // as secondary text when none does. A tap without a URL shows a toast.
        if (isTopicMode) {
            holder.tv_preview.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(((Topic) items.get(position)).getPreviewUrl())) {
                holder.tv_preview.setTextColor(ContextCompat.getColor(context, R.color.link));

            } else {
                holder.tv_preview.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));

            }
        } else {
            holder.tv_preview.setVisibility(View.GONE);
        }
    }


    /**
     * An inner class, so it can read and set the adapter's context, items, selectedItemId and
     * listeners.
     */
    public class SelectItemViewHolder extends BaseViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_assign_flag)
        public TextView tv_assign_flag;
        @BindView(R.id.tv_name)
        public TextView tv_name;

        @BindView(R.id.rl_selected)
        public RelativeLayout rl_selected;

        @BindView(R.id.tv_preview)
        public TextView tv_preview;

        @BindView(R.id.ll_assignFlag)
        public LinearLayout linearLayout;

        public SelectItemViewHolder(View itemView) {
            super(context, itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            // Hidden here as well as in onBindViewHolder, so plain rows never show the preview
            // link.
            if (!isTopicMode) {
                tv_preview.setVisibility(View.GONE);
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v) {

            // -1 is RecyclerView's "no position", returned when the holder is no longer bound to a
            // row, for example while it is being removed. Such a tap is ignored.
            int pos = getAdapterPosition();
            if (pos != -1) {
                // Paints this row at once; the full rebind below then repaints the old selection
                // with the outline.
                rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_green));
                selectedItemId = items.get(pos).getItemId();
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(selectedItemId);
                }

                if (linearLayout != null && tv_assign_flag != null) {
                    if (selectedItemId != null && (selectedItemId.equals(items.get(pos).getItemId()))) {

                        // This path formats the date with date_format_date_month_year. The rebind
                        // below then rewrites the text with onBindViewHolder's format.
                        if (isTopicMode && ((Topic) items.get(pos)).getIsAssigned() == 1 && !TextUtils.isEmpty(((Topic) items.get(pos)).getCreatedAt())) {
                            String text = "This test has been assigned before on " + DateUtils2.convertDateFormat(((Topic) items.get(pos)).getCreatedAt(), context.getString(R.string.valmera_date_format), context.getString(R.string.date_format_date_month_year));
                            tv_assign_flag.setText(text);
                            linearLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        linearLayout.setVisibility(View.GONE);
                    }
                }

                // Rebinds every row, because the previously selected row's position is not
                // tracked.
                notifyDataSetChanged();
            }
        }

        /**
         * Ignored when no topicPreviewListener is set or the holder has no position. Only topic
         * rows show this view, which is why the Topic cast holds.
         */
        @OnClick(R.id.tv_preview)
        public void onPreviewClicked() {
            if (topicPreviewListener != null) {
                if (getAdapterPosition() != -1) {
                    Topic topic = (Topic) items.get(getAdapterPosition());
                    if (!TextUtils.isEmpty(topic.getPreviewUrl())) {
                        topicPreviewListener.onTopicPreview(topic);
                    } else {
                        showToast("Test preview not available !!");
                    }
                }
            }
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. performFiltering runs on a worker thread and
        // publishResults on the main thread.
        final Filter filter = new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<Selectable> filtered = new ArrayList<>();

                // Falls back to items if the search source was cleared.
                if (filteredItems == null) {
                    filteredItems = items;
                }

                // A null query leaves results.values null, and publishResults then changes
                // nothing.
                if (charSequence != null) {
                    if (filteredItems != null && filteredItems.size() > 0) {
                        // For example, with A, B and C, a query matching only A turns items into
                        // [A]. A later query still scans all three through filteredItems.
                        for (Selectable item : filteredItems) {
                            // Matching is delegated to DateUtils2.matchesQuery on each item's
                            // name.
                            if (DateUtils2.matchesQuery(item.getItemName(), String.valueOf(charSequence))) {
                                filtered.add(item);
                            }
                        }
                    }

                    results.values = filtered;
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (filterResults.values != null) {
                    // Replacing items changes getItemCount and every position, which is why
                    // selection is kept by id.
                    items = (ArrayList<Selectable>) filterResults.values;
                    if (emptyStateListener != null) {
                        // An empty result calls onEmpty, and any other result calls onNotEmpty.
                        // Nothing is reported when no listener is set.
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
        return filter;
    }

    public interface ItemSelectedListener {
        void onItemSelected(String selectedItemId);
    }

    public interface TopicPreviewListener {
        void onTopicPreview(Topic topic);
    }

    /**
     * Lets the host switch its "no items" view from the outcome of each filter pass.
     */
    public interface EmptyStateListener {
        void onEmpty();

        void onNotEmpty();
    }
}
