/*
 * Shows bottom sheet options, each a title with an optional subtitle, and reports a tap as that
 * option's deep link to the listener. The list and the listener are fixed at construction. The
 * adapter keeps the list it was given rather than a copy, so it reflects that list's current
 * contents.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.chatV2.BottomSheetOption;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.gca.R;

/** The new-chat sheet's entries (new chat, group, broadcast): a tap hands on the entry's deep link. */
public class BottomSheetOptionsAdapter extends RecyclerView.Adapter<BottomSheetOptionsAdapter.OptionViewHolder> {

    public interface OptionClickListener {
        void onOptionClicked(DeeplinkModel deepLink);
    }

    /**
     * Changes the caller makes to this list appear only after the caller notifies the adapter.
     */
    private final ArrayList<BottomSheetOption> options;
    private final OptionClickListener listener;

    public BottomSheetOptionsAdapter(ArrayList<BottomSheetOption> options, OptionClickListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet_option, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        BottomSheetOption option = options.get(position);
        holder.tvTitle.setText(option.getTitle());
        holder.tvSubTitle.setText(option.getSubTitle());
        // Only a null subtitle hides the line; an empty subtitle keeps the line and its space.
        holder.tvSubTitle.setVisibility(option.getSubTitle() == null ? View.GONE : View.VISIBLE);
        // The option is captured at bind time, so a tap reports the deep link of the row as it was
        // bound.
        holder.itemView.setOnClickListener(v -> listener.onOptionClicked(option.getDeeplink()));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvSubTitle;

        OptionViewHolder(View itemView) {
            super(itemView);
            // Nothing checks that these views exist, so the item layout must contain both ids.
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
        }
    }
}
