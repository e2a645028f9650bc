/*
 * Shows a paged, searchable list of students for the payments screen and lets the user narrow it
 * by batch. The presenter sends pages of students back through showStudents and the batch list
 * through onBatchesLoaded. The fragment holds the adapter, the chosen batch filter and the search
 * debounce timer. Every student fetch goes through loadStudents, which on a refresh clears the
 * adapter and resets the presenter's paging before asking for the current page with
 * selectedBatchIds. bindViews must bind the views and inject the presenter before setUp creates
 * the adapter and timer that loading and searching depend on.
 */
package co.valmera.app.ui.tutor.feemanagement.students.list;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.list.TotalBatchesModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsAdapter;
import co.valmera.gca.R;

import com.cloudinary.utils.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.tutor.fees.records.students.StudentListPresenter;
import co.valmera.app.ui.tutor.fees.records.students.StudentListView;
import co.valmera.app.ui.tutor.fees.batches.filter.adapter.BatchFilterAdapter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;

public class PaymentStudentsFragment extends BaseFragment implements StudentListView {
    /**
     * Filled by getActivityComponent().inject in bindViews; it stays null until then, which is why
     * onDestroy checks it.
     */
    @Inject
    StudentListPresenter<StudentListView> presenter;
    @BindView(R.id.layout_search)
    LinearLayout layout_search;
    @BindView(R.id.search_view)
    SearchView search_view;
    @BindView(R.id.tv_search)
    TextView tv_search;
    @BindView(R.id.rv_students)
    RecyclerView rv_students;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.ll_no_students)
    LinearLayout ll_no_students;
    @BindView(R.id.ll_students_present)
    LinearLayout ll_students_present;
    /**
     * Bound to R.id.tv_heading; setupFilterView(true) sets its text to "STUDENTS".
     */
    @BindView(R.id.tv_heading)
    TextView tv_filter_label;
    @BindView(R.id.ll_filter)
    LinearLayout ll_filter;
    @BindView(R.id.iv_filter)
    ImageView iv_filter;
    private BatchStudentsAdapter studentsAdapter;
    /**
     * Created in setUp and replaced on each non-empty query change. It is cancelled both when the
     * query is cleared and in onDestroy.
     */
    private Timer timer;
    /**
     * Uses the looper of the thread that constructs the fragment; debounced searches are posted
     * through it so they leave the Timer's background thread.
     */
    private final Handler handler = new Handler();
    /**
     * Grows through addAll on each onBatchesLoaded call and is replaced by the adapter's list when
     * the filter is applied; its selection flags set the dialog's select-all label.
     */
    private ArrayList<BatchList> batches = new ArrayList<>();
    /**
     * Null means no batch filter; otherwise ids in brackets, e.g. batches 4 and 9 give "[4,9]".
     */
    String selectedBatchIds = null;

    public static PaymentStudentsFragment newInstance() {
        return new PaymentStudentsFragment();
    }

    public PaymentStudentsFragment() {
        // Required empty public constructor
    }


    @Override
    public void showStudents(ArrayList<StudentBaseModel> students) {
        // The adapter appends, so pages pile up until a refresh in loadStudents clears it; the
        // empty view is shown only when the total after appending is zero, e.g. a refresh that
        // returns no students.
        studentsAdapter.addStudents(students);

        if (studentsAdapter.getItemCount() < 1) {
            ll_no_students.setVisibility(View.VISIBLE);
            ll_students_present.setVisibility(View.GONE);
        } else {
            ll_no_students.setVisibility(View.GONE);
            ll_students_present.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing false does nothing, so the label and click listener appear only once onBatchesLoaded
     * finds at least one batch.
     */
    private void setupFilterView(boolean status) {
        if (status) {
            tv_filter_label.setText(String.format("STUDENTS"));
            ll_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBatchFilterDialog();
                }
            });
        }
    }

    @Override
    public void loadData() {
        // Starts from a reset first page, then requests the batches that decide whether the filter
        // appears.
        loadStudents(true);
        fetchBatches();
        setDataLoaded(true);
    }

    public interface OnFragmentInteractionListener {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, even though it declares no methods;
        // attaching anywhere else throws.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payments_students,
                container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        // Views are bound first, then the presenter is injected, then the view is attached to it;
        // the unbinder goes to the base fragment.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    @Override
    public void setUp(View view) {
        setupSearchView();
        setupFilterView(false);
        rv_students.setHasFixedSize(true);
        rv_students.setLayoutManager(new LinearLayoutManager(getActivity()));
        // showStudents and loadStudents use this adapter, so setUp must run before any data
        // arrives.
        studentsAdapter = new BatchStudentsAdapter(getActivity(), new ArrayList<>(), 98);

        studentsAdapter.setStudentActionListener(new BatchStudentsAdapter.StudentActionListener() {
            @Override
            public void onStudentClicked(StudentBaseModel student) {

                DeeplinkModel deeplinkModel = new DeeplinkModel();
                // Opens the student's profile with "payments" as the second parameter; for
                // example, student id 57 sends paramOne "57".
                deeplinkModel.setScreen("USER_PROFILE");
                deeplinkModel.setParamOne(String.valueOf(student.getId()));
                deeplinkModel.setParamTwo("payments");
                DeeplinkRouter.DeeplinkNavigator.navigate(requireContext(), deeplinkModel, presenter.getSource());
            }

            @Override
            public void onOptionsClicked(StudentBaseModel student) {
            }
        });

        rv_students.setAdapter(studentsAdapter);
        rv_students.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int pos = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and last visible index 19, pos + 1 equals 20, so the next
                // page loads.
                int numItems = layoutManager.getItemCount();

                // Load the next page once the last item becomes visible
                if ((pos + 1) == numItems && !presenter.isLoading() && presenter.hasMoreStudents()) {
                    // Passing false keeps the current rows and page counter. The loading and
                    // has-more checks stop repeated scroll events from sending duplicate requests
                    // while a page is still loading.
                    loadStudents(false);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        timer = new Timer();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.detachView();
        // Cancelling the timer and clearing the handler stops a pending debounced search from
        // reaching a destroyed fragment.
        if (timer != null) timer.cancel();

        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.layout_search)
    void onSearchClicked() {
        // Expands the search field only when it is collapsed, hiding the placeholder text over it.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @Override
    public void onBatchesLoaded(TotalBatchesModel totalBatchesModel) {
        // Batches are added to those already held rather than replacing them, and the filter stays
        // hidden until at least one batch exists.
        if (null != totalBatchesModel && null != totalBatchesModel.getTotalBatches()) {
            if (null != totalBatchesModel.getTotalBatches().getBatchesList() && totalBatchesModel.getTotalBatches().getBatchesList().size() > 0) {
                batches.addAll(totalBatchesModel.getTotalBatches().getBatchesList());
            }
            if (batches.size() > 0) {
                ll_filter.setVisibility(View.VISIBLE);
                setupFilterView(true);
            }
        }

    }

    private void fetchBatches() {
        presenter.fetchBatches();
    }

    public void showBatchFilterDialog() {
        Analytics.log(getContext(), "Payments Student filter click");
        try {
            // Builds a new full-screen dialog on each open unless the activity is finishing; any
            // exception is only printed.
            if (getActivity().isFinishing()) {
                return;
            }

            final Dialog dialog = new Dialog(getActivity(), R.style.movefilter);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_bottom_sheet_batch_filter);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
            RecyclerView rv_batches = (RecyclerView) dialog.findViewById(R.id.rv_batches);
            TextView textView = (TextView) dialog.findViewById(R.id.tv_apply);
            ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_sheet_cross);
            TextView selectAll = (TextView) dialog.findViewById(R.id.tv_select_all);
            // Starts true and turns false at the first unselected batch; if every batch is
            // selected the toggle reads "UNSELECT ALL", otherwise it keeps its layout text.
            boolean isAllSelected = true;

            for (BatchList batchList : batches) {
                if (!batchList.isSelected()) {
                    isAllSelected = false;
                    break;
                }
            }
            if (isAllSelected) {
                selectAll.setText("UNSELECT ALL");
            }

            // The dialog edits the list from ErrorLogger.copyList rather than batches itself;
            // batches is reassigned only on Apply, so closing with the cross keeps the previous
            // selection.
            ArrayList<BatchList> batchListcopy = ErrorLogger.copyList(batches);
            BatchFilterAdapter adapter = new BatchFilterAdapter(getActivity(), batchListcopy);
            rv_batches.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_batches.setAdapter(adapter);
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The displayed text acts as the toggle state: "SELECT ALL" selects every
                    // batch, and any other text clears them.
                    if (selectAll.getText().equals("SELECT ALL")) {
                        selectAll.setText("UNSELECT ALL");
                        adapter.setAllSelected(true);
                    } else {
                        selectAll.setText("SELECT ALL");
                        adapter.setAllSelected(false);
                    }
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only batches still marked selected add their id to the filter.
                    batches = adapter.getSelectedBatches();
                    ArrayList<String> selectedBatchNameIds = new ArrayList<>();
                    for (BatchList batchList : batches) {
                        if (batchList.isSelected()) {
                            selectedBatchNameIds.add(String.valueOf(batchList.getBatchId()));
                        }
                    }
                    // Selected ids are sent as "[id1,id2,...]"
                    if (selectedBatchNameIds.size() > 0) {
                        // Example: selected ids 3 and 12 join to "3,12" and become "[3,12]".
                        selectedBatchIds = StringUtils.join(selectedBatchNameIds, ",");
                        selectedBatchIds = "[" + selectedBatchIds + "]";
                    } else {
                        // With nothing selected, the filter goes back to null, the same as the
                        // starting state, and all students load.
                        selectedBatchIds = null;
                    }
                    // A refresh, so the list restarts from the first page under the new filter.
                    loadStudents(true);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupSearchView() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        // The placeholder text is hidden while the search field is open and shown again on close;
        // returning false lets SearchView close as usual.
        tv_search.setText("Search");

        search_view.setOnSearchClickListener(v -> tv_search.setVisibility(View.GONE));

        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            return false;
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searching happens on text change, so a submit is left to SearchView's default
                // handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                if (TextUtils.isEmpty(query)) {
                    // Clearing the text reloads at once without waiting, but only once the search
                    // view has a width. It also cancels any pending debounced search. The timer is
                    // left cancelled until the next non-empty change creates a new one.
                    if (search_view.getWidth() > 0) {
                        timer.cancel();
                        handler.removeCallbacksAndMessages(null);
                        presenter.setSearchQuery(null);
                        loadStudents(true);
                    }
                } else {
                    // Debounce typing: run the search 500 ms after the last change
                    timer.cancel();
                    // A cancelled Timer takes no new tasks, so a new one is made. Typing "a" then
                    // "ab" quickly cancels the first task, and only "ab" is searched, 500 ms
                    // later.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the Timer's own thread; posting to the handler
                            // moves the presenter and adapter work onto the handler's thread.
                            handler.post(() -> {
                                presenter.setSearchQuery(query);
                                loadStudents(true);
                            });
                        }
                    }, 500L);
                }
                // Returning true marks every change as handled here.
                return true;
            }
        });
    }


    /**
     * A refresh clears the rows and resets the presenter's pages before the fetch, so
     * getCurrentPage then gives the reset page; a null selectedBatchIds fetches without a batch
     * filter.
     */
    private void loadStudents(boolean isRefreshing) {
        if (isRefreshing) {
            studentsAdapter.clearStudents();
            presenter.resetPages();
        }

        presenter.fetchStudents(presenter.getCurrentPage(), selectedBatchIds);
    }


}
