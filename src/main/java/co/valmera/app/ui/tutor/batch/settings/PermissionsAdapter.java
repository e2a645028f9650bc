/*
 * Binds a list of co-owner permission models to a RecyclerView of switches, one row per model.
 * Each bind copies the model's label and its 1/0 value onto the switch, and enables the switch
 * unless the last setArchived call saw 1. A toggle writes 1 or 0 back into the same model object
 * and passes that object to the listener, so the caller's list also holds the edited value.
 */
package co.valmera.app.ui.tutor.batch.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel;
import co.valmera.gca.R;

/** The co-owner permissions, one switch each; a switch turned hands its permission (with the new value) back. */
public class PermissionsAdapter extends RecyclerView.Adapter<PermissionsAdapter.PermissionViewHolder> {
    private final Context context;
    private final ArrayList<BatchCoownerSettingsModel> permissions;
    private final PermissionChangeListener listener;
    private boolean archived;

    public interface PermissionChangeListener {
        void onPermissionChanged(BatchCoownerSettingsModel model);
    }

    public PermissionsAdapter(Context context, ArrayList<BatchCoownerSettingsModel> permissions, PermissionChangeListener listener) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing. A
        // non-null list is kept by reference, so the caller's later changes show up after a notify
        // call.
        this.permissions = permissions == null ? new ArrayList<>() : permissions;
        this.listener = listener;
    }

    /** An archived batch's permissions are shown but cannot be changed. */
    public void setArchived(Integer isArchive) {
        // Only the Integer 1 counts as archived; null, 0 or any other value leaves the switches
        // enabled. The notify rebinds every row, so each switch's setEnabled picks up the new
        // state.
        archived = isArchive != null && isArchive == 1;
        notifyDataSetChanged();
    }

    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PermissionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_permission, parent, false));
    }

    @Override
    public void onBindViewHolder(PermissionViewHolder holder, int position) {
        BatchCoownerSettingsModel model = permissions.get(position);
        // A recycled switch may still carry the previous row's listener. Clearing it first stops
        // the setChecked below from firing that listener and rewriting another row's model.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setText(model.getLabel());
        holder.toggle.setChecked(model.getValue() == 1);
        holder.toggle.setEnabled(!archived);
        holder.toggle.setOnCheckedChangeListener((button, checked) -> {
            model.setValue(checked ? 1 : 0);
            listener.onPermissionChanged(model);
        });
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    static class PermissionViewHolder extends RecyclerView.ViewHolder {
        final Switch toggle;

        PermissionViewHolder(View view) {
            super(view);
            toggle = view.findViewById(R.id.switch_permission);
        }
    }
}
