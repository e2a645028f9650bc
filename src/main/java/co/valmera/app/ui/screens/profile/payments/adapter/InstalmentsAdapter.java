/*
 * Renders a fee record's instalments from a list the caller fills through getItems, and marks the
 * row at the position fixed when the adapter was built. Each row's amount is recomputed with tax
 * from the discounted amount. Unpaid rows show the due date converted between two formats held in
 * resources. Taps go to an optional listener set after construction.
 */
package co.valmera.app.ui.screens.profile.payments.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;
import co.valmera.gca.R;

/** A fee record's instalments, one row each (number, amount with tax, due date or paid); the tapped one is marked. */
public class InstalmentsAdapter extends RecyclerView.Adapter<InstalmentsAdapter.ViewHolder> {
    /**
     * Handed out directly by getItems; callers change it in place and must notify the adapter
     * themselves.
     */
    private final ArrayList<FeeTransaction> items = new ArrayList<>();
    /**
     * Fixed for the adapter's life; tapping another row calls the listener but does not move the
     * mark.
     */
    private final int selectedPosition;
    private OnItemClickListener listener;

    public InstalmentsAdapter(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public ArrayList<FeeTransaction> getItems() {
        return items;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_instalment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FeeTransaction item = items.get(position);
        // Paid only when isPaid equals the YES value of Analytics.YesNo; any other value shows the
        // due date.
        boolean paid = item.getIsPaid() == Analytics.YesNo.YES.getValue();
        holder.title.setText(String.format(Locale.ENGLISH, "Installment - %d", item.getInstalmentNumber()));
        // Always two decimals after the rupee_symbol string; a computed 1180.5 shows as 1180.50.
        holder.amount.setText(String.format(Locale.ENGLISH, "%s%.2f", holder.itemView.getContext().getString(R.string.rupee_symbol),
                DateUtils2.calculateAmountWithTax(item.getDiscountedAmount(), item.getTaxType(), item.getTaxValue())));
        holder.status.setText(paid ? "Paid" : "Due " + DateUtils2.convertDateFormat(item.getDueDate(),
                holder.itemView.getContext().getString(R.string.date_format_Z_gmt), holder.itemView.getContext().getString(R.string.date_format_day_month_year_slash)));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // When no listener is set, taps do nothing.
            if (listener != null) listener.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, amount, status;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            amount = view.findViewById(R.id.tv_amount);
            status = view.findViewById(R.id.tv_status);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FeeTransaction feeTransaction);
    }
}
