/*
 * Lists the days of a class schedule, one row per Day, and lets the user set each day's start and
 * end time. onBindViewHolder shows the timing section for selected days and a no-class section for
 * the others. Tapping a row's start or end time opens a TimePickerFragment seeded from that Day.
 * The picked time is written into the Day and its row, and the first pick of each kind can be
 * copied to every day through applyStartTimeToAll or applyEndTimeToAll. days and activity are
 * public fields that must be set before the adapter is used.
 */
package co.valmera.app.ui.tutor.createclass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.days.Day;
import co.valmera.gca.R;

import java.util.ArrayList;

import co.valmera.app.ui.common.components.dialogs.TimePickerFragment;
import co.valmera.app.ui.common.components.listeners.TimeSetListener;
import co.valmera.app.utils.DateUtils;

public class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.DaysViewHolder> {

    public ArrayList<Day> days;
    public AppCompatActivity activity;

    public ArrayList<Day> getDays() {
        return days;
    }

    /**
     * startTimeApplied and endTimeApplied record that a copy-to-all has already happened;
     * applyToAllEnabled must be true for any copy to run.
     */
    public boolean startTimeApplied;
    public boolean endTimeApplied;
    public boolean applyToAllEnabled;

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public DaysViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the activity rather than the parent's context, so activity must be
        // non-null here.
        final View view = LayoutInflater.from(activity).inflate(R.layout.item_day, parent, false);

        return new DaysViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DaysViewHolder holder, int position) {

        final Day day = days.get(position);

        holder.tv_day_name.setText(day.getDayText());
        if (day.isSelected()) {
            holder.rl_day_timing.setVisibility(View.VISIBLE);
            holder.ll_no_class.setVisibility(View.GONE);
        } else {
            holder.rl_day_timing.setVisibility(View.GONE);
            holder.ll_no_class.setVisibility(View.VISIBLE);
        }

        // Times are bound for unselected days too, so the values are already in place when a day
        // becomes selected.
        holder.tv_day_from_time.setText(DateUtils.formatTime(day.getDayStartTime()));
        holder.tv_day_to_time.setText(DateUtils.formatTime(day.getDayEndTime()));

    }

    /**
     * Runs at most once per adapter. For example, with applyToAllEnabled true, a first pick of
     * 09:30:00 sets every day's start to it and sets startTimeApplied. A later pick of 10:00:00 on
     * one day then changes only that day. The whole list is redrawn after the copy.
     */
    public final void applyStartTimeToAll(String startTime) {
        if (!startTimeApplied && applyToAllEnabled) {
            for (Day day : days) {
                day.setDayStartTime(startTime);
            }
            startTimeApplied = true;
            notifyDataSetChanged();
        }
    }

    public final void applyEndTimeToAll(String dayEndTime) {
        if (!endTimeApplied && applyToAllEnabled) {
            for (Day day : days) {
                day.setDayEndTime(dayEndTime);
            }
            endTimeApplied = true;
            notifyDataSetChanged();
        }
    }

    public class DaysViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_day_name)
        public TextView tv_day_name;

        @BindView(R.id.ll_no_class)
        public LinearLayout ll_no_class;

        @BindView(R.id.rl_day_timing)
        public RelativeLayout rl_day_timing;

        @BindView(R.id.rl_day_from)
        public RelativeLayout rl_day_from;

        @BindView(R.id.rl_day_to)
        public RelativeLayout rl_day_to;

        @BindView(R.id.tv_day_from_time)
        public TextView tv_day_from_time;

        @BindView(R.id.tv_day_to_time)
        public TextView tv_day_to_time;

        public DaysViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.tv_remove_day)
        public void removeDay(){

        }

        @OnClick(R.id.rl_day_from)
        public void onStartTimingClicked() {

            // The Day is fetched at click time from the holder's current adapter position and
            // captured by the listener, which later updates it and this holder's text.
            final Day day = days.get(getAdapterPosition());

            TimePickerFragment timePickerFragment = new TimePickerFragment();
            timePickerFragment.setTime(Day.getHour(day.getDayStartTime()), Day.getMinute(day.getDayStartTime()), false);
            timePickerFragment.setTimeSetListener((hourOfDay, minute) -> {
                // Builds the stored form from the padded hour and minute with seconds fixed at 00;
                // only the displayed text goes through formatTime.
                String time = DateUtils.padWithZero(String.valueOf(hourOfDay))
                        + ":" + DateUtils.padWithZero(String.valueOf(minute)) + ":00";
                String viewTime = DateUtils.formatTime(time);
                day.setDayStartTime(time);
                tv_day_from_time.setText(viewTime);

                // Called after the single day is updated. When the copy runs, it rewrites every
                // day, this one included, with the same value and redraws the list.
                applyStartTimeToAll(time);

            });
            timePickerFragment.show(activity.getSupportFragmentManager(), TimePickerFragment.TAG);

        }

        @OnClick(R.id.rl_day_to)
        public void onEndTimingClicked() {

            final Day day = days.get(getAdapterPosition());

            TimePickerFragment timePickerFragment = new TimePickerFragment();
            timePickerFragment.setTime(Day.getHour(day.getDayEndTime()), Day.getMinute(day.getDayEndTime()), false);
            timePickerFragment.setTimeSetListener(new TimeSetListener() {
                @Override
                public void onTimeSet(int hourOfDay, int minute) {
                    String time = DateUtils.padWithZero(String.valueOf(hourOfDay))
                            + ":" + DateUtils.padWithZero(String.valueOf(minute)) + ":00";
                    String viewTime = DateUtils.formatTime(time);
                    day.setDayEndTime(time);
                    tv_day_to_time.setText(viewTime);

                    applyEndTimeToAll(time);

                }
            });
            timePickerFragment.show(activity.getSupportFragmentManager(), TimePickerFragment.TAG);

        }
    }
}
