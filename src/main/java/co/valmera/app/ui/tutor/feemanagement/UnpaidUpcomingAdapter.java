/*
 * Shows fee instalments in a RecyclerView, one row each with a name, an amount including tax, an
 * instalment label, a relative due date and a divider or footer. Rows are bound from the shared
 * transactions list. In selection mode, a tap on an active row toggles its isSelected flag and its
 * membership in selectedItems; otherwise the tap goes to ItemActionListener. The list should be
 * changed through addTransactions or clearTransactions so the adapter refreshes. nowMillis is
 * captured once in the constructor, so due dates are measured from the moment the adapter was
 * created.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.gca.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;

public class UnpaidUpcomingAdapter extends RecyclerView.Adapter<UnpaidUpcomingAdapter.ViewHolder> {

    /**
     * Holds the transactions the user has picked. Its size decides whether a row tap selects the
     * row or opens the item, and getSelectedTransactions copies it into a new list.
     */
    public HashSet<FeeTransaction> selectedItems;

    public interface ItemActionListener {
        void onItemClicked(FeeTransaction feeTransaction);

        /**
         * Called with false from onRootViewClicked when the last selected row is deselected.
         */
        void onSelectionChanged(boolean created);
    }

    /**
     * When true, the due date on every row is drawn in red instead of the secondary text colour.
     */
    public boolean highlightDueDate;

    public Context context;
    public ArrayList<FeeTransaction> transactions;
    public LayoutInflater inflater;
    public SimpleDateFormat dateFormat;
    public long nowMillis;
    public ItemActionListener listener;

    /**
     * Supplies the tax value for amounts outside selection mode; in selection mode each
     * transaction's own tax value is used instead.
     */
    public BasePresenter2<? extends BaseView> taxProvider;

    /**
     * Switches the row content to the transaction name, per-transaction tax and the short
     * instalment label.
     */
    public boolean selectionMode;

    public UnpaidUpcomingAdapter(Context context, ArrayList<FeeTransaction> transactions, ItemActionListener listener, boolean highlightDueDate,
                                 boolean selectionMode, BasePresenter2<? extends BaseView> taxProvider) {
        this.context = context;
        this.highlightDueDate = highlightDueDate;
        this.transactions = transactions;
        inflater = LayoutInflater.from(context);
        nowMillis = System.currentTimeMillis();
        this.listener = listener;

        // Due dates are parsed in GMT with the English locale, so the parsed instant does not
        // depend on the device's time zone or language.
        dateFormat = new SimpleDateFormat(context.getString(R.string.date_format_Z_gmt), Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.taxProvider = taxProvider;
        this.selectionMode = selectionMode;
        selectedItems = new HashSet<>();
    }

    /**
     * Only empties the set; the transactions' isSelected flags are cleared by onBindViewHolder
     * when the rows are next bound.
     */
    public void clearSelection() {
        selectedItems.clear();
    }

    public ArrayList<FeeTransaction> getSelectedTransactions() {
        ArrayList<FeeTransaction> res = new ArrayList<FeeTransaction>(selectedItems);
        return res;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_unpaid, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FeeTransaction feeTransaction = transactions.get(position);
        // A row is shaded only if it is flagged as selected and the set is non-empty. Otherwise
        // its flag is cleared, so flags left over after clearSelection are dropped on the next
        // bind.
        if (selectionMode && selectedItems.size() > 0 && feeTransaction.isSelected()) {
            holder.root_view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryWith10Alpha));
        } else {
            holder.root_view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            feeTransaction.setIsSelected(false);
        }
        double finalAmount;

        if (selectionMode) {
            holder.tv_name.setText(feeTransaction.getTransactionName());
        } else {
            holder.tv_name.setText(feeTransaction.getStudent().getName());
        }

        // Both branches pass the discounted amount and tax type to
        // DateUtils2.calculateAmountWithTax; only the source of the tax value differs.
        if (selectionMode) {
            finalAmount = DateUtils2.calculateAmountWithTax(feeTransaction.getDiscountedAmount(), feeTransaction.getTaxType(), feeTransaction.getTaxValue());
        } else {
            finalAmount = DateUtils2.calculateAmountWithTax(feeTransaction.getDiscountedAmount(), feeTransaction.getTaxType(), taxProvider.getTaxValue());
        }

        // Prints the rupee symbol string followed by two decimals, so 1180.5 is shown as the
        // symbol then 1180.50.
        holder.tv_amount.setText(String.format(Locale.ENGLISH, "%s%.2f", context.getString(R.string.rupee_symbol), finalAmount));

        if (selectionMode) {
            holder.tv_installment.setText(String.format(Locale.ENGLISH, "Installment - %d", feeTransaction.getInstalmentNumber()));
        } else {
            holder.tv_installment.setText(String.format(Locale.ENGLISH, "%s Installment - %d", feeTransaction.getTransactionName(), feeTransaction.getInstalmentNumber()));
        }

        // Inactive instalments get grey name and amount text.
        if (feeTransaction.getIsActive() == Analytics.YesNo.YES.getValue()) {
            holder.tv_amount.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv_name.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.tv_amount.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
            holder.tv_name.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
        }

        if (highlightDueDate) {
            holder.tv_date.setTextColor(ContextCompat.getColor(context, R.color.red3));
        } else {
            holder.tv_date.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
        }

        // Active rows show the due date relative to nowMillis at day granularity. If parsing
        // fails, the stack trace is printed and tv_date keeps the text from the recycled view's
        // previous binding.
        if (feeTransaction.getIsActive() == Analytics.YesNo.YES.getValue()) {
            try {
                holder.tv_date.setText(DateUtils.getRelativeTimeSpanString(dateFormat.parse(feeTransaction.getDueDate()).getTime(), nowMillis, DateUtils.DAY_IN_MILLIS));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            holder.tv_date.setText(Analytics.InstalmentStatus.INACTIVE.getName().concat(" Instalment"));
        }

        // Only the last row hides its divider and shows the footer, so with 5 items that is
        // position 4. Because addTransactions calls notifyDataSetChanged, the old last row is
        // rebound and gets its divider back.
        if (position == transactions.size() - 1) {
            holder.v_divider.setVisibility(View.GONE);
            holder.common_layout_footer.setVisibility(View.VISIBLE);
        } else {
            holder.v_divider.setVisibility(View.VISIBLE);
            holder.common_layout_footer.setVisibility(View.GONE);
        }

        // The credit-available strip is shown only when getEzEMIActive equals the YES value.
        if (feeTransaction.getEzEMIActive() == Analytics.YesNo.YES.getValue()) {
            holder.llEzCreditAvailable.setVisibility(View.VISIBLE);
        } else {
            holder.llEzCreditAvailable.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Appends to the same list the adapter reads from, then rebinds all rows.
     */
    public void addTransactions(ArrayList<FeeTransaction> transactions) {
        this.transactions.addAll(transactions);
        notifyDataSetChanged();
    }

    public void clearTransactions() {
        transactions.clear();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        public TextView tv_name;
        @BindView(R.id.tv_amount)
        public TextView tv_amount;
        @BindView(R.id.tv_installment)
        public TextView tv_installment;
        @BindView(R.id.tv_date)
        public TextView tv_date;
        @BindView(R.id.root_view)
        public LinearLayout root_view;
        @BindView(R.id.v_divider)
        public View v_divider;
        @BindView(R.id.common_layout_footer)
        public View common_layout_footer;

        @BindView(R.id.llEzCreditAvailable)
        public LinearLayout llEzCreditAvailable;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.root_view)
        public void onRootViewClicked() {
            // With nothing selected, a tap is passed to the listener. Taps on a holder with no
            // adapter position are ignored.
            if (selectedItems.size() == 0) {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClicked(transactions.get(getAdapterPosition()));
            } else {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // Inactive rows cannot be toggled. The flag and the set are kept in step, and
                    // notifyItemChanged rebinds the row so its shading matches.
                    if (transactions.get(pos).getIsActive() == Analytics.YesNo.YES.getValue()) {
                        if (transactions.get(pos).isSelected()) {
                            transactions.get(pos).setIsSelected(false);
                            selectedItems.remove(transactions.get(pos));
                        } else {
                            transactions.get(pos).setIsSelected(true);
                            selectedItems.add(transactions.get(pos));
                        }
                        notifyItemChanged(pos);
                    }
                }

                // Once the set is empty, the listener is told that selection has ended, and later
                // taps go back to onItemClicked.
                if (selectedItems.size() == 0 && listener != null) {
                    listener.onSelectionChanged(false);
                }
            }
        }
    }
}
