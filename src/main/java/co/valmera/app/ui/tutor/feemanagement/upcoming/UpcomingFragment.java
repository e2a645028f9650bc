/*
 * Shows a paged list of upcoming fee instalments, with a total amount, a debounced search, a batch
 * and date filter sheet, and a details sheet for each instalment. Search, filter, refresh,
 * scrolling and activity results all go through loadTransactions, which asks the presenter for a
 * page and a total; the presenter answers through showTransactions, showSummary and setBatches.
 * The filter sheet and the loads share selectedBatchIds, checkedRadioId and the date strings,
 * which hold the applied filter. The host activity must implement OnUpcomingListener, and setUp
 * must build the filter sheet before anything reads radioBtnZero.
 */
package co.valmera.app.ui.tutor.feemanagement.upcoming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UpcomingSummaryModel;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.feemanagement.UnpaidUpcomingAdapter;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.data.analytics.payments.PayFeeEventTracker;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import co.valmera.app.ui.base.BaseFragment;
import app.ui.batchfilter.BatchFilterAdapter;
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO;
import co.valmera.app.ui.tutor.fees.upcoming.UpcomingPresenter;
import co.valmera.app.ui.tutor.fees.upcoming.UpcomingView;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.constants.YesNo;

public class UpcomingFragment extends BaseFragment implements UpcomingView, UnpaidUpcomingAdapter.ItemActionListener {

    /**
     * Set in setUp from the fragment arguments. When true, tapping an item opens the payer view of
     * the details sheet; when false, it opens the tutor view with edit, record and reminder
     * actions.
     */
    public boolean isStudentParent;
    @BindView(R.id.layout_search)
    public LinearLayout layout_search;

    @BindView(R.id.rv_unpaid_upcoming)
    public RecyclerView recyclerUpcoming;
    @BindView(R.id.ll_header)
    public View llHeader;
    @Inject
    public UpcomingPresenter<UpcomingView> presenter;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.tv_total_label)
    public TextView tv_total_label;
    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;
    @BindView(R.id.tv_no_transactions)
    public TextView tv_no_transactions;
    @BindView(R.id.tv_filter)
    public TextView tv_filter;
    @BindView(R.id.nestedScrollView)
    public NestedScrollView nestedScrollView;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.searchLayout)
    public View searchLayout;
    @BindView(R.id.search_view)
    public SearchView search_view;
    //Search Objects
    public Timer searchTimer;
    /**
     * Main-thread handler. It runs delayed reloads after activity results and moves debounced
     * search work off the Timer thread. onDestroy clears it so none of these run after the
     * fragment is gone.
     */
    public final Handler handler = new Handler();
    public UnpaidUpcomingAdapter transactionAdapter;
    /**
     * Host activity, set in onAttach and nulled in onDestroy. It receives pay requests and
     * selection or loading changes.
     */
    public OnUpcomingListener listener;
    //Filter Objects
    public BatchFilterAdapter batchAdapter;
    public RadioButton radioBtnZero;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat gmtDateFormat;
    public Calendar startCalendar, endCalendar;
    public BottomSheetDialog filterDialog, detailsDialog;
    /**
     * The applied batch filter, sent with every fetch. The batch adapter keeps its own in-sheet
     * selection, which is copied here only on Apply or when Custom Date is tapped.
     */
    public HashSet<Integer> selectedBatchIds = new HashSet<>();
    public boolean allBatchesSelected = false;
    public RecyclerView rvBatches;
    public TextView tvViewMoreLess;

    /**
     * Radio button id of the applied date filter. The filter sheet checks it again each time it
     * opens, so choices the user left unapplied are dropped.
     */
    public int checkedRadioId;
    /**
     * Pending range written by the radio group listener and the end date picker, formatted with
     * dateFormat. Null means no date limit.
     */
    public String startDate = null, endDate = null;
    /**
     * The range of the most recent load. Scroll paging reuses it so that later pages keep the same
     * filter, even while startDate and endDate hold an unapplied choice.
     */
    private String appliedStartDate = null, appliedEndDate = null;

    /**
     * Views inside the details sheet, found once in setupDetailsSheet and filled again for each
     * tapped transaction.
     */
    public TextView tvName, tvInstallment, tvDate, tvAmount, tvDueDate, tvNotes, tvRecordPayment, tvSendReminder, tvPayFees;
    public LinearLayout llPayFeesWithEzCred;
    public View llEdit;

    /**
     * Stores the flag under the key that setUp reads back.
     */
    public static UpcomingFragment newInstance(boolean isStudentParent) {
        Bundle args = new Bundle();
        args.putBoolean("param_is_student_parent", isStudentParent);

        UpcomingFragment fragment = new UpcomingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnUpcomingListener. Any other host fails fast here instead of
        // failing later at the first listener call.
        if (context instanceof OnUpcomingListener) {
            listener = (OnUpcomingListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpaid_upcoming, container, false);
        bindViews(view);
        return view;
    }

    /**
     * The order matters: views are bound first, then the component injects the presenter, then the
     * presenter gets this view. Calling setView before injection would act on a null presenter.
     */
    public final void bindViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter, drops the host reference, stops any pending search timer and
        // removes delayed reloads, so no callback touches views after destroy.
        if (presenter != null) {
            presenter.detachView();
        }
        listener = null;
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void setUp(View view) {
        // Throws if the fragment was not made through newInstance, because getArguments() would
        // then be null.
        isStudentParent = getArguments().getBoolean("param_is_student_parent");

        dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH);
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        // Due dates come in the date_format_Z_gmt pattern, so this parser is fixed to GMT.
        // showPaidDetails uses it to turn a due date into epoch millis for the relative-time
        // label.
        gmtDateFormat = new SimpleDateFormat(getString(R.string.date_format_Z_gmt), Locale.ENGLISH);
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        setupSearchView();
        tv_total_label.setText("Upcoming Payment");
        transactionAdapter = new UnpaidUpcomingAdapter(getContext(), new ArrayList<>(), this, false, isStudentParent, presenter);
        recyclerUpcoming.setAdapter(transactionAdapter);
        recyclerUpcoming.setLayoutManager(new LinearLayoutManager(getContext()));
        // Load the next page once the list is scrolled to its bottom
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // diff is zero exactly when the list's bottom edge lines up with the visible bottom of
            // the scroll view. The isLoading check stops a second page request while one is still
            // in flight, and hasMoreItems stops requests at the end. The dates of the last load are
            // passed, and shouldClear is false, so the next page is appended to the filtered list.
            int diff = (nestedScrollView.findViewById(R.id.rv_unpaid_upcoming).getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));
            if (diff == 0) {
                if (!presenter.isLoading()) {
                    if (presenter.hasMoreItems()) {
                        loadTransactions(appliedStartDate, appliedEndDate, false);
                    }
                }
            }
        });
        ViewCompat.setNestedScrollingEnabled(recyclerUpcoming, false);

        batchAdapter = new BatchFilterAdapter();
        // Must run before the next line, because setupFilterSheet is where radioBtnZero is
        // assigned.
        setupFilterSheet();
        checkedRadioId = radioBtnZero.getId();
        // First load: no date range, the batch set is still empty, and the list is not cleared.
        loadTransactions(null, null, false);
        setupDetailsSheet();
        swipe_refresh_layout.setOnRefreshListener(() -> {
            // The swipe spinner is turned off at once. Loading state then shows through
            // showRefreshing and hideRefreshing, which the presenter drives.
            swipe_refresh_layout.setRefreshing(false);
            reloadData(true);
        });
        // The search listener cancels and replaces this timer on each keystroke, so each typing
        // burst needs a fresh Timer.
        searchTimer = new Timer();
        tv_filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter_color_primary_14dp, 0);
        // The batch list comes back through setBatches and fills the filter sheet.
        presenter.fetchBatches(presenter.getTutorId());
    }

    @Override
    public void hideRefreshing() {
        // The guard only calls setRefreshing when the state actually changes.
        if (swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    @Override
    public void showRefreshing() {
        if (!swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(true);
        }
    }

    @Override
    public void loadData() {
        // Fetches with no date range and the current batch set, then checks All. Checking All
        // fires the radio group listener, which also nulls startDate and endDate.
        presenter.fetchTransactions(null, null, presenter.getTutorId(), selectedBatchIds);
        radioBtnZero.setChecked(true);
        setDataLoaded(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code matches the one given to startActivityForResult in the details sheet:
        // 13222 for Edit, 4521 for Record Payment, 776 for Pay Fees.
        if (requestCode == 13222) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful edit, the list and total are reloaded 750 ms later on the
                // main thread. A pending reload is dropped if the fragment is destroyed first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadData(true);
                    }
                }, 750);
            }
        } else if (requestCode == 4521) {
            if (resultCode == Activity.RESULT_OK) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadData(true);
                    }
                }, 750);
            }
        } else if (requestCode == 776) {
            if (resultCode == Activity.RESULT_OK) {
                ((PaymentsActivity) getActivity()).onFeePaid();
            }
        }
    }

    @OnClick(R.id.tv_filter)
    public void onFilterClicked() {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("tabName", "UPCOMING");

        AnalyticsTracker.logFilterClicked(requireContext(), eventMap);
        // The sheet is built in setUp, so a click before that does nothing.
        if (filterDialog != null) {
            filterDialog.show();
        }
    }

    public final void setupSearchView() {
        // Tutors can also search by student name; other roles can search by course only, and the
        // hint says so.
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        if (presenter.isTutor()) {
            tv_search.setText("Search by Course or Name");
        } else {
            tv_search.setText("Search by Course");
        }
        // The hint text sits on top of the collapsed SearchView. It is hidden while the view is
        // open and shown again on close. Returning false lets the SearchView collapse itself as
        // usual.
        search_view.setOnSearchClickListener(view -> tv_search.setVisibility(View.GONE));
        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            return false;
        });
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query clears the search at once, with no debounce. The width check
                // skips the reload while the SearchView is not laid out, so the query being set
                // empty on collapse does not trigger a fetch.
                if (TextUtils.isEmpty(query)) {
                    searchTimer.cancel();
                    if (search_view.getWidth() > 0) {
                        presenter.setSearchQuery((String) null);
                        reloadData(false);
                    }
                } else {
                    // Debounce: each keystroke cancels the pending task and schedules a new one
                    // 500 ms later. For example, typing "ma" quickly schedules a task for "m",
                    // cancels it on "a", and runs one search for "ma" 500 ms after the last key. A
                    // cancelled Timer can't be used again, which is why a new one is made.
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the presenter call and
                            // the reload are posted to the main thread.
                            handler.post(() -> {
                                presenter.setSearchQuery(query);
                                reloadData(false);
                            });
                        }
                    }, 500);
                }
                // Returning true marks the text change as handled here.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView, since searching already happens
                // while typing.
                return false;
            }
        });
    }

    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        // Tapping anywhere on the search row opens the SearchView if it is collapsed, and hides
        // the hint that covers it.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    /**
     * The reload starts with no date range. If "All" is already checked, the list is cleared and
     * fetched again. Otherwise, checking "All" resets the dates through the radio group's
     * listener before the same reload. In both cases the selection is cleared and the host is
     * told loading has stopped.
     */
    public void reloadData(boolean shouldAppend) {
        if (radioBtnZero.isChecked()) {
            this.startDate = null;
            this.endDate = null;
            loadTransactions(null, null, true);
        } else {
            radioBtnZero.setChecked(true);
            loadTransactions(null, null, true);
        }
        checkedRadioId = radioBtnZero.getId();
        listener.onLoadingChanged(false);
        clearSelection();
    }

    /**
     * Clears the adapter's selected rows and redraws the list.
     */
    public void clearSelection() {
        transactionAdapter.clearSelection();
        transactionAdapter.notifyDataSetChanged();
    }

    /**
     * The range is recorded first so paging can repeat it. With shouldClear, the presenter's page
     * counter and the adapter's list are reset, so the fetch starts again from the first page
     * instead of appending. The page and the total are always fetched with the same dates and
     * batches, so the header amount matches the list.
     */
    public final void loadTransactions(String startDate, String endDate, boolean shouldClear) {
        appliedStartDate = startDate;
        appliedEndDate = endDate;
        if (shouldClear) {
            presenter.resetPagination();
            transactionAdapter.clearTransactions();
        }
        presenter.fetchTransactions(startDate, endDate, presenter.getTutorId(), selectedBatchIds);
        presenter.fetchTotalAmount(startDate, endDate, presenter.getTutorId(), selectedBatchIds);
    }

    public final void setupFilterSheet() {
        filterDialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_payment_filters, null);

        TextView tvHeading = view.findViewById(R.id.tv_heading);
        TextView tvBatchCount = view.findViewById(R.id.tv_batches_count);
        TextView btnApplyFilters = view.findViewById(R.id.btn_apply_payment_filter);
        TextView tvSelectAll = view.findViewById(R.id.tv_select_all);
        TextView tvClearAll = view.findViewById(R.id.tv_clear_all);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        LinearLayout ll_batches_filter = view.findViewById(R.id.ll_batches_filter);

        // The batch section is hidden for students and parents.
        if (presenter.isStudent() || presenter.isParent()) {
            ll_batches_filter.setVisibility(View.GONE);
        } else {
            ll_batches_filter.setVisibility(View.VISIBLE);
        }

        // Toggles between selecting and deselecting every batch in the adapter. The adapter call
        // is posted to run after this click finishes, while the label and the flag change at once.
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allBatchesSelected) {
                    new Handler().post(() -> batchAdapter.deselectAll());
                    tvSelectAll.setText("SELECT ALL");
                    allBatchesSelected = false;
                } else {
                    new Handler().post(() -> batchAdapter.selectAll());
                    tvSelectAll.setText("DESELECT ALL");
                    allBatchesSelected = true;
                }
            }
        });

        // Resets only the in-sheet choices: no batches and the All option. Checking All makes the
        // radio listener null the pending dates. Nothing is applied or loaded until Apply is
        // tapped.
        tvClearAll.setOnClickListener(v -> {
            batchAdapter.clearSelection();
            checkedRadioId = radioBtnZero.getId();
            try {
                radioGroup.check(this.checkedRadioId);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        });

        // The adapter reports its own changes here, so the Select All label and the count text
        // stay in step with single row taps as well as the bulk actions.
        batchAdapter.setSelectionListener(new BatchFilterAdapter.SelectionListener() {
            @Override
            public void onAllSelectedChanged(boolean isAllSelected) {
                allBatchesSelected = isAllSelected;
                if (isAllSelected) {
                    tvSelectAll.setText("DESELECT ALL");
                } else {
                    tvSelectAll.setText("SELECT ALL");
                }
            }

            @Override
            public void onSelectedCountChanged(int count) {
                String text = DateUtils2.getSelectedBatchesText(requireContext(), count);
                tvBatchCount.setText(text);
            }
        });

        rvBatches = view.findViewById(R.id.rv_batches);
        rvBatches.setNestedScrollingEnabled(false);
        rvBatches.setAdapter(batchAdapter);
        tvViewMoreLess = view.findViewById(R.id.tv_view_more_less);
        // The label text stands for the adapter's expanded state: VIEW MORE means collapsed. The
        // two are flipped together each time.
        tvViewMoreLess.setOnClickListener(v -> {
            if (tvViewMoreLess.getText().toString().equals("VIEW MORE")) {
                tvViewMoreLess.setText("VIEW LESS");
            } else {
                tvViewMoreLess.setText("VIEW MORE");
            }
            batchAdapter.toggleExpanded();
        });

        radioBtnZero = (RadioButton) view.findViewById(R.id.radio_btn_zero);
        RadioButton radioBtnOne = (RadioButton) view.findViewById(R.id.radio_btn_one);
        RadioButton radioBtnTwo = (RadioButton) view.findViewById(R.id.radio_btn_two);
        RadioButton radioBtnThree = (RadioButton) view.findViewById(R.id.radio_btn_three);

        tvHeading.setText("Filter");
        radioBtnZero.setText("All");
        radioBtnOne.setText("Last 7 days");
        radioBtnTwo.setText("Last 14 days");
        radioBtnThree.setText("Custom Date");
        // Picking an option only sets the pending startDate and endDate; loading waits for Apply.
        // For Last 7 days at a current time of 10 March, start is 3 March and end is 10 March,
        // both formatted with dateFormat. Custom Date sets no dates here; it closes the sheet, and
        // the date pickers then set the range.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_btn_zero:
                    startDate = null;
                    endDate = null;
                    break;
                case R.id.radio_btn_one:
                    startCalendar.setTimeInMillis(System.currentTimeMillis());
                    startCalendar.add(Calendar.DAY_OF_YEAR, -7);
                    endCalendar.setTimeInMillis(System.currentTimeMillis());

                    startDate = dateFormat.format(startCalendar.getTime());
                    endDate = dateFormat.format(endCalendar.getTime());
                    break;
                case R.id.radio_btn_two:
                    startCalendar.setTimeInMillis(System.currentTimeMillis());
                    startCalendar.add(Calendar.DAY_OF_YEAR, -14);
                    endCalendar.setTimeInMillis(System.currentTimeMillis());

                    startDate = dateFormat.format(startCalendar.getTime());
                    endDate = dateFormat.format(endCalendar.getTime());
                    break;
                case R.id.radio_btn_three:
                    filterDialog.dismiss();
                    break;
            }
        });
        radioBtnThree.setOnClickListener(v -> {
            // For a custom range, the adapter's current selection replaces selectedBatchIds.
            // The start picker then chains to the end picker, which
            // triggers the load.
            selectedBatchIds.clear();
            selectedBatchIds.addAll(batchAdapter.getSelectedIds());
            showStartDatePicker();
            filterDialog.dismiss();
        });

        // Each time the sheet opens, it is reset to the applied filter: the adapter selection is
        // rebuilt from selectedBatchIds, the list is collapsed, the applied radio is checked and
        // the count is updated. Choices made earlier but not applied are lost.
        filterDialog.setOnShowListener(dialog -> {
            if (allBatchesSelected) {
                tvSelectAll.setText("DESELECT ALL");
            } else {
                tvSelectAll.setText("SELECT ALL");
            }
            batchAdapter.clearSelection();
            batchAdapter.setSelectedIds(selectedBatchIds);
            if (batchAdapter.isExpanded()) {
                batchAdapter.toggleExpanded();
            }
            try {
                // Checking a date option here runs the radio listener again, so a Last 7 or Last
                // 14 days filter gets fresh dates from the current time.
                radioGroup.check(this.checkedRadioId);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
            tvViewMoreLess.setText("VIEW MORE");
            String text = DateUtils2.getSelectedBatchesText(requireContext(), selectedBatchIds.size());
            tvBatchCount.setText(text);
        });

        iv_close.setOnClickListener(v -> filterDialog.dismiss());
        // Makes the sheet's radio choice and batch selection the applied filter, then reloads from
        // the first page with the pending dates.
        btnApplyFilters.setOnClickListener(v -> {
            checkedRadioId = radioGroup.getCheckedRadioButtonId();
            selectedBatchIds.clear();
            selectedBatchIds.addAll(batchAdapter.getSelectedIds());
            loadTransactions(startDate, endDate, true);
            filterDialog.dismiss();
        });
        filterDialog.setContentView(view);
    }

    /**
     * Opens the start date picker, set to today, with no date after now allowed. Choosing a date
     * writes only the year, month and day into startCalendar and then opens the end picker. If the
     * end picker is cancelled, nothing is loaded.
     */
    public final void showStartDatePicker() {
        DatePickerFragment fragment = new DatePickerFragment();

        fragment.setTitle("Start Date");
        Calendar calendar = Calendar.getInstance();
        fragment.setDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        fragment.setMaxDate(System.currentTimeMillis());
        fragment.setOnDateSetListener((year, month, dayOfMonth) -> {
            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, month);
            startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            showEndDatePicker();
        });
        fragment.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * Same limits as the start picker. Choosing a date completes the custom range: both calendars
     * are formatted, Custom Date is recorded as the applied option, and a cleared load runs. The
     * code does not check that the end date is on or after the start date.
     */
    public final void showEndDatePicker() {
        DatePickerFragment fragment = new DatePickerFragment();

        fragment.setTitle("End Date");
        Calendar calendar = Calendar.getInstance();
        fragment.setDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        fragment.setMaxDate(System.currentTimeMillis());
        fragment.setOnDateSetListener((year, month, dayOfMonth) -> {
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, month);
            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            startDate = dateFormat.format(startCalendar.getTime());
            endDate = dateFormat.format(endCalendar.getTime());
            checkedRadioId = R.id.radio_btn_three;
            loadTransactions(startDate, endDate, true);

        });
        fragment.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * The sheet and its views are made once. showPaidDetails or showUnpaidDetails fills them for
     * each transaction and replaces the click listeners, so each action always refers to the last
     * tapped transaction.
     */
    public final void setupDetailsSheet() {
        detailsDialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_unpaid_upcoming_details, null);

        tvName = view.findViewById(R.id.tv_name);
        llEdit = view.findViewById(R.id.ll_edit);
        tvInstallment = view.findViewById(R.id.tv_installment);
        tvDate = view.findViewById(R.id.tv_date);
        tvAmount = view.findViewById(R.id.tv_amount);
        tvDueDate = view.findViewById(R.id.tv_due_date);
        tvNotes = view.findViewById(R.id.tv_notes);
        tvRecordPayment = view.findViewById(R.id.tv_record_payment);
        tvSendReminder = view.findViewById(R.id.tv_send_reminder);
        tvPayFees = view.findViewById(R.id.tv_pay_fees);
        llPayFeesWithEzCred = view.findViewById(R.id.ll_pay_fees_with_ez_cred);

        detailsDialog.setContentView(view);
    }

    @Override
    public void onItemClicked(FeeTransaction transaction) {
        // The analytics event is logged first. Then the tutor path or the payer path fills the
        // sheet. A due date that fails to parse is printed and skipped, and the sheet still opens
        // with whatever fields were set before the failure.
        if (detailsDialog != null) {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("transactionId", transaction.getId());
            eventMap.put("transactionName", transaction.getTransactionName());
            eventMap.put("tabName", "UPCOMING");

            AnalyticsTracker.logTransactionClicked(requireContext(), eventMap);
            try {
                if (!isStudentParent) {
                    showPaidDetails(transaction);
                } else {
                    showUnpaidDetails(transaction);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            detailsDialog.show();
        }
    }

    /**
     * Payer view: the tutor actions are hidden and Pay Fees is shown. Worked amount: if
     * calculateAmountWithTax returns 1180.5, the amount reads as the rupee_symbol string followed
     * by "1180.50". The due date string is converted from the GMT pattern to day/month/year with
     * slashes.
     */
    public final void showUnpaidDetails(FeeTransaction transaction) {
        tvName.setText(transaction.getTransactionName());
        tvInstallment.setText(String.format(Locale.ENGLISH, "Installment - %d", transaction.getInstalmentNumber()));
        tvDate.setVisibility(View.GONE);
        // The tax comes from the transaction's own tax values. The tutor view uses
        // presenter.getTaxValue() instead.
        double total = DateUtils2.calculateAmountWithTax(transaction.getDiscountedAmount(),
                transaction.getTaxType(), transaction.getTaxValue());
        tvAmount.setText(String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), total));
        tvDueDate.setText(DateUtils2.convertDateFormat(transaction.getDueDate(), getString(R.string.date_format_Z_gmt),
                getString(R.string.date_format_day_month_year_slash)));
        if (!TextUtils.isEmpty(transaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.ENGLISH, "%s%s", "Notes: ", transaction.getRemarks()));
        } else {
            tvNotes.setVisibility(View.GONE);
        }
        llEdit.setVisibility(View.GONE);
        tvRecordPayment.setVisibility(View.GONE);
        tvSendReminder.setVisibility(View.GONE);
        tvPayFees.setText("Pay Fees");
        // When the instalment's getEzEMIActive value equals YES, the main button becomes Pay Full
        // Fees and the extra payment row is shown. Otherwise that row is hidden, so a row left
        // visible by an earlier transaction does not stay.
        if (transaction.getEzEMIActive() == YesNo.YES.getValue()) {
            tvPayFees.setText("Pay Full Fees");
            llPayFeesWithEzCred.setVisibility(View.VISIBLE);
            llPayFeesWithEzCred.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailsDialog.dismiss();
                    // Inactive instalments only get a toast. For active ones, the click is logged,
                    // with any logging error only reported, and the host is given the transaction
                    // id to start payment.
                    if (transaction.getIsActive() == YesNo.YES.getValue()) {
                        try {
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("recordName", transaction.getTransactionName());
                            properties.put("id", String.valueOf(transaction.getId()));
                            properties.put("amount", String.valueOf(transaction.getDiscountedAmount()));
                            properties.put("dueDate", String.valueOf(transaction.getDueDate()));
                            PayFeeEventTracker.logPayWithEzCredClicked(requireContext(), properties);
                        } catch (Exception e) {
                            ErrorLogger.logError(e);
                        }
                        listener.onPayFeesRequested(transaction.getId());
                    } else {
                        showToast("You can pay fees for active instalments only");
                    }
                }
            });
        } else {
            llPayFeesWithEzCred.setVisibility(View.GONE);
        }
        tvPayFees.setVisibility(View.VISIBLE);
        tvPayFees.setOnClickListener(v -> {
            // For an active instalment, PayFeeActivity opens with a one-item list holding this
            // transaction, under request code 776. The sheet is dismissed whether or not payment
            // starts.
            if (transaction.getIsActive() == YesNo.YES.getValue()) {
                try {
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("recordName", transaction.getTransactionName());
                    properties.put("id", String.valueOf(transaction.getId()));
                    properties.put("amount", String.valueOf(transaction.getDiscountedAmount()));
                    properties.put("dueDate", String.valueOf(transaction.getDueDate()));
                    properties.put("ezEMIActive", String.valueOf(transaction.getEzEMIActive()));
                    PayFeeEventTracker.logPayFeesClicked(requireContext(), properties);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
                Intent intent = new Intent(getActivity(), PayFeeActivity.class);
                ArrayList<FeeTransaction> transactions = new ArrayList<>();
                transactions.add(transaction);
                intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", transactions);
                startActivityForResult(intent, 776);
            } else {
                showToast("You can pay fees for active instalments only");
            }
            detailsDialog.dismiss();
        });
    }

    /**
     * Tutor view. It shows the student's name and a due date relative to now at day precision, so
     * a due date two days ahead reads like "in 2 days". Tax is taken from presenter.getTaxValue()
     * instead of the transaction's own tax value. An unparseable due date throws ParseException,
     * which onItemClicked handles.
     */
    public final void showPaidDetails(FeeTransaction transaction) throws ParseException {
        tvName.setText(transaction.getStudent().getName());
        tvInstallment.setText(String.format(Locale.ENGLISH, "%s Installment - %d", transaction.getTransactionName(), transaction.getInstalmentNumber()));
        tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSecondaryText));
        tvDate.setText(DateUtils.getRelativeTimeSpanString(gmtDateFormat.parse(transaction.getDueDate()).getTime(),
                System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS));
        double total = DateUtils2.calculateAmountWithTax(transaction.getDiscountedAmount(),
                transaction.getTaxType(), presenter.getTaxValue());
        tvAmount.setText(String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), total));
        tvDueDate.setText(DateUtils2.convertDateFormat(transaction.getDueDate(), getString(R.string.date_format_Z_gmt),
                getString(R.string.date_format_day_month_year_slash)));
        if (!TextUtils.isEmpty(transaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.ENGLISH, "%s%s", "Notes: ", transaction.getRemarks()));
        } else {
            tvNotes.setVisibility(View.GONE);
        }
        llEdit.setOnClickListener(v -> {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("transactionId", transaction.getId());
            eventMap.put("transactionName", transaction.getTransactionName());
            eventMap.put("tabName", "UPCOMING");

            AnalyticsTracker.logEditClicked(requireContext(), eventMap);

            // The installments screen only needs the fee record id, so a new FeeRecord with just
            // the user fee id set is passed. A successful result reloads the list through request
            // code 13222.
            FeeRecord feeRecord = new FeeRecord();
            feeRecord.setId(transaction.getUserFeeId());

            Intent intent = new Intent(getActivity(), PaymentsInstallmentsActivity.class);
            intent.putExtra("param_fee_record", feeRecord);
            startActivityForResult(intent, 13222);
            detailsDialog.dismiss();
        });
        tvRecordPayment.setOnClickListener(v -> {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("transactionId", transaction.getId());
            eventMap.put("transactionName", transaction.getTransactionName());
            eventMap.put("tabName", "UNPAID");

            AnalyticsTracker.logRecordPaymentClicked(requireContext(), eventMap);

            // Only active instalments can have a payment recorded. A successful
            // RecordPaymentActivity result reloads the list through request code 4521.
            if (transaction.getIsActive() == YesNo.YES.getValue()) {
                Intent intent = new Intent(getActivity(), RecordPaymentActivity.class);
                intent.putExtra("param_fee_transaction", transaction);
                startActivityForResult(intent, 4521);
            } else {
                showToast("Make Instalment active first");
            }
            detailsDialog.dismiss();
        });
        tvSendReminder.setOnClickListener(v -> {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("transactionId", transaction.getId());
            eventMap.put("transactionName", transaction.getTransactionName());
            eventMap.put("tabName", "UPCOMING");

            AnalyticsTracker.logSendReminderClicked(requireContext(), eventMap);

            if (transaction.getIsActive() == YesNo.YES.getValue()) {
                // The reminder is sent through the presenter using the user fee id, the
                // transaction id and the tutor id. The sheet closes right after, without waiting
                // for the request to finish.
                presenter.sendReminder(transaction.getUserFeeId(), transaction.getId(), presenter.getTutorId());
            } else {
                showToast("Make Instalment active first");
            }
            detailsDialog.dismiss();
        });
        // Tutors record payments instead of paying, so the payer's button is hidden.
        tvPayFees.setVisibility(View.GONE);
    }

    /**
     * Lets the host or presenter close the details sheet. The null check covers calls made before
     * setUp.
     */
    public void dismissDetailsSheet() {
        if (detailsDialog != null) {
            detailsDialog.dismiss();
        }
    }

    public ArrayList<FeeTransaction> getSelectedTransactions() {
        return transactionAdapter.getSelectedTransactions();
    }

    /**
     * Called by the presenter once fetchBatches returns. The VIEW MORE toggle appears only when
     * there are more than five batches: six shows it, five hides it.
     */
    @Override
    public void setBatches(List<BatchList> batches) {
        batchAdapter.setBatches(MyBottomSheetDTO.fromBatches(batches));
        tvViewMoreLess.setVisibility(batches.size() > 5 ? View.VISIBLE : View.GONE);
        tvViewMoreLess.setText("VIEW MORE");
    }

    @Override
    public void onSelectionChanged(boolean isSelected) {
        // Passes the selection state to the host's onLoadingChanged.
        listener.onLoadingChanged(isSelected);
    }

    @Override
    public void showSummary(UpcomingSummaryModel summary) {
        // The amount is cut to a whole number by the int cast before formatting, so 1499.99 is
        // shown as 1,499 or however the returned NumberFormat groups digits. Any paise are
        // dropped, not rounded.
        NumberFormat format = ErrorLogger.getNumberFormat();
        double upcomingAmount = summary.getUpcomingSummary().getAmount();
        int upcomingAmountRounded = (int) upcomingAmount;
        tv_total_amount.setText(format.format(upcomingAmountRounded));
    }

    @Override
    public void showTransactions(ArrayList<FeeTransaction> transactions) {
        // Pages are appended; a cleared load empties the adapter beforehand in loadTransactions.
        // The empty message and header depend on the whole list, so an empty later page leaves
        // earlier rows and the header in place.
        transactionAdapter.addTransactions(transactions);
        if (transactionAdapter.getItemCount() < 1) {
            tv_no_transactions.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);
        } else {
            tv_no_transactions.setVisibility(View.GONE);
            llHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks the host activity must provide; onAttach checks for them.
     */
    public interface OnUpcomingListener {
        void onPayFeesRequested(int id);

        void onLoadingChanged(boolean isLoading);
    }
}
