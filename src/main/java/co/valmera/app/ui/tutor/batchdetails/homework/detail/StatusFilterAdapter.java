/*
 * A single-choice list of status filters. Tapping a row selects it through setSelected, which
 * redraws every row so only the selected one is checked, then tells the listener.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.homework.StatusFilterModel;

/** The status filter's choices, one picked (position 0: no filter); the listener hears each pick. */
public class StatusFilterAdapter extends RecyclerView.Adapter<StatusFilterAdapter.ViewHolder> {
    private final ArrayList<StatusFilterModel> filters;
    private final SelectionListener listener;
    /**
     * Starts at 0, the first filter.
     */
    private int selected = 0;

    public interface SelectionListener {
        void onSelectionChanged(int position);
    }

    public StatusFilterAdapter(ArrayList<StatusFilterModel> filters, SelectionListener listener) {
        this.filters = filters;
        this.listener = listener;
    }

    /**
     * Notifies the listener even when the position is already selected, so picking the same filter
     * again still triggers its handler.
     */
    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
        listener.onSelectionChanged(position);
    }

    public int getSelectedPosition() {
        return selected;
    }

    public StatusFilterModel getSelectedModel() {
        // Null when the position is out of range, for example when the filter list is empty.
        return selected >= 0 && selected < filters.size() ? filters.get(selected) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(filters.get(position).getName());
        holder.text.setChecked(position == selected);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        ViewHolder(View view) {
            super(view);
            text = (CheckedTextView) view;
            view.setOnClickListener(v -> {
                // NO_POSITION occurs when the row is being removed or the data changed before
                // layout; such taps are ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) setSelected(getAdapterPosition());
            });
        }
    }
}
