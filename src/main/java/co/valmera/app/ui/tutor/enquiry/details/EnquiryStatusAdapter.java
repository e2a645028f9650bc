/*
 * Serves one list of EnquiryStatus to both a RecyclerView and a spinner. Both use the same row
 * layout and the same bind step, which writes the name and tints the dot with the status colour.
 * Taps are reported only from the RecyclerView rows, to a listener set with setListener. The
 * spinner side never keeps a DataSetObserver, so spinner views are not told about list changes.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.gca.R;

/**
 * The enquiry statuses, each with its coloured dot: as a list whose rows report a tap (the status
 * sheet) and as a spinner's options (the enquiry form), whose items are the status names.
 */
public class EnquiryStatusAdapter extends RecyclerView.Adapter<EnquiryStatusAdapter.ViewHolder> implements SpinnerAdapter {
    private final Context context;
    private final ArrayList<EnquiryStatus> statuses;
    /**
     * Null until setListener is called, and taps before that are ignored.
     */
    private OnStatusClickListener listener;

    public EnquiryStatusAdapter(Context context, ArrayList<EnquiryStatus> statuses) {
        this.context = context;
        this.statuses = statuses;
    }

    public void setListener(OnStatusClickListener listener) {
        this.listener = listener;
    }

    /** The position of the status with this name, or -1. */
    public int getPosition(String name) {
        // A linear scan by exact name. When names repeat, the first match wins; when none matches,
        // the result is -1.
        for (int i = 0; i < statuses.size(); i++) if (statuses.get(i).getName().equals(name)) return i;
        return -1;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a colour code it cannot parse, so every
     * status needs one it accepts, such as #RRGGBB.
     */
    private View bind(View row, EnquiryStatus status) {
        ((TextView) row.findViewById(R.id.tv_name)).setText(status.getName());
        ((ImageView) row.findViewById(R.id.iv_status)).setColorFilter(Color.parseColor(status.getColorCode()));
        return row;
    }

    // The status sheet's list.

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_enquiry_status, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(holder.itemView, statuses.get(position));
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    // The form's spinner.

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is reused as it is. Every row comes from item_enquiry_status, so a
        // recycled row has tv_name and iv_status.
        return bind(convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_enquiry_status, parent, false), statuses.get(position));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open drop-down shows the same rows as the closed spinner.
        return getView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Object getItem(int position) {
        // Spinner items are the status names, not EnquiryStatus objects.
        return statuses.get(position).getName();
    }

    @Override
    public int getViewTypeCount() {
        // One row type, matching the single layout.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return statuses.isEmpty();
    }

    /**
     * Observers are ignored, so notifyDataSetChanged reaches only the RecyclerView side.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            // The position is read at tap time, not bind time, so a row that moved still reports
            // its current status. NO_POSITION, such as a row being removed, is skipped.
            itemView.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) listener.onStatusClicked(statuses.get(getAdapterPosition()));
            });
        }
    }

    public interface OnStatusClickListener {
        void onStatusClicked(EnquiryStatus enquiryStatus);
    }
}
