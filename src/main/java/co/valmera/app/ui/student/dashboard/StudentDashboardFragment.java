/*
 * Shows a student's test dashboard: the total test count, a batch selector, a performance line
 * chart and a list of past tests filtered to either offline or online tests. Views are bound in
 * onCreateView, and setUp wires up the list, pull-to-refresh and the sort menu, and may start
 * loading. Dashboard data arriving in onDashboardLoaded fills the batch list and requests tests
 * for the selected batch. Tests arriving in onTestsLoaded are split into offline and online lists,
 * which feed both the chart and the adapter. The current filter is kept only as the text of
 * tv_sort_type, which is compared against string resources.
 */
package co.valmera.app.ui.student.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.student.dashboard.StudentBatchTest;
import co.valmera.app.data.model.student.dashboard.StudentDashboard;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemActivity;
import co.valmera.gca.R;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.views.charts.PerformanceChart;
import co.valmera.app.ui.student.dashboard.DashboardPresenter;
import co.valmera.app.ui.student.dashboard.DashboardView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;

import m.r.a.p_2;

public class StudentDashboardFragment extends BaseFragment implements DashboardView {

    /**
     * Created lazily on the first chart update and reused for every later one.
     */
    public PerformanceChart performanceChart;
    /**
     * Batches from the last dashboard load; while it is empty, the batch selector does nothing.
     */
    public ArrayList<BatchBaseModel> batches;
    /**
     * Filled by partitionTests on each tests load; created in setupSortMenu, so it must exist
     * before any tests arrive.
     */
    public ArrayList<StudentBatchTest> offlineTests;
    public ArrayList<StudentBatchTest> onlineTests;
    public PopupMenu sortMenu;
    /**
     * Survives dashboard reloads; when null, applySelectedBatch falls back to the first batch.
     */
    public BatchBaseModel selectedBatch;
    public TestsHistoryAdapter testsAdapter;

    @Inject
    public DashboardPresenter<DashboardView> presenter;

    @BindView(R.id.tv_num_tests)
    public TextView tv_num_tests;
    @BindView(R.id.tv_selected_batch)
    public TextView tv_selected_batch;

    @BindView(R.id.lc_performance)
    public LineChart lc_performance;

    @BindView(R.id.rv_tests)
    public RecyclerView rv_tests;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.ll_dashboard_header)
    public View ll_dashboard_header;
    @BindView(R.id.ll_select_batch)
    public View ll_select_batch;

    @BindView(R.id.ll_test_performance)
    public LinearLayout ll_test_performance;
    @BindView(R.id.tv_sort_type)
    public TextView tv_sort_type;
    @BindView(R.id.ll_sort_type)
    public LinearLayout ll_sort_type;


    /**
     * Arguments are an empty bundle, so TO_PERFORM_API_WORK reads as false unless a caller adds
     * it.
     */
    public static StudentDashboardFragment newInstance() {
        Bundle args = new Bundle();
        StudentDashboardFragment fragment = new StudentDashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setUp(View view) {
        // Turns off nested scrolling for the list and for the header, performance, selector and
        // chart views.
        ViewCompat.setNestedScrollingEnabled(rv_tests, false);
        ViewCompat.setNestedScrollingEnabled(ll_dashboard_header, false);
        ViewCompat.setNestedScrollingEnabled(ll_test_performance, false);
        ViewCompat.setNestedScrollingEnabled(ll_select_batch, false);
        ViewCompat.setNestedScrollingEnabled(lc_performance, false);

        // Starts with an empty list; updateTestsAdapter swaps in the offline or online tests
        // later.
        testsAdapter = new TestsHistoryAdapter(new ArrayList<>(), getActivity(), presenter);
        rv_tests.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_tests.setAdapter(testsAdapter);

        swipe_refresh_layout.setOnRefreshListener(() -> {
            if (!isLoading()){
                refreshTests();
            }
        });

        // Must run before any tests load, since it creates the offline and online lists that
        // partitionTests appends to.
        setupSortMenu();

        if (getArguments() != null) {
            toPerformApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
        }
        // Loads only once per fragment: loadData marks the data as loaded, so a later setUp skips
        // the fetch.
        if (toPerformApiWork && !isDataLoaded())
            loadData();
    }

    /**
     * Binds the annotated views, injects the presenter and attaches this fragment as its view;
     * setView needs the injection before it, and the returned unbinder is stored for release.
     */
    public final void initView(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
        initRootView((ViewGroup) view);
    }

    /**
     * Appends rather than replaces, so callers clear both lists first. A test whose type equals
     * the offline value goes to offlineTests and every other type goes to onlineTests. For
     * example, tests typed offline, online, offline leave two offline and one online.
     */
    public final void partitionTests(ArrayList<StudentBatchTest> receivedTests) {
        for (StudentBatchTest test : receivedTests) {
            if (test.getTestType() == Analytics.TestType.Offline.getValue()) {
                offlineTests.add(test);
            } else {
                onlineTests.add(test);
            }
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    @Override
    public boolean isLoading() {
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    @Override
    public void loadData() {
        p_2.b("SCREEN_REPORTS");
        // Starts the dashboard fetch and marks the data loaded at once, before any result arrives.
        refreshTests();
        setDataLoaded(true);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Keeps the pull-to-refresh spinner in step with the base loading state, here and in
        // showLoading.
        swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the same flag as setUp; a missing key gives false.
        if (getArguments() != null) {
            toPerformApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_dashboard, container, false);
        initView(view);
        // Batches start empty here and are filled by onDashboardLoaded.
        initBatches();
        return view;
    }

    public final void initBatches() {
        batches = new ArrayList<>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 is the request code also used by onSelectBatchClicked. The chosen batch comes back
        // under param_selected_item, and its tests are fetched right away.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            selectedBatch = data.getParcelableExtra("param_selected_item");
            tv_selected_batch.setText(selectedBatch.getName());
            presenter.fetchBatchTests(selectedBatch.getBatchCode());
        }
    }

    @Override
    public void onDashboardLoaded(StudentDashboard dashboardData) {
        tv_num_tests.setText(DateUtils2.formatCount(dashboardData.getTotalTests()));
        // Cleared first so that repeated dashboard loads replace the batch list instead of adding
        // duplicates.
        batches.clear();
        batches.addAll(dashboardData.getBatchList());
        applySelectedBatch();
    }

    @Override
    public void onTestsLoaded(ArrayList<StudentBatchTest> tests) {
        // Both lists are emptied on every load so that tests from a previously selected batch
        // never mix in.
        offlineTests.clear();
        onlineTests.clear();
        if (tests.size() > 0) {
            partitionTests(tests);
            updatePerformanceChart();
            updateTestsAdapter();
        } else {
            // With no tests, the chart is cleared directly rather than through
            // updatePerformanceChart, and the adapter gets a fresh empty list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lc_performance.clear();
            }
            testsAdapter.updateItems(new ArrayList<>());
        }
    }

    @OnClick(R.id.ll_select_batch)
    public void onSelectBatchClicked() {
        // Does nothing until a dashboard load has supplied batches; the current selection, if any,
        // is passed along too.
        if (batches.size() > 0) {
            Intent intent = new Intent(getActivity(), SelectSingleItemActivity.class);
            intent.putParcelableArrayListExtra("param_selectable_list", batches);
            if(selectedBatch != null)
                intent.putExtra("param_selected_item", selectedBatch);
            startActivityForResult(intent, 123);
        }
    }

    public final void refreshTests() {
        // Guards against a call before injection has set the presenter.
        if(presenter == null)
            return;
        // A restricted presenter only refreshes when it allows it; otherwise the spinner is stopped
        if (!presenter.isRefreshRestricted()) {
            presenter.fetchDashboard();
        }else if(presenter.canRefresh()){
            presenter.fetchDashboard();
        }else {
            // Without this, the spinner started by the swipe gesture would keep showing, because
            // no fetch runs.
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    public void selectDashboardTab() {
        // The cast fails when the host is not a BaseHomeActivity; the exception is logged instead
        // of thrown.
        try {
            ((BaseHomeActivity) getActivity()).setSearchListener((selectedPageType, searchTitle) -> {
                // Checks whether the selected page equals the dashboard page title.
                selectedPageType.equals(getString(R.string.view_pager_home_dashboard));
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void updatePerformanceChart() {
        // Chart work is skipped entirely below KitKat.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (performanceChart == null) {
            performanceChart = new PerformanceChart(getActivity(), lc_performance);
        }
        // Picks the list that matches the current filter text, and a null or empty list shows the
        // chart's empty state. Text matching neither option leaves the chart unchanged.
        if (tv_sort_type.getText().equals(getString(R.string.sort_by_online))) {
            if (onlineTests != null && onlineTests.size() > 0)
                performanceChart.setTests(onlineTests);
            else
                performanceChart.showEmpty();
        } else if (tv_sort_type.getText().equals(getString(R.string.sort_by_offline))) {
            if (offlineTests != null && offlineTests.size() > 0) {
                performanceChart.setTests(offlineTests);
            } else
                performanceChart.showEmpty();
        }
    }

    public final void setupSortMenu() {
        // The lists are created only if null, so running setup again keeps any existing tests.
        if (offlineTests == null) {
            offlineTests = new ArrayList<>();
        }
        if (onlineTests == null) {
            onlineTests = new ArrayList<>();
        }
        // Offline is the starting filter.
        tv_sort_type.setText(R.string.sort_by_offline);
        sortMenu = new PopupMenu(getActivity(), ll_sort_type);
        sortMenu.getMenuInflater().inflate(R.menu.menu_test_sort, sortMenu.getMenu());
        sortMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.sort_option_offline:
                    // Picking the filter that is already shown returns without redrawing.
                    if (tv_sort_type.getText().equals(getString(R.string.sort_by_offline)))
                        return true;
                    tv_sort_type.setText(R.string.sort_by_offline);
                    updatePerformanceChart();
                    updateTestsAdapter();
                    return true;
                case R.id.sort_option_online:
                    if (tv_sort_type.getText().equals(getString(R.string.sort_by_online)))
                        return true;
                    tv_sort_type.setText(R.string.sort_by_online);
                    updatePerformanceChart();
                    updateTestsAdapter();
                    return true;
                default:
                    // Unknown items are reported as not handled.
                    return false;
            }
        });
    }

    @OnClick(R.id.ll_sort_type)
    public void onSortBatchListClicked() {
        // sortMenu is created in setupSortMenu, so this relies on setUp having run.
        sortMenu.show();
    }

    public final void updateTestsAdapter() {
        // Hands the adapter the list for the filter currently shown; text that matches neither
        // option leaves the adapter as it is.
        if (tv_sort_type.getText().equals(getString(R.string.sort_by_online)))
            testsAdapter.updateItems(onlineTests);
        else if (tv_sort_type.getText().equals(getString(R.string.sort_by_offline)))
            testsAdapter.updateItems(offlineTests);
    }

    @Override
    public void onDestroy() {
        // Detaches the view before the base teardown; skipped if injection never happened.
        if(presenter != null){
            presenter.detachView();
        }
        super.onDestroy();
    }


    public final void applySelectedBatch() {
        // Keeps an earlier choice across reloads; otherwise it defaults to the first batch, and
        // with no batches nothing is fetched. For example, if the user picked B, a reload
        // returning batches A and B keeps B.
        if (selectedBatch == null) {
            if (batches == null || batches.size() <= 0)
                return;
            selectedBatch = batches.get(0);
        }
        tv_selected_batch.setText(selectedBatch.getName());
        presenter.fetchBatchTests(selectedBatch.getBatchCode());
    }

}
