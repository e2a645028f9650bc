/*
 * Shows a list of Selectable items as name capsules in a RecyclerView, each with an optional
 * remove icon. The adapter holds its own copy of the items, and replaceItems swaps in new
 * contents. A click on a row's remove icon deletes that item from the copy, reports it to the
 * optional OnItemRemovedListener and refreshes every row.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

import java.util.ArrayList;

import co.valmera.app.ui.base.BaseViewHolder;

public class SelectedItemsAdapter extends RecyclerView.Adapter<SelectedItemsAdapter.SelectedItemsViewHolder> {

    public Context context;
    public ArrayList<Selectable> items;
    public boolean canRemove;

    public OnItemRemovedListener listener;

    public SelectedItemsAdapter(Context c, ArrayList<? extends Selectable> items, boolean canRemove) {
        this.context = c;
        // Because the list is copied, later changes to the caller's list are not seen until they
        // are passed in through replaceItems.
        this.items = new ArrayList<>(items);
        this.canRemove = canRemove;
    }

    public void setListener(OnItemRemovedListener l) {
        this.listener = l;
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(Selectable item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The argument's elements are copied into the adapter's own list rather than the argument
     * being kept, and every row is redrawn.
     */
    public void replaceItems(ArrayList<Selectable> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public SelectedItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedItemsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_capsule_click_to_remove, parent, false));

    }

    @Override
    public void onBindViewHolder(SelectedItemsViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getItemName());

        // When removal is allowed, the icon is hidden while only one item remains, so the list
        // can't be emptied through the UI: with 3 items every row shows the icon, and with 1 item
        // the remaining row shows none.
        if (canRemove) {
            if (items.size() == 1) {
                holder.iv_remove.setVisibility(View.GONE);
            }
            else {
                holder.iv_remove.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.iv_remove.setVisibility(View.GONE);
        }
    }

    /**
     * The holder is an inner (non-static) class, so it reads the adapter's context, items and
     * listener directly.
     */
    public class SelectedItemsViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_remove)
        public ImageView iv_remove;

        @BindView(R.id.tv_name)
        public TextView tv_name;

        public SelectedItemsViewHolder(View itemView) {
            super(context, itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.iv_remove)
        public void onRemoveItemClicked() {
            int position = getAdapterPosition();
            // getAdapterPosition returns -1 when the row no longer maps to an adapter position,
            // for example while an update is pending; a click at that moment is ignored.
            if (position != -1) {
                Selectable removed = items.remove(position);
                if (listener != null) {
                    listener.onItemRemoved(removed);
                }
                // A full refresh, rather than a single-row removal, makes the remaining rows
                // rebind, so going from 2 items to 1 hides the last row's remove icon.
                notifyDataSetChanged();
            }
        }


    }
}
