/*
 * RecyclerView adapter over a list that it shares with its caller and refills through
 * updateEvents. Each row shows the start time (with the end time when there is one), the name, and
 * the kind with the batch name. Row taps go two ways: tests to the presenter's openTest,
 * everything else to the OnItemActionListener. The listener also gets the menu tap for events that
 * the presenter lets the user manage.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.utils.DateUtils;
import co.valmera.gca.R;

/**
 * The day's timetable: each item's time, name, kind and batch. A test opens through the presenter; another item
 * through its deeplink; an event's menu (for those who manage events) edits or deletes it.
 */
public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.EventViewHolder> {
    private final Context context;
    private final TimetableHelper<?> presenter;
    /**
     * This is the caller's list, cleared and extended in place, so whoever passed it in sees the
     * same items.
     */
    private final ArrayList<TimetableEvent> events;
    private OnItemActionListener listener;
    /**
     * Set by updateEvents, and null until its first call.
     */
    private String date;

    public interface OnItemActionListener {
        void onDeleteClicked(TimetableEvent event);

        void onEventClicked(TimetableEvent event);
    }

    public TimeTableAdapter(Context context, TimetableHelper<?> presenter, ArrayList<TimetableEvent> events) {
        this.context = context;
        this.presenter = presenter;
        this.events = events;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /** The date the list shows. */
    public String getDate() {
        return date;
    }

    /** A refresh replaces the list (the date's first page); otherwise the page is added. */
    public void updateEvents(String date, Boolean isRefresh, ArrayList<TimetableEvent> page) {
        this.date = date;
        // A null isRefresh counts as false, so the page is appended.
        if (Boolean.TRUE.equals(isRefresh)) events.clear();
        events.addAll(page);
        // The whole list is redrawn for every page.
        notifyDataSetChanged();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(LayoutInflater.from(context).inflate(R.layout.item_timetable, parent, false));
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        TimetableEvent event = events.get(position);
        String time = DateUtils.formatTime(event.getStartTime());
        // Start and end are joined only when an end time is present; otherwise the start time is
        // shown alone.
        if (event.getEndTime() != null) time += " - " + DateUtils.formatTime(event.getEndTime());
        holder.time.setText(time);
        holder.name.setText(event.getName());
        // Any type other than class or test falls back to the event label.
        int kind = event.getType() == TimetableEvent.TYPE_CLASS ? R.string.timetable_class
                : event.getType() == TimetableEvent.TYPE_TEST ? R.string.timetable_test : R.string.timetable_event;
        // Without a batch only the kind is shown; with one, the kind and the batch are joined by a
        // middle dot.
        holder.batch.setText(event.getBatchName() == null ? context.getString(kind) : context.getString(kind) + " · " + event.getBatchName());
        // The menu appears only on events, and only for a user the presenter allows to manage
        // events; classes and tests never get it.
        boolean editable = event.getType() == TimetableEvent.TYPE_EVENT && presenter.canManageEvents();
        holder.dots.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The menu tap passes the row's event to the listener's onDeleteClicked.
        holder.dots.setOnClickListener(v -> listener.onDeleteClicked(event));
        holder.itemView.setOnClickListener(v -> {
            // Tests are fetched and opened by the presenter; classes and events go to the
            // listener.
            if (event.getType() == TimetableEvent.TYPE_TEST) presenter.openTest(event);
            else listener.onEventClicked(event);
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView name;
        final TextView batch;
        final ImageView dots;

        EventViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_time);
            name = view.findViewById(R.id.tv_name);
            batch = view.findViewById(R.id.tv_batch_name);
            dots = view.findViewById(R.id.iv_dots);
        }
    }
}
