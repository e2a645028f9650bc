/*
 * Shows a list of day cells, each with day, date number and month text, and tracks one selected
 * position. A tap on a row stores its position, tells the selection listener and redraws every
 * row. selectPosition does the same without calling the listener. onBindViewHolder picks one of
 * three looks: selected, marked, or plain. A row counts as marked when its model flag is set or
 * its date string is in markedDates. A plain row at highlightedPosition still gets primary-colored
 * text.
 */
package co.valmera.app.ui.common.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.calendarview.VerticalDayModelSelected;
import co.valmera.gca.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import co.valmera.app.ui.common.utils.listeners.OnDateSelectedListener;

public class VerticalDateListAdapter extends RecyclerView.Adapter<VerticalDateListAdapter.VerticalDateViewHolder> {

    public ArrayList<VerticalDayModelSelected> dayList;
    /**
     * The int default is 0, so the first row draws as selected until another position is set.
     */
    public int selectedPosition;
    public OnDateSelectedListener selectionListener;
    /**
     * Starts at 30, so with 30 rows or fewer no row gets this look unless the field is changed.
     */
    public int highlightedPosition = 30;
    /**
     * Each model's getDate() string is compared against this list with equals. setMarkedDates
     * replaces the list with the caller's own reference.
     */
    public ArrayList<String> markedDates = new ArrayList<>();
    public Context context;

    public VerticalDateListAdapter(Context context, ArrayList<VerticalDayModelSelected> dayList) {
        this.context = context;
        this.dayList = dayList;
    }

    @Override
    public VerticalDateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_date_list, parent, false);
        return new VerticalDateViewHolder(itemView);
    }

    /**
     * Only stores the position and does not redraw, unlike selectPosition.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectionListener(OnDateSelectedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * A linear scan that returns the first index whose date equals the argument. It returns -1
     * when nothing matches, including when the list is empty.
     */
    public Integer indexOfDate(String date) {
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).getDate().equals(date))
                return i;
        }
        return -1;
    }

    public void selectPosition(int position){
        setSelectedPosition(position);
        // Redraws every row so that the previously selected row also loses its highlight.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VerticalDateViewHolder holder, int position) {
        VerticalDayModelSelected model = dayList.get(position);
        holder.tv_day.setText(model.getDayText());
        holder.tv_date.setText(String.valueOf(model.getDateNumber()));
        holder.tv_month.setText(model.getMonthText());
        // Selection wins over marking, so a row that is both selected and marked draws as
        // selected.
        if (selectedPosition == position) {
            holder.ll_date.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_light_blue_r5));

            holder.tv_date.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.tv_day.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.tv_month.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        } else if (model.isAlreadyMarked() || markedDates.contains(model.getDate())) {
            // A marked row gets the green fill, with black date text and dimmer day and month
            // text.
            holder.ll_date.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_light_green_r5));

            holder.tv_date.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv_day.setTextColor(ContextCompat.getColor(context, R.color.color_99000000));
            holder.tv_month.setTextColor(ContextCompat.getColor(context, R.color.color_99000000));
        } else {
            // Every branch sets the background and all three text colors, so a recycled holder
            // keeps nothing from its previous row.
            holder.ll_date.setBackgroundDrawable(null);

            if (highlightedPosition == position) {
                holder.tv_date.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.tv_day.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.tv_month.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                holder.tv_date.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.tv_day.setTextColor(ContextCompat.getColor(context, R.color.color_99000000));
                holder.tv_month.setTextColor(ContextCompat.getColor(context, R.color.color_99000000));
            }
        }
    }

    @Override
    public int getItemCount() {
        return dayList.size();
    }

    public void setMarkedDates(ArrayList<String> markedDates){
        this.markedDates = markedDates;
    }

    /**
     * A non-static inner class, so onClick can reach the adapter's selectedPosition,
     * selectionListener and notifyDataSetChanged.
     */
    public class VerticalDateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tv_date)
        public TextView tv_date;

        @BindView(R.id.tv_day)
        public TextView tv_day;

        @BindView(R.id.rl_date)
        public RelativeLayout rl_date;

        @BindView(R.id.ll_date)
        public LinearLayout ll_date;

        @BindView(R.id.tv_month)
        public TextView tv_month;

        public VerticalDateViewHolder(View itemView) {
            super(itemView);
            // Binds the annotated fields, then makes the whole row the click target.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns -1 (NO_POSITION) when the holder is no longer tied to a
            // row, and such a tap is ignored.
            if (position == -1) return;
            selectedPosition = position;
            // The listener has no default, so setSelectionListener must run before any tap. The
            // new position is already stored when the listener is called.
            selectionListener.onDateSelected(position);
            notifyDataSetChanged();
        }
    }

}
