/*
 * Shows a paged list of paid fee transactions with cash, card and total summary figures, and lets
 * the user search, filter by date range and batches, open a transaction's details sheet, download
 * its receipt, or open its fee record. setUp builds the date tools, list adapter, filter sheet and
 * details sheet, then runs the first fetch. Every list reload goes through fetchTransactions,
 * which records the applied range, optionally clears the list and pagination, and asks the
 * presenter for both summary and transactions. The presenter answers through showTransactions,
 * showPaidSummary and showBatches. The pending filter (fromDate, toDate, checkedFilterId) and
 * selectedBatchIds are shared by the sheet listeners, the date pickers and the reload paths.
 * initViews must run before setUp so the presenter exists, and setupFilterDialog must run before
 * radioAll is used.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import app.ui.batchfilter.BatchFilterAdapter;
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO;
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.gca.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Implements PaidView so the presenter can push results back, and PaidAdapter.ItemClickListener so
 * a row tap opens the details sheet.
 */
public class PaidFragment extends BaseFragment implements PaidView, PaidAdapter.ItemClickListener {

    /**
     * Argument key holding whether rows and details are shown to a student or parent rather than a
     * tutor.
     */
    private static final String PARAM_IS_STUDENT_PARENT = "param_is_student_parent";

    /**
     * Injected in initViews, so it is null until onCreateView has run.
     */
    @Inject
    public PaidPresenter<PaidView> presenter;


    @BindView(R.id.layout_search)
    public LinearLayout layout_search;

    @BindView(R.id.ll_header)
    public View llHeader;
    @BindView(R.id.tv_card_amount)
    public TextView tv_card_amount;
    @BindView(R.id.tv_cash_amount)
    public TextView tv_cash_amount;
    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;
    @BindView(R.id.search_layout)
    public View searchLayout;
    @BindView(R.id.rv_paid)
    public RecyclerView recyclerPaid;
    @BindView(R.id.tv_no_transactions)
    public TextView tv_no_transactions;
    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.nested_scroll_view)
    public NestedScrollView nestedScrollView;
    @BindView(R.id.tv_filter)
    public TextView tv_filter;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    /**
     * Built in setupFilterDialog and null until then, which onFilterClicked guards against.
     */
    public BottomSheetDialog filterDialog;
    public RecyclerView rvBatches;
    public BatchFilterAdapter batchFilterAdapter;
    public TextView tvViewMoreLess;
    /**
     * Mirrors the Select All toggle; both tvSelectAll clicks and the adapter's
     * onAllSelectedChanged callback update it.
     */
    public boolean allBatchesSelected;
    /**
     * Batch ids sent with every fetch. Ticking boxes in the sheet changes nothing here until Apply
     * or Custom Date copies the adapter's selection in.
     */
    public HashSet<Integer> selectedBatchIds = new HashSet<>();
    /**
     * Assigned in setupFilterDialog; reloadTransactions and loadData dereference it, so they need
     * setUp to have run first.
     */
    public RadioButton radioAll;
    public SimpleDateFormat dateFormat;
    public Calendar startCalendar;
    public Calendar endCalendar;
    /**
     * Pending range chosen in the sheet, set by the radio listener and the date pickers; null on
     * both sides means no date bounds.
     */
    public String fromDate = null, toDate = null;
    /**
     * Range passed to the last fetchTransactions call. Endless scroll reuses it, so later pages
     * keep the range of the first page even if the pending range changed without Apply.
     */
    private String appliedFromDate = null, appliedToDate = null;
    public PaidAdapter adapter;
    /**
     * Radio re-checked each time the sheet opens. Apply, reloadTransactions and Clear All set it.
     */
    public int checkedFilterId;
    public BottomSheetDialog detailsDialog;
    public TextView tvName;
    public TextView tvInstallment;
    public TextView tvPaymentMode;
    public TextView tvAmount;
    public TextView tvReceiptDate;
    public TextView tvNotes;
    public TextView tvDownloadReceipt;
    public TextView tvViewRecord;
    /**
     * Debounce timer for search. A cancelled Timer cannot schedule again, so each new query
     * creates a fresh one.
     */
    public Timer searchTimer;
    /**
     * Timer tasks post through this handler so presenter and view calls run on the thread that
     * owns its looper. onDestroy removes anything still queued.
     */
    public final Handler handler = new Handler();
    public boolean isStudentParent;

    /**
     * The flag is stored in the arguments Bundle, which setUp reads back with getArguments, so the
     * fragment should be created through this method.
     */
    public static PaidFragment newInstance(boolean isStudentParent) {
        PaidFragment paidFragment = new PaidFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_IS_STUDENT_PARENT, isStudentParent);
        paidFragment.setArguments(bundle);
        return paidFragment;
    }

    @Override
    public void hideRefreshLoader() {
        if (swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    @Override
    public void showRefreshLoader() {
        if (!swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(true);
        }
    }

    public PaidFragment() {
        // Required empty public constructor
    }

    /**
     * Order matters: views are bound first, then the presenter is injected, and only then is it
     * given this view.
     */
    public final void initViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    /**
     * Expands a collapsed search and hides the hint label. A tap while the search is already
     * expanded does nothing.
     */
    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13222 matches the request code that View Record uses in bindDetails. Only an OK result
        // from that screen triggers a full reload.
        if (requestCode == 13222 && resultCode == Activity.RESULT_OK) {
            reloadTransactions();
        }
    }

    /**
     * The summary is refetched with no dates. If radioAll is already checked, checking it again
     * fires no change event, so dates are cleared and a wiping fetch runs here. Otherwise the
     * radio is switched, the group listener clears fromDate and toDate, and a wiping fetch runs.
     */
    public final void reloadTransactions() {
        // fetchTransactions below requests the summary again with the same null dates.
        presenter.fetchPaidSummary(null, null, presenter.getTutorId(), selectedBatchIds);
        // Remembered so the filter sheet reopens with All checked.
        checkedFilterId = radioAll.getId();
        if (radioAll.isChecked()) {
            fromDate = null;
            toDate = null;
            fetchTransactions(null, null, true);
        } else {
            radioAll.setChecked(true);
            fetchTransactions(null, null, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paid, container, false);
        initViews(view);
        return view;
    }

    /**
     * Detaches the presenter, stops any pending search and drops queued handler posts, so no
     * search callback reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.tv_filter)
    public void onFilterClicked() {

        // The analytics event carries only the tab name.
        HashMap<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("tabName", "PAID");

        AnalyticsTracker.logFilterClicked(requireContext(), eventAttributes);

        if (filterDialog != null) filterDialog.show();
    }

    /**
     * The hint depends on the role: tutors may also search by name. Query changes are debounced by
     * 500 ms before a reload.
     */
    public final void setupSearch() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        if (presenter.isTutor()) {
            tv_search.setText("Search by Course or Name");
        } else {
            tv_search.setText("Search by Course");
        }

        search_view.setOnSearchClickListener(v -> {
            tv_search.setVisibility(View.GONE);
        });
        // Returning false lets SearchView carry out its normal collapse.
        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            return false;
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is left to default handling; searching is driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (TextUtils.isEmpty(query)) {
                    // Drop a pending search so it cannot overwrite the cleared query
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                    // A query cleared while the view has no width yet does not reset the search or
                    // trigger a fetch.
                    if (search_view.getWidth() > 0) {
                        presenter.setSearchQuery(null);
                        reloadTransactions();
                    }

                } else {
                    // Cancel previous timer
                    searchTimer.cancel();
                    // Each keystroke cancels the previous timer. For example, typing "a" then "b"
                    // within 500 ms runs only the query "ab", 500 ms after the last key.
                    searchTimer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own background thread, so the work is
                            // posted back through the handler before it touches the presenter or
                            // views.
                            handler.post(() -> {
                                presenter.setSearchQuery(query);
                                reloadTransactions();
                            });
                        }
                    };
                    searchTimer.schedule(timerTask, 500L);
                }
                // Returning true marks the change as handled.
                return true;
            }
        });
    }

    /**
     * The sheet is built once and its text views are kept. bindDetails refills them on each row
     * tap, so the same dialog is reused.
     */
    public final void setupDetailsDialog() {
        detailsDialog = new BottomSheetDialog(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_paid_details, null);

        tvName = dialogView.findViewById(R.id.tv_name);
        tvInstallment = dialogView.findViewById(R.id.tv_installment);
        tvPaymentMode = dialogView.findViewById(R.id.tv_payment_mode);
        tvAmount = dialogView.findViewById(R.id.tv_amount);
        tvReceiptDate = dialogView.findViewById(R.id.tv_receipt_date);
        tvNotes = dialogView.findViewById(R.id.tv_notes);
        tvDownloadReceipt = dialogView.findViewById(R.id.tv_download_receipt);
        tvViewRecord = dialogView.findViewById(R.id.tv_view_record);

        detailsDialog.setContentView(dialogView);
    }

    /**
     * Second step of a custom range. It opens on today, with picks limited from the epoch to now.
     * On a pick it formats startCalendar, already set by showStartDatePicker, and endCalendar into
     * fromDate and toDate, then runs a wiping fetch.
     */
    public final void showEndDatePicker() {
        DatePickerFragment df = new DatePickerFragment();
        df.setTitle("End Date");
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        df.setDate(mYear, mMonth, mDay);
        df.setMinDate(0L);
        df.setMaxDate(System.currentTimeMillis());
        df.setListener((year, month, dayOfMonth) -> {
            // Only year, month and day are replaced; the time fields keep what endCalendar already
            // held.
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, month);
            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // For example, picking 3 March then 10 March formats both days with date_format, and
            // the list is replaced by transactions in that range.
            fromDate = dateFormat.format(startCalendar.getTime());
            toDate = dateFormat.format(endCalendar.getTime());
            fetchTransactions(fromDate, toDate, true);
        });
        df.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * First step of a custom range. The chosen day is written into startCalendar and the end
     * picker opens straight away; nothing is fetched yet.
     */
    public final void showStartDatePicker() {
        DatePickerFragment df = new DatePickerFragment();
        df.setTitle("Start Date");
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        df.setDate(mYear, mMonth, mDay);
        df.setMinDate(0L);
        df.setMaxDate(System.currentTimeMillis());
        df.setListener((year, month, dayOfMonth) -> {
            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, month);
            startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            showEndDatePicker();
        });
        df.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * Builds the filter sheet with date radios and the batch list. Edits stay local to the sheet
     * until Apply or Custom Date copies them out and fetches. batchFilterAdapter must exist before
     * this call, and radioAll is assigned here.
     */
    public final void setupFilterDialog() {
        filterDialog = new BottomSheetDialog(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_payment_filters, null);

        TextView tvHeading = dialogView.findViewById(R.id.tv_heading);
        TextView tvBatchesCount = dialogView.findViewById(R.id.tv_batches_count);
        TextView btnApply = dialogView.findViewById(R.id.btn_apply_payment_filter);
        TextView tvSelectAll = dialogView.findViewById(R.id.tv_select_all);
        TextView tvClearAll = dialogView.findViewById(R.id.tv_clear_all);
        RadioGroup group = dialogView.findViewById(R.id.radio_group);
        LinearLayout llBatchesFilter = dialogView.findViewById(R.id.ll_batches_filter);

        // Students and parents get no batch filter.
        if (presenter.isStudent() || presenter.isParent()) {
            llBatchesFilter.setVisibility(View.GONE);
        } else {
            llBatchesFilter.setVisibility(View.VISIBLE);
        }

        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        // The label and flag change at once, while the adapter calls are posted to a new Handler
        // and run after this click returns.
        tvSelectAll.setOnClickListener(view -> {
            if (allBatchesSelected) {
                new Handler().post(() -> batchFilterAdapter.deselectAll());
                tvSelectAll.setText("SELECT ALL");
                allBatchesSelected = false;
            } else {
                new Handler().post(() -> batchFilterAdapter.selectAll());
                tvSelectAll.setText("DESELECT ALL");
                allBatchesSelected = true;
            }
        });

        // Clears the ticks and checks All, which clears the pending dates through the group
        // listener. Nothing is fetched until Apply, but checkedFilterId is already All, so closing
        // the sheet still reopens it on All.
        tvClearAll.setOnClickListener(view -> {
            batchFilterAdapter.clearSelection();

            checkedFilterId = radioAll.getId();

            try {
                group.check(checkedFilterId);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        });

        // Keeps the toggle label and flag in step with the adapter, and shows the selected count.
        batchFilterAdapter.setSelectionListener(new BatchFilterAdapter.SelectionListener() {
            @Override
            public void onAllSelectedChanged(boolean isSelected) {
                allBatchesSelected = isSelected;
                if (isSelected) {
                    tvSelectAll.setText("DESELECT ALL");
                } else {
                    tvSelectAll.setText("SELECT ALL");
                }
            }

            @Override
            public void onSelectedCountChanged(int count) {
                tvBatchesCount.setText(DateUtils2.getSelectedBatchesText(PaidFragment.this.requireContext(), count));
            }
        });

        rvBatches = dialogView.findViewById(R.id.rv_batches);
        rvBatches.setNestedScrollingEnabled(false);
        rvBatches.setAdapter(batchFilterAdapter);

        tvViewMoreLess = dialogView.findViewById(R.id.tv_view_more_less);
        // The label text doubles as the expanded state: VIEW MORE means collapsed.
        tvViewMoreLess.setOnClickListener(view -> {
            if (tvViewMoreLess.getText().toString().equals("VIEW MORE")) {
                tvViewMoreLess.setText("VIEW LESS");
            } else {
                tvViewMoreLess.setText("VIEW MORE");
            }
            batchFilterAdapter.toggleExpanded();
        });

        radioAll = dialogView.findViewById(R.id.radio_btn_zero);
        RadioButton radioLast7 = dialogView.findViewById(R.id.radio_btn_one);
        RadioButton radioLast14 = dialogView.findViewById(R.id.radio_btn_two);
        RadioButton radioCustom = dialogView.findViewById(R.id.radio_btn_three);

        tvHeading.setText("Filter");
        radioAll.setText("All");
        radioLast7.setText("Last 7 days");
        radioLast14.setText("Last 14 days");
        radioCustom.setText("Custom Date");

        // Only updates the pending range; fetching waits for Apply. For example, checking Last 7
        // days on 20 March sets startCalendar to 13 March and endCalendar to 20 March.
        group.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.radio_btn_zero:
                    fromDate = null;
                    toDate = null;
                    break;

                case R.id.radio_btn_one:
                    // The range is anchored to the moment the radio is checked, not the moment
                    // Apply is pressed.
                    startCalendar.setTimeInMillis(System.currentTimeMillis());
                    startCalendar.add(Calendar.DAY_OF_YEAR, -7);
                    endCalendar.setTimeInMillis(System.currentTimeMillis());
                    fromDate = dateFormat.format(startCalendar.getTime());
                    toDate = dateFormat.format(endCalendar.getTime());
                    break;

                case R.id.radio_btn_two:
                    startCalendar.setTimeInMillis(System.currentTimeMillis());
                    startCalendar.add(Calendar.DAY_OF_YEAR, -14);
                    endCalendar.setTimeInMillis(System.currentTimeMillis());
                    fromDate = dateFormat.format(startCalendar.getTime());
                    toDate = dateFormat.format(endCalendar.getTime());
                    break;

                case R.id.radio_btn_three:
                    // Custom only closes the sheet; its click listener below opens the pickers.
                    filterDialog.dismiss();
                    break;
            }
        });

        // A click listener fires even when Custom is already checked, so tapping it again reopens
        // the pickers. Unlike Apply, it leaves checkedFilterId unchanged.
        radioCustom.setOnClickListener(v -> {
            // Custom date replaces selectedBatchIds with the adapter's selected ids, as Apply does.
            selectedBatchIds.clear();
            selectedBatchIds.addAll(batchFilterAdapter.getSelectedIds());
            showStartDatePicker();
            filterDialog.dismiss();
        });

        // On every open the sheet is reset to the applied state: the ticks are rebuilt from
        // selectedBatchIds, the list is collapsed and the remembered radio is checked. Changes
        // left unapplied at the last close are discarded. Checking a different radio fires the
        // group listener, which recomputes fromDate and toDate.
        filterDialog.setOnShowListener(dialogInterface -> {
            if (allBatchesSelected) {
                tvSelectAll.setText("DESELECT ALL");
            } else {
                tvSelectAll.setText("SELECT ALL");
            }
            batchFilterAdapter.clearSelection();
            batchFilterAdapter.setSelectedIds(selectedBatchIds);
            if (batchFilterAdapter.isExpanded()) {
                batchFilterAdapter.toggleExpanded();
            }
            try {
                // A failure is logged and the sheet still opens.
                group.check(checkedFilterId);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            tvViewMoreLess.setText("VIEW MORE");
            tvBatchesCount.setText(DateUtils2.getSelectedBatchesText(requireContext(), selectedBatchIds.size()));
        });

        ivClose.setOnClickListener(v -> {
            filterDialog.dismiss();
        });

        btnApply.setOnClickListener(view -> {
            // Commits the sheet: the radio and a copy of the selected ids are stored, then a
            // wiping fetch runs with the pending dates.
            checkedFilterId = group.getCheckedRadioButtonId();
            selectedBatchIds.clear();
            selectedBatchIds.addAll(batchFilterAdapter.getSelectedIds());
            fetchTransactions(fromDate, toDate, true);
            filterDialog.dismiss();
        });

        filterDialog.setContentView(dialogView);
    }

    /**
     * Requests an undated summary and checks All, which clears the pending dates through the group
     * listener. It does not fetch transactions itself.
     */
    @Override
    public void loadData() {
        presenter.fetchPaidSummary(null, null, presenter.getTutorId(), selectedBatchIds);
        radioAll.setChecked(true);
        setDataLoaded(true);
    }

    /**
     * The View More toggle appears only for more than 5 batches: 6 shows it, 5 hides it. Its label
     * is reset to match a collapsed list.
     */
    @Override
    public void showBatches(List<BatchList> batchLists) {
        batchFilterAdapter.setBatches(MyBottomSheetDTO.fromBatches(batchLists));
        tvViewMoreLess.setVisibility(batchLists.size() > 5 ? View.VISIBLE : View.GONE);
        tvViewMoreLess.setText("VIEW MORE");
    }

    @Override
    public void setUp(View view) {
        // The argument and date tools are set first because listeners created below read them.
        isStudentParent = getArguments().getBoolean(PARAM_IS_STUDENT_PARENT);
        dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH);
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        setupSearch();

        // Starts empty; pages arrive through showTransactions and are appended.
        adapter = new PaidAdapter(getContext(), new ArrayList<>(), this, isStudentParent);

        recyclerPaid.setAdapter(adapter);
        recyclerPaid.setLayoutManager(new LinearLayoutManager(getContext()));
        // Endless scroll: the next page loads when the bottom of rv_paid lines up exactly with the
        // bottom of the visible area, no load is running and the presenter reports more items. For
        // example, a bottom of 2400 with height 1800 and scrollY 600 gives 0 and triggers a load.
        // The call passes wipe=false, so the page is appended using the date range of the last
        // fetch.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (nestedScrollView.findViewById(R.id.rv_paid).getBottom() - (nestedScrollView.getHeight() +
                    nestedScrollView.getScrollY()) == 0 && !presenter.isLoading() && presenter.hasMoreItems()) {
                fetchTransactions(appliedFromDate, appliedToDate, false);
            }
        });
        // Nested scrolling is off, so the list scrolls with the NestedScrollView, whose scroll
        // position the listener above checks.
        ViewCompat.setNestedScrollingEnabled(recyclerPaid, false);

        batchFilterAdapter = new BatchFilterAdapter();
        setupFilterDialog();
        // Only valid after setupFilterDialog, which assigns radioAll.
        checkedFilterId = radioAll.getId();
        // wipe is false because the adapter is new and has nothing to clear.
        fetchTransactions(null, null, false);
        setupDetailsDialog();

        // Set the listeners for this fragment
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner stops at once, and reloadTransactions refetches from scratch
                // with dates reset to All.
                swipe_refresh_layout.setRefreshing(false);
                reloadTransactions();
            }
        });

        // Initialize searchTimer object
        searchTimer = new Timer();
        tv_filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter_color_primary_14dp, 0);

        // Batches for the filter sheet arrive later through showBatches.
        presenter.fetchBatches(presenter.getTutorId());
    }

    /**
     * Appends rather than replaces; clearing happens only in fetchTransactions with wipe. The
     * empty state uses the total count, so an empty later page keeps existing rows and the header.
     */
    @Override
    public void showTransactions(ArrayList<FeeTransaction> transactions) {
        adapter.addTransactions(transactions);
        if (adapter.getItemCount() < 1) {
            tv_no_transactions.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);
        } else {
            tv_no_transactions.setVisibility(View.GONE);
            llHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Students and parents see the transaction name, while tutors see the student's name and the
     * transaction name next to the installment. The amount is the discounted amount with tax from
     * DateUtils2, shown to two decimals after the rupee symbol; for example, 1180.5 shows as
     * 1180.50. The listeners are replaced on each bind so they act on the current transaction.
     */
    public final void bindDetails(FeeTransaction feeTransaction) {
        if (isStudentParent) {
            tvName.setText(feeTransaction.getTransactionName());
            tvInstallment.setText(String.format(Locale.ENGLISH, "Installment - %d", feeTransaction.getInstalmentNumber()));
        } else {
            tvName.setText(feeTransaction.getStudent().getName());
            tvInstallment.setText(String.format(Locale.ENGLISH, "%s Installment - %d", feeTransaction.getTransactionName(), feeTransaction.getInstalmentNumber()));
        }
        tvPaymentMode.setText(String.format(Locale.ENGLISH, "Paid by %s", feeTransaction.getPaymentMode()));

        double actualAmount = DateUtils2.calculateAmountWithTax(feeTransaction.getDiscountedAmount(), feeTransaction.getTaxType(), feeTransaction.getTaxValue());
        tvAmount.setText(String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), actualAmount));
        // The receipt date is converted from the GMT format to a day/month/year form.
        tvReceiptDate.setText(DateUtils2.convertDateFormat(feeTransaction.getReceiptDate(), getString(R.string.date_format_Z_gmt), getString(R.string.date_format_day_month_year_slash)));

        if (!TextUtils.isEmpty(feeTransaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.ENGLISH, "%s%s", "Notes: ", feeTransaction.getRemarks()));
        } else {
            tvNotes.setVisibility(View.GONE);
        }

        tvDownloadReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.isTutor()) {
                    downloadReceipt(feeTransaction);
                } else {
                    downloadReceipt(feeTransaction);
                }

                detailsDialog.dismiss();
            }
        });

        // Tutors get View Record, which opens the installments screen for a FeeRecord carrying
        // only the fee id. It uses request code 13222, which onActivityResult watches.
        if (isStudentParent) {
            tvViewRecord.setVisibility(View.GONE);
        } else {
            tvViewRecord.setVisibility(View.VISIBLE);
            tvViewRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeeRecord feeRecord = new FeeRecord();
                    feeRecord.setId(feeTransaction.getUserFeeId());
                    Intent intent = new Intent(getActivity(), PaymentsInstallmentsActivity.class);
                    intent.putExtra("param_fee_record", feeRecord);
                    startActivityForResult(intent, 13222);
                    detailsDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onItemClick(FeeTransaction feeTransaction) {
        // Does nothing until setupDetailsDialog has built the sheet. Otherwise it logs the tap,
        // binds the row and shows the sheet.
        if (detailsDialog != null) {

            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("transactionId", feeTransaction.getId());
            eventAttributes.put("transactionName", feeTransaction.getTransactionName());
            eventAttributes.put("tabName", "PAID");

            AnalyticsTracker.logTransactionClicked(requireContext(), eventAttributes);

            bindDetails(feeTransaction);
            detailsDialog.show();
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a missing URL shows an error. With storage
     * permission, the URL goes to the download service inside a nested Bundle under param_bundle.
     * Without it, permission is requested with code 3; granting it starts nothing, so the user
     * taps again.
     */
    public final void downloadReceipt(FeeTransaction feeTransaction) {
        if (!TextUtils.isEmpty(feeTransaction.getReceiptUrl())) {

            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (hasPermission(perms[0])) {

                Intent intent = new Intent(getActivity(), DownloadPaymentReceiptService.class);

                Bundle bundle = new Bundle();
                bundle.putString("param_download_url", feeTransaction.getReceiptUrl());
                intent.putExtra("param_bundle", bundle);

                getActivity().startService(intent);
                showToast("Receipt is being downloaded!!\nCheck notification");
            } else {
                askPermissions(3, presenter.getPermissionRequests(perms));
            }
        } else {
            showError("Receipt not available currently !!");
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean status) {
        // 3 matches the request code used in downloadReceipt; only a denial is reported.
        if (requestCode == 3 && !status) {
            showToast("Storage permission required for downloading receipt !!");
        }
    }

    /**
     * Central fetch path. The range is recorded as applied first, so endless scroll continues with
     * it. With wipe, pagination is reset and rows cleared before the request, so the first page
     * does not append to old rows. The summary and transactions share the same dates and batch
     * ids, and null dates mean no bound.
     */
    public final void fetchTransactions(String fromDate, String toDate, boolean wipe) {
        appliedFromDate = fromDate;
        appliedToDate = toDate;
        if (wipe) {
            presenter.resetPagination();
            adapter.clear();
        }
        presenter.fetchPaidSummary(fromDate, toDate, presenter.getTutorId(), selectedBatchIds);
        presenter.fetchPaidTransactions(fromDate, toDate, presenter.getTutorId(), selectedBatchIds);
    }

    @Override
    public void showPaidSummary(PaidSummaryModel object) {
        NumberFormat formatter = ErrorLogger.getNumberFormat();
        // The casts to int drop fractions, so 1250.75 shows as 1250 before the shared NumberFormat
        // formats it.
        int totalAmount = (int) object.getPaidSummary().getTotalAmount();
        int cashAmount = (int) object.getPaidSummary().getCashAmount();
        int cardAmount = (int) object.getPaidSummary().getCardAmount();

        tv_total_amount.setText(formatter.format(totalAmount));
        tv_cash_amount.setText(formatter.format(cashAmount));
        tv_card_amount.setText(formatter.format(cardAmount));
    }

}
