/*
 * Shows the ways to earn coins as rows of a reason text and an amount. Its list is the one passed
 * to the constructor, replaced in place through updateItems, which copies the new items in and
 * redraws every row.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.credit.CreditInfo;
import co.valmera.gca.R;

import java.util.ArrayList;

public class CreditInfoAdapter extends RecyclerView.Adapter<CreditInfoAdapter.CreditInfoViewHolder> {

    public ArrayList<CreditInfo.CreditInfoItem> items;
    public LayoutInflater inflater;

    public CreditInfoAdapter(ArrayList<CreditInfo.CreditInfoItem> items,Context context){
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateItems(ArrayList<CreditInfo.CreditInfoItem> items){
            // The list is cleared and refilled in place instead of being swapped, so the object
            // passed to the constructor stays the one shown, and a caller holding it sees the
            // change too.
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CreditInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreditInfoViewHolder(inflater.inflate(R.layout.row_credit_info,parent,false));
    }

    @Override
    public void onBindViewHolder(CreditInfoViewHolder holder, int position) {
        holder.tv_reason.setText(items.get(position).getText());
        // The amount is turned into text with String.valueOf, because setText given a bare int
        // would treat it as a string resource id.
        holder.tv_num_credits.setText(String.valueOf(items.get(position).getAmount()));
    }

    public class CreditInfoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_reason)
        public TextView tv_reason;

        @BindView(R.id.tv_num_credits)
        public TextView tv_num_credits;

        public CreditInfoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
