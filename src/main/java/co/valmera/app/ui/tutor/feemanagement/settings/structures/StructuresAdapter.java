/*
 * Shows a caller-supplied list of fee structures in a RecyclerView. It changes that same list in
 * place through addStructures, clear and removeStructureById, and each of them redraws the whole
 * list with notifyDataSetChanged. Each row shows the structure's name, an auto-structure status,
 * the amount with the instalment count, and a credit badge when EMI is allowed. Edit and delete
 * taps on a row are passed to the StructureActionListener together with the FeeStructure at that
 * row's current position.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.structures;

import android.content.Context;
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

import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.utils.Analytics;

public class StructuresAdapter extends RecyclerView.Adapter<StructuresAdapter.ViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Holds the caller's list itself. Changes made by either side are shared, and they appear on
     * screen only after a notify call.
     */
    public ArrayList<FeeStructure> structures;
    public StructureActionListener listener;


    public StructuresAdapter(Context context, ArrayList<FeeStructure> structures, StructureActionListener listener) {
        this.context = context;
        this.structures = structures;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void addStructures(ArrayList<FeeStructure> structures) {
        this.structures.addAll(structures);
        notifyDataSetChanged();
    }

    public void clear() {
        this.structures.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_payment_settings_structure, parent, false));
    }

    /**
     * Linear search that removes only the first structure with a matching id. Breaking right after
     * remove keeps the for-each loop from moving its iterator over the changed list. An unknown id
     * changes nothing and triggers no redraw.
     */
    public void removeStructureById(int structureId) {
        for (FeeStructure item : this.structures) {
            if (item.getId() == structureId) {
                this.structures.remove(item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FeeStructure structure = structures.get(position);
        holder.tv_structure_name.setText(structure.getName());
        if (structure.getAutoStructure() == Analytics.YesNo.YES.getValue()) {
            holder.tv_auto_structure_status.setText("Auto fee structure - ON");
            holder.tv_auto_structure_status.setTextColor(ContextCompat.getColor(context, R.color.royalblue));
        } else {
            holder.tv_auto_structure_status.setText("Auto fee structure - OFF");
            holder.tv_auto_structure_status.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
        }

        // The amount goes through %s, so it prints however it converts to text, and the count is
        // the size of the instalment list. For example, amount 5000 with 3 instalments shows the
        // rupee symbol, then " 5000/- in 3 instalment". The word stays singular for any count.
        holder.tvAmountAndEmi.setText(String.format(Locale.getDefault(), "%s %s/- in %d instalment", holder.itemView.getContext().getString(R.string.rupee_symbol), structure.getAmount(), structure.getInstalments().size()));
        // The credit badge is shown only when the EMI flag equals YES and is removed from layout
        // otherwise. Both branches set it because recycled rows keep the previous row's
        // visibility.
        if (structure.getEzEMIAllowed() == Analytics.YesNo.YES.getValue()) {
            holder.llEzCreditAvailable.setVisibility(View.VISIBLE);
        } else {
            holder.llEzCreditAvailable.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return structures.size();
    }

    /**
     * Non-static so the click handlers can read the adapter's listener and list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_structure_name)
        public TextView tv_structure_name;

        @BindView(R.id.tv_auto_structure_status)
        public TextView tv_auto_structure_status;
        public TextView tvAmountAndEmi;

        @BindView(R.id.llEzCreditAvailable)
        public LinearLayout llEzCreditAvailable;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The auto-structure status line is hidden on every row
            tv_auto_structure_status.setVisibility(View.GONE);
            // This view has no @BindView, so it is looked up by hand after binding.
            tvAmountAndEmi = view.findViewById(R.id.tvStructureAmountAndEmi);
        }

        @OnClick(R.id.iv_edit)
        public void onEditClicked() {
            // A position of -1 means the row is no longer bound to a position, for example while a
            // removal is pending. The check prevents structures.get(-1).
            if (listener != null && getAdapterPosition() != -1) {
                listener.onEditStructure(structures.get(getAdapterPosition()));
            }
        }

        @OnClick(R.id.iv_delete)
        public void onDeleteClicked() {

            if (listener != null && getAdapterPosition() != -1) {
                listener.onDeleteStructure(structures.get(getAdapterPosition()));
            }
        }

    }

    /**
     * Implemented by the hosting screen, which opens the editor or a delete confirmation.
     */
    public interface StructureActionListener {
        void onEditStructure(FeeStructure structure);

        void onDeleteStructure(FeeStructure structure);
    }
}
