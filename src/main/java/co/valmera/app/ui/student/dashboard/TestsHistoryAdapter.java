/*
 * Shows a student's batch tests in a RecyclerView, one item_batch_test row per StudentBatchTest.
 * onCreateViewHolder inflates the row, and the holder binds its views and sets fixed visibility
 * and icons once. onBindViewHolder then fills each row from items at its position, choosing the
 * marks text, an online or offline label and a time line. The list object passed to the
 * constructor is shared: updateItems empties and refills it in place, then redraws all rows.
 */
package co.valmera.app.ui.student.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.student.dashboard.StudentBatchTest;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.ui.student.dashboard.DashboardPresenter;
import co.valmera.app.ui.student.dashboard.DashboardView;
import co.valmera.app.utils.Analytics;

public class TestsHistoryAdapter extends RecyclerView.Adapter<TestsHistoryAdapter.TestsHistoryViewHolder> {

    /**
     * Backing list read directly by getItemCount and onBindViewHolder, so it must not be null.
     */
    public ArrayList<StudentBatchTest> items;
    /**
     * Used only for its formatTime and formatDateTime methods when building the time line.
     */
    public DashboardPresenter<DashboardView> dateFormatter;
    public LayoutInflater layoutInflater;

    public TestsHistoryAdapter(ArrayList<StudentBatchTest> items, Context context, DashboardPresenter<DashboardView> dateFormatter) {
        this.items = items;
        this.dateFormatter = dateFormatter;
        // Inflater is created once from the context and reused for every row.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public TestsHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false uses the parent's layout params but leaves attaching the row to
        // RecyclerView.
        View view = layoutInflater.inflate(R.layout.item_batch_test, viewGroup, false);
        return new TestsHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TestsHistoryViewHolder holder, int position) {

        StudentBatchTest el = items.get(position);

        holder.tv_test_name.setText(el.getTestName());
        holder.tv_assignee_name.setText(String.format("by %s", el.getTutorName()));

        // A null score means the row shows Absent and blanks the total; otherwise, for example, a
        // score of 18 with max 25 shows 18 and /25.
        if (el.getScoredMarks() == null) {
            holder.tv_marks_obtained.setText("Absent");
            // The total is cleared explicitly because a recycled holder may still show a previous
            // row's total.
            holder.tv_total_marks.setText("");
        } else {
            holder.tv_marks_obtained.setText(String.valueOf(el.getScoredMarks()));
            holder.tv_total_marks.setText(String.format("/%s", String.valueOf(el.getMaxMarks())));
        }
        // The date line is hidden for every row; only the time line is filled below.
        holder.tv_test_date.setVisibility(View.GONE);
        // Only a test type equal to the Online value takes this branch; any other value falls to
        // the offline branch.
        if (el.getTestType() == Analytics.TestType.Online.getValue()) {

            // The CLP_CMS online kind shows a start-to-end time range; other online kinds show
            // only the end, with its date.
            if (el.getOnlineTestType() == Analytics.OnlineTestType.CLP_CMS.getValue())
                holder.tv_test_time.setText(String.format(Locale.ENGLISH, "%s - %s", dateFormatter.formatTime(el.getStartTime()), dateFormatter.formatTime(el.getEndTime())));
            else
                holder.tv_test_time.setText(String.format(Locale.ENGLISH, "%s %s", "Ends at ", dateFormatter.formatDateTime(el.getEndTime())));
            // Both labels are set on every bind because holders are reused, so a row once shown as
            // online would otherwise keep that label when it shows an offline test.
            holder.ll_online_label.setVisibility(View.VISIBLE);
            holder.ll_offline_label.setVisibility(View.GONE);
        } else {
            // Offline tests show when they start rather than when they end.
            holder.tv_test_time.setText(String.format(Locale.ENGLISH, "%s %s", "Starts at ", dateFormatter.formatDateTime(el.getStartTime())));
            holder.ll_offline_label.setVisibility(View.VISIBLE);
            holder.ll_online_label.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears and refills the same list rather than replacing the reference, so the list the caller
     * gave the constructor changes too. If the argument is that very list, clear empties it first
     * and nothing is added.
     */
    public void updateItems(ArrayList<StudentBatchTest> items) {
        this.items.clear();
        this.items.addAll(items);
        // Every row is redrawn because no finer change is reported.
        notifyDataSetChanged();
    }

    public class TestsHistoryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_test_name)
        public TextView tv_test_name;
        @BindView(R.id.tv_assignee_name)
        public TextView tv_assignee_name;
        @BindView(R.id.tv_test_time)
        public TextView tv_test_time;
        @BindView(R.id.tv_test_date)
        public TextView tv_test_date;
        @BindView(R.id.ll_marks)
        public LinearLayout ll_marks;
        @BindView(R.id.tv_marks_obtained)
        public TextView tv_marks_obtained;
        @BindView(R.id.tv_total_marks)
        public TextView tv_total_marks;
        @BindView(R.id.ll_online_label)
        public LinearLayout ll_online_label;
        @BindView(R.id.ll_offline_label)
        public LinearLayout ll_offline_label;
        @BindView(R.id.common_layout_footer)
        public View common_layout_footer;

        /**
         * ButterKnife.bind must run before the lines below, which use the bound fields. Marks are
         * always shown, the footer is hidden, and the clock and calendar icons are placed left of
         * the time and date texts, once per holder rather than on each bind.
         */
        public TestsHistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ll_marks.setVisibility(View.VISIBLE);
            common_layout_footer.setVisibility(View.GONE);
            tv_test_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock_time_colorsecondarytext, 0, 0, 0);
            tv_test_date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_date_range_colorsecondarytext, 0, 0, 0);
        }
    }
}
