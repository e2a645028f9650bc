/*
 * A fragment that shows one test's leaderboard: the arguments choose the query, the DataManager
 * fetches marks, and RankAdapter draws the rows. Dependencies are injected from the host in
 * onViewCreated, so the host must be a BaseActivity. The request is tracked in a
 * CompositeDisposable that is cleared in onDestroyView, and the reply also checks getView() before
 * touching any widget.
 */
package co.valmera.app.ui.common.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.gca.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * One leaderboard tab of a test: "BATCH", the batch test's ranked students by rank, or "INSTITUTE", everyone who took
 * the test (in any batch) by marks; the first limit rows when a limit is given.
 */
public class LeaderboardRequest extends Fragment {
    @Inject
    public DataManager dataManager;
    @Inject
    public SchedulerProvider schedulerProvider;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Both short forms pass -1 as the limit, which means no limit; this one also passes -1 as
     * batchTestId.
     */
    public LeaderboardRequest newInstance(String type, int testId) {
        return newInstance(-1, type, testId, -1);
    }

    public LeaderboardRequest newInstance(String type, int testId, int batchTestId) {
        return newInstance(-1, type, testId, batchTestId);
    }

    /**
     * Builds the arguments that onViewCreated reads; a limit of 0 or below means the whole list.
     */
    public LeaderboardRequest newInstance(int limit, String type, int testId, int batchTestId) {
        Bundle args = new Bundle();
        args.putInt("PARAM_LIMIT", limit);
        args.putString("PARAM_TYPE", type);
        args.putInt("PARAM_TEST_ID", testId);
        args.putInt("PARAM_BATCH_TEST_ID", batchTestId);
        LeaderboardRequest fragment = new LeaderboardRequest();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((BaseActivity) requireActivity()).getActivityComponent().inject(this);
        Bundle args = requireArguments();
        // getInt returns 0 when PARAM_LIMIT is missing, which also means no limit.
        int limit = args.getInt("PARAM_LIMIT");
        // Any type other than exactly "BATCH", null included, takes the institute query.
        boolean batch = "BATCH".equals(args.getString("PARAM_TYPE"));
        RecyclerView list = view.findViewById(R.id.rv_leaderboard);
        TextView empty = view.findViewById(R.id.tv_no_leaderboard);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The batch call sends PARAM_BATCH_TEST_ID sorted by "rank"; the institute call sends
        // PARAM_TEST_ID sorted by "marks", "desc". A positive limit is passed as is and anything
        // else as null: limit 10 asks for 10 rows, while 0 or -1 sends null.
        disposables.add((batch ? dataManager.getTestMarks(dataManager.getAccessToken(), args.getInt("PARAM_BATCH_TEST_ID"), null, "rank", null, 1, null, limit > 0 ? limit : null)
                : dataManager.getTestMarks(dataManager.getAccessToken(), null, args.getInt("PARAM_TEST_ID"), "marks", "desc", null, 0, limit > 0 ? limit : null))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // Guards against a reply delivered after the view is gone, since empty and
                    // list belong to that old view.
                    if (getView() == null) return;
                    empty.setVisibility(response.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    // A new adapter is made on every reply and copies the list it receives.
                    list.setAdapter(new RankAdapter(response.getData(), batch));
                }, e -> {
                    // On error the empty text is shown, the list gets no adapter, and the error is
                    // not reported.
                    if (getView() != null) empty.setVisibility(View.VISIBLE);
                }));
    }

    @Override
    public void onDestroyView() {
        // clear rather than dispose keeps the container usable, so a request added when the view
        // is created again is not disposed at once.
        disposables.clear();
        super.onDestroyView();
    }

    /** A row per student: rank (the batch's own, or the place by marks), name and marks. */
    static class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<StudentMarks> students;
        /**
         * true prints each student's own rank from the server; false prints the row position plus
         * one, relying on the marks-descending order of the reply.
         */
        private final boolean batchRanks;

        RankAdapter(List<StudentMarks> students, boolean batchRanks) {
            this.students = new ArrayList<>(students);
            this.batchRanks = batchRanks;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract; the row's views
            // are looked up again on every bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leaderboard, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            StudentMarks student = students.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_rank)).setText("#" + (batchRanks ? student.getRank() : position + 1));
            ((TextView) holder.itemView.findViewById(R.id.tv_student_name)).setText(student.getName());
            ((TextView) holder.itemView.findViewById(R.id.tv_score)).setText(String.valueOf(student.getMarks()));
        }

        @Override
        public int getItemCount() {
            return students.size();
        }
    }
}
