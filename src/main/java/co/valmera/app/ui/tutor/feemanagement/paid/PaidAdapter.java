/*
 * Shows fee transactions as item_paid rows in a RecyclerView. The adapter keeps a reference to the
 * list it is given, and clear and addTransactions change that same list before refreshing every
 * row. onBindViewHolder fills each row from the transaction at its position, and
 * showTransactionName decides which labels are used. Tapping a row sends the holder's current
 * transaction to the ItemClickListener.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ImageLoader;

public class PaidAdapter extends RecyclerView.Adapter<PaidAdapter.ViewHolder> {

    public LayoutInflater inflater;
    public Context mContext;
    public ItemClickListener listener;
    public ArrayList<FeeTransaction> transactions;
    /**
     * When true, rows are titled by transaction name; when false, by student name, and the
     * installment line then carries the transaction name.
     */
    public boolean showTransactionName;

    public PaidAdapter(Context context, ArrayList<FeeTransaction> transactions,
                       ItemClickListener listener, boolean showTransactionName) {
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.transactions = transactions;
        this.listener = listener;
        this.showTransactionName = showTransactionName;
    }

    /**
     * This empties the list passed to the constructor, so the caller's list is cleared too.
     */
    public void clear() {
        this.transactions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Appends in order and does not remove duplicates; a null argument makes addAll throw.
     */
    public void addTransactions(ArrayList<FeeTransaction> transactions) {
        this.transactions.addAll(transactions);
        notifyDataSetChanged();
    }

    @Override
    public PaidAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_paid, parent, false));
    }

    @Override
    public void onBindViewHolder(final PaidAdapter.ViewHolder holder, final int position) {
        FeeTransaction data = transactions.get(position);
        if(showTransactionName) {
            holder.tv_name.setText(data.getTransactionName());
        } else {
            holder.tv_name.setText(data.getStudent().getName());
        }

        // The shown amount is the discounted amount after DateUtils2 applies the tax type and
        // value. It is printed as the rupee symbol plus two decimals, so 1180.5 shows as the
        // symbol followed by 1180.50, and Locale.ENGLISH keeps the dot separator.
        double finalAmount = DateUtils2.calculateAmountWithTax(data.getDiscountedAmount(),
                data.getTaxType(), data.getTaxValue());
        holder.tv_amount.setText(String.format(Locale.ENGLISH, "%s%.2f",
                mContext.getString(R.string.rupee_symbol), finalAmount));

        if(showTransactionName) {
            holder.tv_installment.setText(String.format(Locale.ENGLISH, "Installment - %d",
                    data.getInstalmentNumber()));
        } else {
            holder.tv_installment.setText(String.format(Locale.ENGLISH, "%s Installment - %d",
                    data.getTransactionName(), data.getInstalmentNumber()));
        }

        // The receipt date is parsed with the date_format_Z_gmt pattern and rewritten as two-digit
        // day, full month name and four-digit year.
        holder.tv_date.setText(DateUtils2.convertDateFormat(data.getReceiptDate(), mContext.getString(R.string.date_format_Z_gmt),
                "dd MMMM yyyy"));
        // Any mode other than the cash value, unknown ones included, gets the card icon; a null
        // payment mode throws here because equals is called on it.
        if (data.getPaymentMode().equals(Analytics.PaymentMode.CASH.getValue())) {
            ImageLoader.loadImage(holder.iv_payment_mode, null, ContextCompat.getDrawable(mContext, R.drawable.ic_cash));
        } else {
            ImageLoader.loadImage(holder.iv_payment_mode, null, ContextCompat.getDrawable(mContext, R.drawable.ic_card));
        }

        // The last row shows the footer instead of a divider
        if (position == transactions.size() - 1) {
            holder.v_divider.setVisibility(View.GONE);
            holder.common_layout_footer.setVisibility(View.VISIBLE);
        } else {
            // Both views are set in each branch because holders are recycled, and a row that was
            // last before must lose its footer.
            holder.v_divider.setVisibility(View.VISIBLE);
            holder.common_layout_footer.setVisibility(View.GONE);
        }
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        public TextView tv_name;

        @BindView(R.id.iv_payment_mode)
        public ImageView iv_payment_mode;

        @BindView(R.id.tv_amount)
        public TextView tv_amount;

        @BindView(R.id.tv_installment)
        public TextView tv_installment;

        @BindView(R.id.tv_date)
        public TextView tv_date;

        @BindView(R.id.v_divider)
        public View v_divider;

        @BindView(R.id.common_layout_footer)
        public View common_layout_footer;

        public ViewHolder(View itemView) {
            super(itemView);
            // Runs the generated binding, which fills the annotated fields and hooks root_view
            // clicks to onRootViewClicked.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.root_view)
        public void onRootViewClicked() {
            int position = getAdapterPosition();
            // A click can arrive after the holder is detached or after clear shrank the list, so
            // stale positions are dropped rather than indexing past the end.
            if (position == RecyclerView.NO_POSITION || position >= transactions.size()) {
                return;
            }
            // The listener is not checked for null, so a null listener given to the constructor
            // fails here on the first tap.
            listener.onItemClick(transactions.get(position));
        }
    }

    /**
     * Callback that receives the transaction of the tapped row.
     */
    public interface ItemClickListener {

        void onItemClick(FeeTransaction feeTransaction);
    }

}
