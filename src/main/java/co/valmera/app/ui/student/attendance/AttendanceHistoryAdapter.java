/*
 * Shows one row per StudentAttendance in a RecyclerView with the date, an absence marker, subject,
 * faculty, class timings and a feedback status line, and forwards row taps to an
 * OnAttendanceClickListener. The list passed to the constructor is the adapter's backing store:
 * updateAttendances either appends to it or clears and refills it, then redraws every row. The
 * AttendancePresenter supplies date formatting and whether feedback can still be submitted, so it
 * must be ready before rows are bound.
 */
package co.valmera.app.ui.student.attendance;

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

import co.valmera.app.data.model.attendance.StudentAttendance;
import co.valmera.gca.R;

import java.util.ArrayList;

import co.valmera.app.ui.student.attendance.AttendancePresenter;
import co.valmera.app.ui.student.attendance.AttendanceView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils;

public class AttendanceHistoryAdapter extends RecyclerView.Adapter<AttendanceHistoryAdapter.AttendanceHistoryViewHolder> {

    public LayoutInflater inflater;
    /**
     * The backing list is held by reference, so updateAttendances changes the same object the
     * caller passed in.
     */
    public ArrayList<StudentAttendance> attendances;
    public OnAttendanceClickListener listener;
    public AttendancePresenter<AttendanceView> presenter;

    public AttendanceHistoryAdapter(ArrayList<StudentAttendance> attendances,
                                    Context context, AttendancePresenter<AttendanceView> presenter, OnAttendanceClickListener listener) {
        this.attendances = attendances;
        this.presenter = presenter;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public AttendanceHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttendanceHistoryViewHolder(inflater.inflate(R.layout.row_student_attendance_history, parent, false));
    }

    @Override
    public void onBindViewHolder(AttendanceHistoryViewHolder holder, int position) {
        StudentAttendance attendance = attendances.get(position);
        holder.tv_date.setText(presenter.getFormattedDate(attendance.getAttendanceDate()));

        // Only an isPresent value of exactly 1 counts as present; any other value shows the absent
        // marker.
        if (attendance.getIsPresent() == 1) {
            holder.tv_absent.setVisibility(View.GONE);
        } else {
            holder.tv_absent.setVisibility(View.VISIBLE);
        }

        holder.tv_topic.setText(attendance.getSubjectName());
        holder.tv_faculty_name.setText(attendance.getFacultyName());

        // The "by" label hides only when the faculty name is null; an empty name still shows it.
        if (attendance.getFacultyName() == null) {
            holder.tv_by_label.setVisibility(View.GONE);
        } else {
            holder.tv_by_label.setVisibility(View.VISIBLE);
        }

        // Both times are needed. If either is missing, the row shows the fixed "No timings" text
        // instead of half a range.
        if (attendance.getStartTime() != null && attendance.getEndTime() != null) {
            String startTime = DateUtils.formatTime(attendance.getStartTime());
            String endTime = DateUtils.formatTime(attendance.getEndTime());
            holder.tv_class_start_time.setText(startTime + " - " + endTime);
        } else {
            holder.tv_class_start_time.setText("No timings");
        }


        // A rating equal to the NO value means no feedback yet. Any other rating is shown as a
        // score out of 5; for example, a rating of 4 gives " • Feedback 4/5".
        if (attendance.getRating() == Analytics.YesNo.NO.getValue()) {
            // feedback is not present
            holder.ll_red_dot.setVisibility(View.GONE);

            // With no feedback, the text depends on two things. If submitting is allowed, present
            // rows invite feedback and absent rows show nothing. If submitting is off, the row
            // says feedback was not submitted.
            if (presenter.canSubmitFeedback()) {
                // feedback is enabled
                if (attendance.getIsPresent() == 1) {
                    // session is attended
                    holder.tv_feedback_rating.setText(" • Submit Feedback");
                    holder.tv_feedback_rating.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.progress_front));
                } else {
                    // session is absent
                    holder.tv_feedback_rating.setText("");
                    holder.tv_feedback_rating.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorText_Black_Alpha_99));
                }
            } else {
                // feedback is disabled
                holder.tv_feedback_rating.setText(" • Feedback Not Submitted");
                holder.tv_feedback_rating.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorText_Black_Alpha_99));
            }
        } else {
            // feedback is present
            holder.ll_red_dot.setVisibility(View.GONE);
            holder.tv_feedback_rating.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorText_Black_Alpha_99));
            holder.tv_feedback_rating.setText(" • Feedback " + attendance.getRating() + "/" + 5 /* star */);
        }
    }

    @Override
    public int getItemCount() {
        return attendances.size();
    }

    /**
     * Pass shouldClear true to replace the content, as on a fresh load, and false to append a
     * further page. notifyDataSetChanged then rebinds all rows either way.
     */
    public void updateAttendances(ArrayList<StudentAttendance> attendances, boolean shouldClear) {
        if (shouldClear) {
            this.attendances.clear();
        }
        this.attendances.addAll(attendances);
        notifyDataSetChanged();
    }

    public class AttendanceHistoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_date)
        public TextView tv_date;

        @BindView(R.id.tv_absent)
        public TextView tv_absent;

        @BindView(R.id.ll_topic)
        public View ll_topic;

        @BindView(R.id.tv_topic)
        public TextView tv_topic;

        @BindView(R.id.tv_faculty_name)
        public TextView tv_faculty_name;

        @BindView(R.id.tv_by_label)
        public TextView tv_by_label;

        @BindView(R.id.tv_class_start_time)
        public TextView tv_class_start_time;

        @BindView(R.id.ll_red_dot)
        public LinearLayout ll_red_dot;

        @BindView(R.id.tv_feedback_rating)
        public TextView tv_feedback_rating;

        public AttendanceHistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The tap reads the holder's adapter position at click time, so it follows the row
            // even after updates shift items.
            itemView.setOnClickListener(v -> {
                // -1 is RecyclerView's NO_POSITION, returned when the holder has no valid adapter
                // position, for example while its item is being removed. Ignoring the tap avoids
                // indexing the list with it.
                if (getAdapterPosition() == -1)
                    return;
                listener.onAttendanceClick(attendances.get(getAdapterPosition()));
            });
        }
    }

    public interface OnAttendanceClickListener {
        void onAttendanceClick(StudentAttendance studentAttendance);
    }
}
