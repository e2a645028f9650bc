/*
 * Holds its own copy of the test rows, draws each one into name, subject, type and time views, and
 * routes taps to a TestsRefreshListener. submitList replaces the whole copy and redraws every row.
 * The row click and the attempt button both hand the same test object to the listener. Whether the
 * attempt button shows is decided again on each bind, from the test's type, attempted flag and
 * date type.
 */
package co.valmera.app.ui.tutor.batch.tests;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils;
import co.valmera.gca.R;

/**
 * The batch's tests, one row each: name, subject, type and time (as the result screen shows it); an online test a student has not attempted and
 * that is not over gets an attempt button.
 */
public class BatchTestsAdapter extends RecyclerView.Adapter<BatchTestsAdapter.TestViewHolder> {
    private final List<TestListItem> items = new ArrayList<>();
    private final TestsRefreshListener listener;

    public BatchTestsAdapter(List<TestListItem> items, TestsRefreshListener listener) {
        // Copying into a private list means later changes to the caller's list do not reach the
        // adapter until submitList is called.
        this.items.addAll(items);
        this.listener = listener;
    }

    public void submitList(List<? extends TestListItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_test, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TestViewHolder holder, int position) {
        // Every item is cast to TestBaseModel, so a TestListItem of any other class would throw
        // ClassCastException here.
        TestBaseModel test = (TestBaseModel) items.get(position);
        boolean online = test.getTestType() == Analytics.TestType.Online.getValue();
        holder.name.setText(test.getTestName());
        holder.subject.setText(test.getSubjectName());
        holder.type.setText(online ? "Online" : "Offline");
        holder.time.setText(online ? "Ends at " + DateUtils.serverDateTime(test.getEndTime()) : "Starts at " + DateUtils.serverDateTime(test.getStartTime()));
        // The button shows only when all three conditions hold: the test is online, its attempted
        // flag is not YES, and its date type is not 2. For example, an offline test never gets the
        // button, whatever its other fields are. The explicit GONE is needed because a recycled
        // holder may still have the button visible.
        holder.attempt.setVisibility(online && test.getIsAttempted() != Analytics.YesNo.YES.getValue()
                && test.getTestDateType() != 2 ? View.VISIBLE : View.GONE);
        holder.attempt.setOnClickListener(v -> listener.onTestAttempt(test));
        holder.itemView.setOnClickListener(v -> listener.onTestClicked(test));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TestViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView subject;
        final TextView type;
        final TextView time;
        final Button attempt;

        TestViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_test_name);
            subject = view.findViewById(R.id.tv_test_subject);
            type = view.findViewById(R.id.tv_test_type);
            time = view.findViewById(R.id.tv_test_time);
            attempt = view.findViewById(R.id.btn_attempt_test);
        }
    }
}
