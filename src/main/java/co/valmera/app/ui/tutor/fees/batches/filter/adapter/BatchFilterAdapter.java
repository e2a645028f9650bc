/*
 * Shows the caller's batch list as rows with checkboxes and writes every tick straight into that
 * list's selected flags, with no copy and no separate selection set. The caller reads the outcome
 * back through getSelectedBatches and filters by isSelected itself. setAllSelected sets every flag
 * at once and redraws the rows.
 */
package co.valmera.app.ui.tutor.fees.batches.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.gca.R;

/** A checklist of batches (the fee screens' student filter): ticking a row marks its batch selected in the list given. */
public class BatchFilterAdapter extends RecyclerView.Adapter<BatchFilterAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<BatchList> batches;

    public BatchFilterAdapter(Context context, ArrayList<BatchList> batches) {
        this.context = context;
        this.batches = batches;
    }

    public void setAllSelected(boolean selected) {
        for (BatchList batch : batches) batch.setIsSelected(selected);
        notifyDataSetChanged();
    }

    /** The batches with their marks (selected or not). */
    public ArrayList<BatchList> getSelectedBatches() {
        // This is the constructor's list itself, so later ticks keep changing what the caller
        // holds.
        return batches;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_payment_filter_batch_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BatchList batch = batches.get(position);
        holder.name.setText(batch.getName());
        // The listener is removed before setChecked because a recycled holder still carries the
        // previous batch's listener, which would otherwise write this row's state onto that batch.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(batch.isSelected());
        holder.check.setOnCheckedChangeListener((view, checked) -> batch.setIsSelected(checked));
        // Tapping the name toggles the box, which fires the listener above and so updates the
        // batch as well.
        holder.name.setOnClickListener(view -> holder.check.toggle());
    }

    @Override
    public int getItemCount() {
        return batches.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_batch_name);
            check = itemView.findViewById(R.id.cb_batch);
        }
    }
}
