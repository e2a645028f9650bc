/*
 * Shows credit-history entries in a vertical list. Each row gets a signed amount turned into a
 * credited or debited label, an action text, and a time string formatted by the presenter. The
 * list starts as the caller's ArrayList and grows only through addHistory, which appends a page
 * and tells the RecyclerView which range was inserted.
 */
package co.valmera.app.ui.common.creditmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.credit.CreditsHistory;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.ui.common.credits.CreditManagementPresenter;
import co.valmera.app.ui.common.credits.CreditManagementView;

public class CreditHistoryAdapter extends RecyclerView.Adapter<CreditHistoryAdapter.CreditHistoryViewHolder> {

    public ArrayList<CreditsHistory> items;
    public LayoutInflater inflater;
    public CreditManagementPresenter<CreditManagementView> presenter;

    public CreditHistoryAdapter(ArrayList<CreditsHistory> items, Context context, CreditManagementPresenter<CreditManagementView> presenter) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.presenter = presenter;
    }

    @Override
    public CreditHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreditHistoryViewHolder(this.inflater.inflate(R.layout.row_credit_history, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CreditHistoryViewHolder holder, int position) {
        CreditsHistory creditsHistory = items.get(position);
        // A negative amount is shown as its absolute value with a debit label, so -50 becomes "50
        // Coins Debited". Zero and positive amounts read as credited, for example "0 Coins
        // Credited".
        if (creditsHistory.getAmount() < 0) {
            holder.tv_points.setText(String.format(Locale.ENGLISH, "%d Coins Debited", Math.abs(creditsHistory.getAmount())));
        } else {
            holder.tv_points.setText(String.format(Locale.ENGLISH, "%d Coins Credited", creditsHistory.getAmount()));
        }
        holder.tv_action.setText(creditsHistory.getAction());
        holder.tv_time.setText(presenter.getFormattedTime(creditsHistory.getCreatedAt()));
    }

    public void addHistory(ArrayList<CreditsHistory> creditsHistories) {
        // An empty page is skipped, so no zero-length insert is announced.
        if (creditsHistories.size() > 0) {
            this.items.addAll(creditsHistories);
            // The start index is the old size. After appending 10 items to 20, items.size() is 30,
            // so the range starts at 30 - 10 = 20 with a count of 10.
            notifyItemRangeInserted(items.size() - creditsHistories.size(), creditsHistories.size());
        }
    }

    public class CreditHistoryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_points)
        public TextView tv_points;

        @BindView(R.id.tv_action)
        public TextView tv_action;

        @BindView(R.id.tv_time)
        public TextView tv_time;

        public CreditHistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
