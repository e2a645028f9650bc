/*
 * Shows a tutor the results of one batch test: header details from the test model, then, when at
 * least one student appeared, a summary, a grade pie chart and a paged, sortable list of student
 * marks. setUp reads the three arguments written by newInstance. If the bundled stats are null or
 * show no appeared students, it asks the host listener for stats, and it shows the no-stats text
 * only when those also fail. The injected presenter formats the header times and fetches student
 * pages, which arrive through onStudentsLoaded and go to the adapter. Tapping a student opens a
 * bottom sheet, and the leaderboard button opens LeaderBoardActivity with a type chosen by
 * isOnlineTest.
 */
package co.valmera.app.ui.tutor.testdetails.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.data.model.tests.stats.TestGrades;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.tutor.testdetails.StudentMarkAdapter;
import co.valmera.gca.R;

import com.github.mikephil.charting.charts.PieChart;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.charts.GradeChartHelper;
import co.valmera.app.ui.student.testdetails.SectionsAdapter;
import co.valmera.app.ui.tutor.tests.stats.BatchStatsPresenter;
import co.valmera.app.ui.tutor.tests.stats.BatchStatsView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;

public class TestStatsFragment extends BaseFragment implements BatchStatsView, StudentMarkAdapter.DetailsClickListener, SectionsAdapter.SectionListener {

    public static final String TAG = TestStatsFragment.class.getSimpleName();

    /**
     * All three are set in setUp from the arguments; batchStats may then be replaced by the host's
     * stats when the bundled value is null or reports no appeared students.
     */
    public TestBaseModel testModel;
    public BatchStats batchStats;
    public boolean isOnlineTest;

    /**
     * These view fields are filled by the binder created in setupView and set back to null when it
     * is unbound, so they hold views only between onCreateView and that unbind.
     */
    @BindView(R.id.tv_test_name)
    public TextView tv_test_name;
    @BindView(R.id.tv_assignee_name)
    public TextView tv_assignee_name;
    @BindView(R.id.tv_test_time)
    public TextView tv_test_time;
    @BindView(R.id.tv_test_date)
    public TextView tv_test_date;
    @BindView(R.id.ll_online_label)
    public LinearLayout ll_online_label;
    @BindView(R.id.ll_offline_label)
    public LinearLayout ll_offline_label;

    @BindView(R.id.common_layout_footer)
    public View common_layout_footer;
    @BindView(R.id.tv_no_stats)
    public TextView tv_no_stats;
    @BindView(R.id.rv_students_marks)
    public RecyclerView rv_students_marks;
    @BindView(R.id.chart_batch_test_stats)
    public PieChart chart_batch_test_stats;
    @BindView(R.id.tv_avg_grade)
    public TextView tv_avg_grade;
    @BindView(R.id.tv_total_marks)
    public TextView tv_total_marks;
    @BindView(R.id.tv_avg_marks)
    public TextView tv_avg_marks;
    @BindView(R.id.tv_avg_time_taken_label)
    public TextView tv_avg_time_taken_label;
    @BindView(R.id.tv_avg_time_taken)
    public TextView tv_avg_time_taken;
    @BindView(R.id.tv_mins)
    public TextView tv_mins;
    @BindView(R.id.tv_total_students)
    public TextView tv_total_students;
    @BindView(R.id.tv_appeared_students)
    public TextView tv_appeared_students;

    @BindView(R.id.b_edit_marks)
    public Button b_edit_marks;
    @BindView(R.id.b_show_leaderBoard)
    public Button b_show_leaderBoard;

    @BindView(R.id.ll_stats)
    public LinearLayout ll_stats;
    @BindView(R.id.ll_header)
    public LinearLayout llHeader;
    @BindView(R.id.rl_online_data)
    public RelativeLayout rl_online_data;

    @BindView(R.id.ll_students)
    public View ll_students;
    @BindView(R.id.ll_score)
    public View ll_score;

    /**
     * Injected in setupView, which also gives it this view; onDestroy detaches it. It formats
     * header times and pages the student list.
     */
    @Inject
    public BatchStatsPresenter<BatchStatsView> presenter;

    /**
     * Non-null only between onAttach and onDetach; setUp and the edit-marks click both read it
     * inside that window.
     */
    public OnFragmentInteractionListener listener;
    /**
     * Created only by setupStudentList, which runs only when stats with appeared students are
     * shown; it stays null otherwise, hence the null checks in the sort clicks.
     */
    public StudentMarkAdapter adapter;

    /**
     * The bundle keys here must match the ones read back in setUp. batchStats may be null;
     * setUp then asks the host for stats.
     */
    public static TestStatsFragment newInstance(BatchStats batchStats, TestBaseModel testModel, boolean isOnlineTest) {
        TestStatsFragment testStatsFragment = new TestStatsFragment();
        Bundle args = new Bundle();
        // The values go in as Parcelables through the argument bundle, so they are still there
        // when the fragment is re-created.
        args.putParcelable("param_test", testModel);
        args.putParcelable("PARAM_TEST_STATS", batchStats);
        args.putBoolean("param_is_online_test", isOnlineTest);
        testStatsFragment.setArguments(args);
        return testStatsFragment;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return getHostActivity();
    }

    /**
     * Order matters. Views must be bound and the presenter injected and attached before setUp (called
     * once the view is created), because bindTestDetails already calls presenter.formatTime and formatDateTime.
     */
    public final void setupView(View view) {
        // Binding fills the annotated fields and hooks the click methods; the returned Unbinder is
        // handed to the base class so those bindings can be cleared later.
        setUnBinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    /**
     * Fails fast when the host does not implement the listener, since setUp and the edit-marks
     * click call it without a null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View parentView = inflater.inflate(R.layout.fragment_test_stats, container, false);
        setupView(parentView);
        return parentView;
    }

    @Override
    public void onDestroy() {
        // presenter is null when no view was ever created, since injection happens only in
        // setupView.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment holding on to an activity it is no longer
        // attached to.
        listener = null;
    }

    @OnClick(R.id.b_edit_marks)
    public void onEditMarksClicked() {
        // Both checks are host decisions: when marks cannot be submitted the tap does nothing at
        // all, and when they can but the user lacks edit access, a toast is shown instead of
        // opening the editor.
        if (listener.canSubmitMarks()) {
            if (listener.hasEditAccess()) {
                listener.openMarksEditor();
            } else {
                showToast(R.string.faculty_access_error);
            }
        }
    }

    @OnClick(R.id.ll_score)
    public void onMarksSortClicked() {
        // Tapping the score header toggles score ordering in the adapter; before the list exists
        // the tap is ignored.
        if (adapter != null) adapter.toggleScoreSort();
    }


    @OnClick(R.id.ll_students)
    public void onNamesSortClicked() {
        // Tapping the name header toggles name ordering, ignored before the list exists.
        if (adapter != null) adapter.toggleNameSort();
    }


    @OnClick(R.id.b_show_leaderBoard)
    public void onViewLeaderClicked() {
        // Both branches send the same batch test id and test id; only the analytics event name and
        // PARAM_TYPE differ, TYPE_BOTH for online tests and TYPE_BATCH_ONLY for offline ones.
        // batchStats is set here because in every setUp path the button is made visible only by
        // setupStudentList.
        if (isOnlineTest) {
            logEvent("Online test leaderboard click", testModel);
            startActivity(new Intent(getActivity(), LeaderBoardActivity.class)
                    .putExtra("PARAM_BATCH_TEST_ID", testModel.getBatchTestId())
                    .putExtra("PARAM_TEST_ID", batchStats.getTestDetails().getTestId())
                    .putExtra("PARAM_TYPE", "TYPE_BOTH"));
        } else {
            logEvent("Offline test leaderboard click", testModel);
            startActivity(new Intent(getActivity(), LeaderBoardActivity.class)
                    .putExtra("PARAM_BATCH_TEST_ID", testModel.getBatchTestId())
                    .putExtra("PARAM_TEST_ID", batchStats.getTestDetails().getTestId())
                    .putExtra("PARAM_TYPE", "TYPE_BATCH_ONLY"));
        }
    }

    /**
     * Fills the header from testModel alone, so it can run before stats are checked. Online tests
     * show a time range for the CLP_CMS online type or only an end time otherwise, and offline
     * tests show a start time. The matching online or offline label is shown and the other hidden;
     * the date view and the footer are hidden in every case.
     */
    public final void bindTestDetails() {
        tv_test_name.setText(testModel.getTestName());
        tv_assignee_name.setText("by " + testModel.getTutorName());
        tv_test_date.setVisibility(View.GONE);
        if (testModel.getTestType() == Analytics.TestType.Online.getValue()) {
            if (testModel.getOnlineTestType() == Analytics.OnlineTestType.CLP_CMS.getValue()) {
                // Both ends are formatted by the presenter and joined as "start - end".
                tv_test_time.setText(String.format(Locale.ENGLISH, "%s - %s", presenter.formatTime(testModel.getStartTime()), presenter.formatTime(testModel.getEndTime())));
            } else {
                tv_test_time.setText(String.format(Locale.ENGLISH, "Ends at %s", presenter.formatDateTime(testModel.getEndTime())));
            }
            ll_online_label.setVisibility(View.VISIBLE);
            ll_offline_label.setVisibility(View.GONE);
        } else {
            tv_test_time.setText(String.format(Locale.ENGLISH, "Starts at %s", presenter.formatDateTime(testModel.getStartTime())));
            ll_offline_label.setVisibility(View.VISIBLE);
            ll_online_label.setVisibility(View.GONE);
        }

        common_layout_footer.setVisibility(View.GONE);
    }

    public final void bindStatsSummary() {
        // Appeared and total students share one line, e.g. 18 appeared of 25 shows "18" followed
        // by " /25".
        tv_appeared_students.setText(String.valueOf(batchStats.getAppearedStudents()));
        tv_total_students.setText(" /" + String.valueOf(batchStats.getTotalStudents()));
        // The third metric slot is shared. Online tests show the average time taken in minutes, or
        // in seconds when DateUtils2.getMinutes gives 0 or less. Offline tests reuse the slot for
        // maximum marks and hide the unit.
        if (isOnlineTest) {
            tv_mins.setVisibility(View.VISIBLE);
            tv_avg_time_taken_label.setText("Avg. time taken");
            if (DateUtils2.getMinutes(batchStats.getAvgTimeTaken()) > 0) {
                tv_avg_time_taken.setText(String.valueOf(DateUtils2.getMinutes(batchStats.getAvgTimeTaken())));
                tv_mins.setText(" mins");
            } else {
                tv_avg_time_taken.setText(String.valueOf(DateUtils2.getSeconds(batchStats.getAvgTimeTaken())));
                tv_mins.setText(" sec");
            }
        } else {
            tv_mins.setVisibility(View.GONE);
            tv_avg_time_taken_label.setText("Maximum Marks");
            tv_avg_time_taken.setText(String.valueOf(batchStats.getMaxMarks()));
        }
        // The average is shown to one decimal with US locale so the separator is a dot, e.g.
        // 12.345 shows as 12.3; the maximum beside it is truncated to an int.
        tv_avg_marks.setText(String.format(Locale.US, "%.1f", batchStats.getAvgMarks()));
        tv_total_marks.setText(" /" + String.valueOf((int) batchStats.getMaxMarks()));

        tv_avg_grade.setText(batchStats.getAvgGrade());
    }

    public final void setupStudentList() {
        // Hidden before the scan so the button ends up visible only when the loop below finds a
        // ranked student.
        b_show_leaderBoard.setVisibility(View.GONE);
        //if any student is ranked, show the button
        for (StudentMarks student : batchStats.getStudents()) {
            if (student.getRank() != 0) {
                b_show_leaderBoard.setVisibility(View.VISIBLE);
                break;
            }
        }
        // The adapter starts from the students already inside batchStats and the maximum marks
        // truncated to int; sections are enabled when the stats flag equals YES. The time column
        // follows testModel's type rather than isOnlineTest.
        adapter = new StudentMarkAdapter(getActivity(), batchStats.getStudents(), (int) batchStats.getMaxMarks(), this, false, batchStats.getIsSectionsEnabled() == Analytics.YesNo.YES.getValue());
        adapter.setShowTimeTaken(testModel.getTestType() == Analytics.TestType.Online.getValue());
        rv_students_marks.setHasFixedSize(true);
        rv_students_marks.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_students_marks.setAdapter(adapter);
        // true asks for the first page; the scroll listener below asks for later pages with false.
        presenter.fetchStudents(true, testModel.getBatchTestId());
        rv_students_marks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Load the next page once the last item is visible
                try {
                    // Example: with 20 items loaded, last visible position 19 plus one equals the
                    // count, so the next page is requested unless a load is already running or the
                    // presenter reports no more students.
                    if (layoutManager.findLastVisibleItemPosition() + 1 == recyclerView.getAdapter().getItemCount()) {
                        if (!presenter.isLoading() && presenter.hasMoreStudents()) {
                            presenter.fetchStudents(false, testModel.getBatchTestId());
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this check is printed and swallowed, so a scroll event does
                    // not end the screen.
                    e.printStackTrace();
                }
            }
        });
    }

    public final void drawGradeChart() {
        // Without grades the chart is left as inflated.
        if (batchStats.getGrades() == null) {
            return;
        }
        // The values come from the stats' grades and the names from TestGrades, and both go to the
        // chart helper.
        new GradeChartHelper().setupPieChart(chart_batch_test_stats, TestGrades.getGradeValues(batchStats.getGrades()), TestGrades.getGradeNames());
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setUp(View view) {
        testModel = getArguments().getParcelable("param_test");
        batchStats = getArguments().getParcelable("PARAM_TEST_STATS");
        isOnlineTest = getArguments().getBoolean("param_is_online_test");

        // The header needs only testModel, so it is drawn even when no stats exist.
        bindTestDetails();

        // Stats count only when at least one student appeared; zero is treated like null, so an
        // empty summary is never drawn. Edit marks stays visible for offline tests only, and the
        // online data block is shown either way.
        if (batchStats != null && batchStats.getAppearedStudents() > 0) {
            bindStatsSummary();
            drawGradeChart();
            setupStudentList();
            ll_stats.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.VISIBLE);
            tv_no_stats.setVisibility(View.GONE);
            b_edit_marks.setVisibility(View.VISIBLE);
            if (isOnlineTest) {
                b_edit_marks.setVisibility(View.GONE);
                rl_online_data.setVisibility(View.VISIBLE);
            } else {
                rl_online_data.setVisibility(View.VISIBLE);
                b_edit_marks.setText("Edit marks");
            }
        } else {
            batchStats = listener.getBatchStats();    //Fall back to the host's stats
            // The host's stats go through the same check and the same display steps as the bundled
            // ones.
            if (batchStats != null && batchStats.getAppearedStudents() > 0) {
                bindStatsSummary();
                drawGradeChart();
                setupStudentList();
                ll_stats.setVisibility(View.VISIBLE);
                llHeader.setVisibility(View.VISIBLE);
                tv_no_stats.setVisibility(View.GONE);
                b_edit_marks.setVisibility(View.VISIBLE);
                if (isOnlineTest) {
                    b_edit_marks.setVisibility(View.GONE);
                    rl_online_data.setVisibility(View.VISIBLE);
                } else {
                    rl_online_data.setVisibility(View.VISIBLE);
                    b_edit_marks.setText("Edit marks");
                }
            } else {
                // Neither source has usable stats, so everything below the header is hidden and
                // only the no-stats text is shown.
                ll_stats.setVisibility(View.GONE);
                llHeader.setVisibility(View.GONE);
                b_edit_marks.setVisibility(View.GONE);
                tv_no_stats.setVisibility(View.VISIBLE);
                b_show_leaderBoard.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStatsCleared() {
    }

    @Override
    public void onStatsRefreshed() {
    }

    @Override
    public void onStudentsLoaded(BatchStats batchStats, boolean isRefresh) {
        // Empty pages are skipped and never reach the adapter; isRefresh is passed on unchanged.
        if (!batchStats.getStudents().isEmpty()) {
            adapter.updateStudents(batchStats.getStudents(), isRefresh);
        }
    }

    @Override
    public void showFetchError() {
        showErrorMessage("Error fetching stats !!\nTry again");
    }

    @Override
    public void onDetailsClick(StudentMarks student, boolean isOnlineTest) {
        // Uses the online flag passed in by the row callback, which shadows this fragment's field.
        showStudentSheet(student, isOnlineTest);
    }

    /**
     * Builds a new bottom sheet on each call. Null marks show N/A for both score and grade, and
     * the section list is filled only when the student has sections. For online tests the bottom
     * button reads View Report and opens the student's solution URL in CMSWebviewActivity, leaving
     * the sheet open; otherwise it reads Done and dismisses the sheet.
     */
    public final void showStudentSheet(StudentMarks student, boolean isOnlineTest) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());

        // Inflated with no parent because the dialog supplies the container in setContentView.
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_test_stats, null);
        CircularImageView iv_student_image = view.findViewById(R.id.iv_student_image);
        TextView tv_student_name = view.findViewById(R.id.tv_student_name);
        TextView tv_score = view.findViewById(R.id.tv_score);
        TextView tv_grade = view.findViewById(R.id.tv_grade);
        RecyclerView rv_sections = view.findViewById(R.id.rv_sections);
        TextView tv_done = view.findViewById(R.id.tv_done);

        ImageLoader.loadProfileImage(iv_student_image, student.getImageUrl(), student.getName());
        tv_student_name.setText(student.getName());

        if (student.getMarks() == null) {
            tv_score.setText("N/A");
            tv_grade.setText("N/A");
        } else {
            tv_score.setText(String.format(Locale.getDefault(), "Total Score: %s", student.getMarks()));
            tv_grade.setText(String.format(Locale.getDefault(), "Grade: %s", student.getGrade()));
        }

        if (student.getSectionsList() != null) {
            // This fragment receives the section callbacks.
            rv_sections.setAdapter(new SectionsAdapter(requireContext(), student.getSectionsList(), false, true, this));
        }

        if (isOnlineTest) {
            tv_done.setText("View Report");
            tv_done.setOnClickListener(view1 -> {
                requireContext().startActivity(new Intent(requireContext(), CMSWebviewActivity.class)
                        .putExtra("PARAM_CMS_URL", student.getSolutionUrl())
                );
            });
        } else {
            tv_done.setText("Done");
            tv_done.setOnClickListener(view1 -> {
                dialog.dismiss();
            });
        }

        dialog.setContentView(view);
        dialog.show();
    }


    @Override
    public void onTestLinkSelected(TestLinkModel.TestLink testLink, TestBaseModel testModel) {
    }

    @Override
    public void onStudentStatsLoaded(StudentTestStatsv2 studentTestStatsv2) {

    }

    /**
     * Sends a map with the action name, batch id and test name. Any exception is logged instead of
     * breaking the click, including the one requireContext throws once the fragment is detached.
     */
    public final void logEvent(String eventName, TestBaseModel testModel) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ACTION", eventName);
            map.put("batchId", testModel.getBatchId());
            map.put("testName", testModel.getTestName());

            AnalyticsTracker.trackEvent(map, requireContext());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Contract the host activity must meet, enforced in onAttach: it supplies fallback stats for
     * setUp, and it controls and opens the marks editor for the edit button.
     */
    public interface OnFragmentInteractionListener {
        BatchStats getBatchStats();

        boolean canSubmitMarks();

        boolean hasEditAccess();

        void openMarksEditor();
    }
}
