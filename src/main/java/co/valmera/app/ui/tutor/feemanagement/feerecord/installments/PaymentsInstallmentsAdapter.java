/*
 * Binds each instalment of a fee record to a row and passes row taps to one listener. A row counts
 * as paid when its isPaid value equals the YES value; that hides edit and delete and shows the
 * receipt download. Rows read the list given to the constructor directly, so the caller changes
 * that list and notifies the adapter to refresh.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;
import co.valmera.gca.R;

/**
 * A fee record's instalments: number, amount with its tax, due date, paid or not. Unpaid ones can be edited or deleted,
 * paid ones give their receipt; remarks open on a tap.
 */
public class PaymentsInstallmentsAdapter extends RecyclerView.Adapter<PaymentsInstallmentsAdapter.ViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied; getItemCount and binding read its current contents.
     */
    private final ArrayList<FeeRecordInstalment> instalments;
    /**
     * Tax type and value apply to every row's amount.
     */
    private final int taxType;
    private final float taxValue;
    private OnInstalmentActionListener listener;

    public PaymentsInstallmentsAdapter(Context context, ArrayList<FeeRecordInstalment> instalments, int taxType, float taxValue, boolean isNewRecord) {
        this.context = context;
        this.instalments = instalments;
        this.taxType = taxType;
        this.taxValue = taxValue;
    }

    /**
     * Must be set before any row is tapped, since the click lambdas call it without a check.
     */
    public void setListener(OnInstalmentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fee_record_instalment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FeeRecordInstalment instalment = instalments.get(position);
        boolean paid = instalment.getIsPaid() == Analytics.YesNo.YES.getValue();
        // Numbering is position plus one, so the first row, when paid, reads "Instalment 1
        // (Paid)". Locale.ENGLISH keeps the digits fixed whatever the device language.
        holder.name.setText(String.format(Locale.ENGLISH, "Instalment %d%s", position + 1, paid ? " (Paid)" : ""));
        // Shows the discounted amount after DateUtils2.calculateAmountWithTax applies the
        // adapter's tax type and value, to two decimals.
        holder.amount.setText(String.format(Locale.ENGLISH, "%s%.2f", context.getString(R.string.rupee_symbol),
                DateUtils2.calculateAmountWithTax(instalment.getDiscountedAmount(), taxType, taxValue)));
        holder.dueDate.setText(instalment.getDueDate());
        holder.edit.setVisibility(paid ? View.GONE : View.VISIBLE);
        holder.delete.setVisibility(paid ? View.GONE : View.VISIBLE);
        holder.download.setVisibility(paid ? View.VISIBLE : View.GONE);
        // The remarks link shows only when the instalment has non-empty remarks.
        holder.remarks.setVisibility(TextUtils.isEmpty(instalment.getRemarks()) ? View.GONE : View.VISIBLE);
        // Position is read at tap time through getAdapterPosition, so it stays correct after rows
        // above are added or removed; the instalment itself is captured at bind.
        holder.edit.setOnClickListener(v -> listener.onEditInstalment(holder.getAdapterPosition(), instalment));
        holder.delete.setOnClickListener(v -> listener.onDeleteInstalment(holder.getAdapterPosition(), instalment));
        holder.download.setOnClickListener(v -> listener.onDownloadInstalment(holder.getAdapterPosition(), instalment));
        holder.remarks.setOnClickListener(v -> listener.onViewRemarks(instalment.getRemarks()));
    }

    @Override
    public int getItemCount() {
        return instalments.size();
    }

    /**
     * Looks up the row's views once per holder, so rebinding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, amount, dueDate, edit, delete, download, remarks;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_instalment_name);
            amount = view.findViewById(R.id.tv_instalment_amount);
            dueDate = view.findViewById(R.id.tv_instalment_due_date);
            edit = view.findViewById(R.id.tv_edit);
            delete = view.findViewById(R.id.tv_delete);
            download = view.findViewById(R.id.tv_download);
            remarks = view.findViewById(R.id.tv_remarks);
        }
    }

    public interface OnInstalmentActionListener {
        void onDownloadInstalment(int position, FeeRecordInstalment feeRecordInstalment);

        void onViewRemarks(String remarks);

        void onEditInstalment(int position, FeeRecordInstalment feeRecordInstalment);

        void onDeleteInstalment(int position, FeeRecordInstalment feeRecordInstalment);
    }
}
