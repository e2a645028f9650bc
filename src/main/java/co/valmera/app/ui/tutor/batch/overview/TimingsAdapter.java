/*
 * A RecyclerView adapter that binds each timing in the given list to an item_timing row. The list
 * is kept by reference, not copied, so changes to it show once the usual notify calls are made.
 */
package co.valmera.app.ui.tutor.batch.overview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.days.Day;
import co.valmera.app.utils.DateUtils;
import co.valmera.gca.R;

/**
 * A batch's class timings: day, time, subject and faculty. Editable timings hand a tapped timing to the
 * listener; the layout is the overview's strip card (0) or a full-width row (1).
 */
public class TimingsAdapter extends RecyclerView.Adapter<TimingsAdapter.TimingViewHolder> {
    private final Context context;
    private final ArrayList<Timing> timings;
    private final int layoutType;
    /**
     * This is a Boolean, so null is possible; binding treats null like false.
     */
    private final Boolean editable;
    /**
     * Read at bind time. Set it before rows bind, because rows already bound keep what they got.
     */
    private OnTimingClickListener listener;

    public interface OnTimingClickListener {
        void onTimingClicked(Timing timing);
    }

    public TimingsAdapter(Context context, ArrayList<Timing> timings, int layoutType, Boolean editable) {
        this.context = context;
        this.timings = timings;
        this.layoutType = layoutType;
        this.editable = editable;
    }

    public void setListener(OnTimingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TimingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_timing, parent, false);
        // The row is inflated with the parent but not attached, which gives it layout params that
        // can be widened. Other layout types keep the width from the layout file.
        if (layoutType == 1) view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        return new TimingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimingViewHolder holder, int position) {
        Timing timing = timings.get(position);
        // A day outside the range of the names shows blank instead of throwing.
        holder.day.setText(timing.getDay() >= 0 && timing.getDay() < Day.NAMES.length ? Day.NAMES[timing.getDay()] : "");
        holder.time.setText(DateUtils.formatTime(timing.getStart()) + " - " + DateUtils.formatTime(timing.getEnd()));
        holder.subject.setText(timing.getSubjectName());
        holder.faculty.setText(timing.getFacultyName());
        // A listener is always set, and it is null when the row is not clickable. This way a
        // recycled holder never keeps a previous row's click. The lambda captures the timing for
        // this position.
        holder.itemView.setOnClickListener(Boolean.TRUE.equals(editable) && listener != null ? v -> listener.onTimingClicked(timing) : null);
    }

    @Override
    public int getItemCount() {
        return timings.size();
    }

    static class TimingViewHolder extends RecyclerView.ViewHolder {
        final TextView day;
        final TextView time;
        final TextView subject;
        final TextView faculty;

        TimingViewHolder(View view) {
            super(view);
            day = view.findViewById(R.id.tv_timing_day);
            time = view.findViewById(R.id.tv_timing_time);
            subject = view.findViewById(R.id.tv_timing_subject);
            faculty = view.findViewById(R.id.tv_timing_faculty);
        }
    }
}
