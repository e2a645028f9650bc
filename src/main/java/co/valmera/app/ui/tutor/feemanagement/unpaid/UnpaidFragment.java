/*
 * Shows a paginated list of unpaid fee instalments with an outstanding-total summary, a search box
 * and a bottom-sheet filter by date range and batch. It also has a details sheet that offers
 * tutors edit, record-payment and reminder actions, or offers students and parents payment
 * options. setUp builds the views, the filter sheet and the details sheet, then starts the first
 * load. Every list load goes through loadTransactions, which asks the presenter for both the
 * summary and a page of transactions, and the presenter answers through showSummary and
 * showTransactions. Choices made in the filter sheet stay pending until Apply or the custom date
 * pickers copy them into selectedRadioId, selectedBatchIds and the applied dates. Results of
 * launched activities come back to onActivityResult, which reloads the list or notifies the host.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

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
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.data.analytics.payments.PayFeeEventTracker;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import app.ui.batchfilter.BatchFilterAdapter;
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.feemanagement.UnpaidUpcomingAdapter;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.gca.R;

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

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Serves as the presenter's view and as the list adapter's item listener. The host activity must
 * implement FragmentListener, and fee-paid results also require the host to be a PaymentsActivity.
 */
public class UnpaidFragment extends BaseFragment implements UnpaidView, UnpaidUpcomingAdapter.ItemActionListener {

    @Inject
    public UnpaidPresenter<UnpaidView> presenter;

    @BindView(R.id.layout_search)
    public LinearLayout layout_search;

    @BindView(R.id.search_view)
    public SearchView search_view;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.ll_header)
    public View llHeader;

    @BindView(R.id.search_layout)
    public View searchLayout;

    @BindView(R.id.tv_no_transactions)
    public TextView tv_no_transactions;

    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;

    @BindView(R.id.tv_total_label)
    public TextView tv_total_label;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.tv_filter)
    public TextView tv_filter;

    @BindView(R.id.recycler_unpaid)
    public RecyclerView recyclerUnpaid;

    @BindView(R.id.nested_scroll_view)
    public NestedScrollView nestedScrollView;

    /**
     * Shared by the quick ranges and the date pickers. The pickers overwrite only the year, month
     * and day, so the time of day from the last use stays.
     */
    public Calendar startCalendar;
    public Calendar endCalendar;
    public BottomSheetDialog filterDialog;
    /**
     * Pending date range chosen in the filter sheet; null on both ends means no date limit. These
     * reach the presenter only through Apply or the end date picker.
     */
    public String startDate = null;
    public String endDate = null;
    /**
     * Range of the last load, reused when the scroll listener fetches the next page so later pages
     * keep the same filter.
     */
    private String appliedStartDate = null;
    private String appliedEndDate = null;
    public SimpleDateFormat displayDateFormat;
    public RadioButton allRadio;
    /**
     * Committed radio choice; each time the sheet opens it is reset to this, discarding unapplied
     * changes.
     */
    public int selectedRadioId;
    public TextView tvViewMoreLess;
    /**
     * Committed batch filter sent with every request; reloadData empties it.
     */
    public HashSet<Integer> selectedBatchIds = new HashSet<>();
    public BatchFilterAdapter batchAdapter;
    public UnpaidFragment.FragmentListener listener;
    public RecyclerView rvBatches;
    public BottomSheetDialog detailsDialog;
    /**
     * Debounce timer for search typing, created in setUp and replaced on each keystroke.
     */
    public Timer refreshTimer;

    /**
     * Views of the details sheet, found once in setupDetailsSheet and rebound for each clicked
     * item.
     */
    public TextView tvName;
    public View llEdit;
    public TextView tvInstallment;
    public TextView tvDate;
    public TextView tvAmount;
    public TextView tvDueDate;
    public TextView tvNotes;
    public TextView tvRecordPayment;
    public TextView tvSendReminder;
    public TextView tvPayFees;
    public LinearLayout llPayFeesWithEzCred;

    /**
     * Parses due dates in the R.string.date_format_Z_gmt pattern with the zone fixed to GMT.
     */
    public SimpleDateFormat gmtDateFormat;
    public UnpaidUpcomingAdapter adapter;
    public boolean isStudentParent;
    /**
     * Tracks whether every batch in the filter sheet is selected; the Select All label and the
     * adapter's selection listener keep it in step.
     */
    public boolean selectAll = false;
    /**
     * The no-argument constructor ties it to the looper of the thread that builds the fragment.
     * The search debounce uses it to leave the Timer thread.
     */
    public final Handler handler = new Handler();

    /**
     * Puts the role flag in the arguments so it is restored with the fragment; setUp reads it
     * back.
     */
    public static UnpaidFragment newInstance(boolean isStudentParent) {
        Bundle args = new Bundle();
        args.putBoolean("param_is_student_parent", isStudentParent);
        UnpaidFragment fragment = new UnpaidFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the item details sheet once. onItemClicked returns early until this has run, and both
     * bind methods write into the views captured here.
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
    public void hideSwipeRefresh() {
        // Both methods change the spinner only when its state differs from the one wanted.
        if (swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    @Override
    public void showSwipeRefresh() {
        if (!swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(true);
        }
    }

    public final void initViews(View view) {
        // Views are bound first; injection must come before setView because the presenter field is
        // null until injected.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    @Override
    public void showTransactions(ArrayList<FeeTransaction> transactionList) {
        // addTransactions appends a page, so the empty state is judged on the whole list. If page
        // two returns nothing but twenty rows already show, the list and header stay visible.
        adapter.addTransactions(transactionList);
        if (adapter.getItemCount() < 1) {
            tv_no_transactions.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);
        } else {
            tv_no_transactions.setVisibility(View.GONE);
            llHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        // Refreshes only the summary, with no dates but with the currently committed batches, then
        // checks All and records that data has loaded.
        presenter.fetchUnpaidSummary(null, null,
                presenter.getTutorId(), selectedBatchIds);
        allRadio.setChecked(true);
        setDataLoaded(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13222 returns from the instalment editor and 4521 from record payment; both reload with
        // a reset. 776 returns from PayFeeActivity and tells the host activity instead.
        if (requestCode == 13222) {
            if (resultCode == Activity.RESULT_OK) {
                reloadData(true);
            }
        } else if (requestCode == 4521) {
            if (resultCode == Activity.RESULT_OK) {
                reloadData(true);
            }
        } else if (requestCode == 776) {
            if (resultCode == Activity.RESULT_OK) {
                ((PaymentsActivity) getActivity()).onFeePaid();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host implements FragmentListener, because setUp, reloadData and the
        // pay actions call listener without a null check.
        if (context instanceof UnpaidFragment.FragmentListener) {
            listener = (UnpaidFragment.FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpaid_upcoming, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Detaches the view and cancels both the debounce timer and any queued handler posts, so
        // no search reload runs after the fragment is destroyed.
        if (presenter != null) {
            presenter.detachView();
        }
        listener = null;
        if (refreshTimer != null)
            refreshTimer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.tv_filter)
    public void onFilterClicked() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("tabName", "UNPAID");
        // Logs the click for analytics; the sheet exists only after setUp has run
        // setupFilterSheet.
        AnalyticsTracker.logFilterClicked(requireContext(), params);
        if (filterDialog != null) {
            filterDialog.show();
        }
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked() {
        // Opening the search field hides the hint label that lies over it; the close listener in
        // setupSearch shows it again.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @Override
    public void setUp(View view) {
        isStudentParent = getArguments().getBoolean("param_is_student_parent");
        displayDateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH);
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        // Fixing the zone to GMT keeps parsed due-date instants from shifting with the device time
        // zone.
        gmtDateFormat = new SimpleDateFormat(getString(R.string.date_format_Z_gmt), Locale.ENGLISH);
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        setupSearch();
        tv_total_label.setText("Outstanding Payment");

        // Starts empty and is filled page by page through showTransactions.
        adapter = new UnpaidUpcomingAdapter(getContext(), new ArrayList<>(), this, true,
                isStudentParent, presenter);
        recyclerUnpaid.setAdapter(adapter);
        recyclerUnpaid.setLayoutManager(new LinearLayoutManager(getContext()));
        // loads the next page once the list has been scrolled to its bottom
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            View view12 = nestedScrollView.findViewById(R.id.rv_unpaid_upcoming);
            // diff is zero when the content's bottom edge meets the bottom of the visible area:
            // bottom 2400, viewport height 1600 and scrollY 800 give 0.
            int diff = view12.getBottom() - (nestedScrollView.getHeight() + nestedScrollView
                    .getScrollY());
            if (diff == 0) {
                // The loading and hasMoreItems checks stop repeated scroll events from asking for
                // the same page twice or reading past the last page.
                if (!presenter.isLoading() && presenter.hasMoreItems()) {
                    // Uses the applied range rather than the pending sheet values, and passes
                    // false so the page is appended.
                    loadTransactions(appliedStartDate, appliedEndDate, false);
                }
            }
        });
        // With nested scrolling off, the NestedScrollView scrolls the whole list, which the bottom
        // check above depends on.
        ViewCompat.setNestedScrollingEnabled(recyclerUnpaid, false);


        batchAdapter = new BatchFilterAdapter();
        // Must run before the next line, which reads allRadio created inside it; loadData and
        // reloadData need allRadio too.
        setupFilterSheet();
        selectedRadioId = allRadio.getId();
        // First page: no dates, no batches, appended to the empty adapter.
        loadTransactions(null, null, false);

        setupDetailsSheet();

        swipe_refresh_layout.setOnRefreshListener(() -> {
            // The spinner is hidden at once; reloadData(true) then drops every filter and fetches
            // the summary and the first page again.
            swipe_refresh_layout.setRefreshing(false);
            reloadData(true);
        });

        listener.onViewReady();

        // Must exist before any search text change, because the query listener cancels it without
        // a null check.
        refreshTimer = new Timer();

        tv_filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter_color_primary_14dp, 0);

        // Batches for the filter sheet arrive later in showBatches.
        presenter.fetchBatches(presenter.getTutorId());

    }

    public final void setupFilterSheet() {
        // Radio and batch edits inside this sheet are pending; only Apply, or the custom date
        // flow, copies them into the committed fields and loads data.
        filterDialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_payment_filters, null);

        final RadioButton oneWeekRadio;
        final RadioButton twoWeekRadio;
        final RadioButton customRadio;

        final TextView tvHeading = view.findViewById(R.id.tv_heading);
        final TextView tvCount = view.findViewById(R.id.tv_batches_count);
        final TextView tvApply = view.findViewById(R.id.btn_apply_payment_filter);

        final TextView tvSelectAll = view.findViewById(R.id.tv_select_all);
        final TextView tvClearAll = view.findViewById(R.id.tv_clear_all);
        final RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        final ImageView imgClose = view.findViewById(R.id.iv_close);

        final LinearLayout llBatchesFilter = view.findViewById(R.id.ll_batches_filter);
        // Students and parents get no batch filter, so their selectedBatchIds stays empty.
        if (presenter.isStudent() || presenter.isParent())
            llBatchesFilter.setVisibility(View.GONE);
        else
            llBatchesFilter.setVisibility(View.VISIBLE);

        tvSelectAll.setOnClickListener(view1 -> {
            // The adapter call is posted to run after this click returns, while the label and flag
            // change at once.
            if (selectAll) {
                new Handler().post(() -> {
                    batchAdapter.deselectAll();
                });
                tvSelectAll.setText("SELECT ALL");
                selectAll = false;
            } else {
                new Handler().post(() -> {
                    batchAdapter.selectAll();
                });
                tvSelectAll.setText("DESELECT ALL");
                selectAll = true;
            }
        });

        tvClearAll.setOnClickListener(view1 -> {
            // Clears only the sheet's batch and radio choices. Nothing is committed until Apply,
            // and reopening without Apply restores the committed values.
            batchAdapter.clearSelection();
            selectedRadioId = allRadio.getId();
            try {
                radioGroup.check(selectedRadioId);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        });

        // Keeps the Select All label and the count text in step with selections made row by row.
        batchAdapter.setSelectionListener(new BatchFilterAdapter.SelectionListener() {
            @Override
            public void onAllSelectedChanged(boolean isAllSelected) {
                selectAll = isAllSelected;
                if (isAllSelected) {
                    tvSelectAll.setText("DESELECT ALL");
                } else {
                    tvSelectAll.setText("SELECT ALL");
                }
            }

            @Override
            public void onSelectedCountChanged(int diff) {
                // The value named diff is passed straight to getSelectedBatchesText, as the open
                // handler passes the committed set size.
                tvCount.setText(DateUtils2.getSelectedBatchesText(requireContext(), diff));
            }
        });

        rvBatches = view.findViewById(R.id.rv_batches);
        rvBatches.setNestedScrollingEnabled(false);
        rvBatches.setAdapter(batchAdapter);

        tvViewMoreLess = view.findViewById(R.id.tv_view_more_less);
        tvViewMoreLess.setOnClickListener(view1 -> {
            // The label text also serves as the expansion state, so it must agree with the
            // adapter's expanded flag; the open handler resets both together.
            if (tvViewMoreLess.getText().toString().equals("VIEW MORE"))
                tvViewMoreLess.setText("VIEW LESS");
            else
                tvViewMoreLess.setText("VIEW MORE");

            batchAdapter.toggleExpanded();
        });


        allRadio = view.findViewById(R.id.radio_btn_zero);
        oneWeekRadio = view.findViewById(R.id.radio_btn_one);
        twoWeekRadio = view.findViewById(R.id.radio_btn_two);
        customRadio = view.findViewById(R.id.radio_btn_three);

        tvHeading.setText("Filter");
        allRadio.setText("All");
        oneWeekRadio.setText("Last 7 days");
        twoWeekRadio.setText("Last 14 days");
        customRadio.setText("Custom Date");

        // Computes the pending range for the quick choices. For Last 7 days, both calendars are
        // set to now and the start is moved back seven days, then each is formatted with
        // displayDateFormat. All clears both ends, and Custom Date only closes the sheet, leaving
        // the dates to the pickers.
        radioGroup.setOnCheckedChangeListener((radioGroup1, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_btn_zero:
                    startDate = null;
                    endDate = null;
                    break;
                case R.id.radio_btn_one:
                    startCalendar.setTimeInMillis(System.currentTimeMillis());
                    startCalendar.add(Calendar.DAY_OF_YEAR, -7);
                    endCalendar.setTimeInMillis(System.currentTimeMillis());

                    startDate = displayDateFormat.format(startCalendar.getTime());
                    endDate = displayDateFormat.format(endCalendar.getTime());
                    break;
                case R.id.radio_btn_two:
                    startCalendar.setTimeInMillis(System.currentTimeMillis());
                    startCalendar.add(Calendar.DAY_OF_YEAR, -14);
                    endCalendar.setTimeInMillis(System.currentTimeMillis());

                    startDate = displayDateFormat.format(startCalendar.getTime());
                    endDate = displayDateFormat.format(endCalendar.getTime());
                    break;
                case R.id.radio_btn_three:
                    filterDialog.dismiss();
                    break;
            }
        });

        // Custom Date skips Apply. It replaces selectedBatchIds with the adapter's current batch
        // selection, then starts the start/end date pickers.
        customRadio.setOnClickListener(view1 -> {
            selectedBatchIds.clear();
            selectedBatchIds.addAll(batchAdapter.getSelectedIds());
            showStartDatePicker(view1.getId());
            filterDialog.dismiss();
        });

        // Opening the sheet restores the committed state. The batch selection is rebuilt from
        // selectedBatchIds, the list collapsed, the radio set to selectedRadioId, and the count
        // shown for the committed set.
        filterDialog.setOnShowListener(dialogInterface -> {
            if (selectAll) {
                tvSelectAll.setText("DESELECT ALL");
            } else {
                tvSelectAll.setText("SELECT ALL");
            }

            batchAdapter.clearSelection();
            batchAdapter.setSelectedIds(selectedBatchIds);
            if (batchAdapter.isExpanded()) batchAdapter.toggleExpanded();
            try {
                radioGroup.check(selectedRadioId);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            tvViewMoreLess.setText("VIEW MORE");
            tvCount.setText(DateUtils2.getSelectedBatchesText(requireContext(), selectedBatchIds.size()));
        });
        imgClose.setOnClickListener(view1 -> filterDialog.dismiss());
        tvApply.setOnClickListener(view1 -> {
            // Commits the checked radio and the batch selection, then loads the pending range as a
            // new search so old pages are cleared.
            selectedRadioId = radioGroup.getCheckedRadioButtonId();
            selectedBatchIds.clear();
            selectedBatchIds.addAll(batchAdapter.getSelectedIds());
            loadTransactions(startDate, endDate, true);
            filterDialog.dismiss();
        });

        filterDialog.setContentView(view);
    }

    /**
     * Fills the sheet for tutors. The due date is parsed as GMT and shown relative to now in whole
     * days, such as "2 days ago"; a parse failure throws to onItemClicked. The total uses the
     * tutor-wide tax value from the presenter, and "%s%.2f" shows it after the rupee symbol with
     * two decimals, so 1180.5 appears as 1180.50.
     */
    public final void bindTutorDetails(FeeTransaction transaction) throws ParseException {
        tvName.setText(transaction.getStudent().getName());
        tvInstallment.setText(String.format(Locale.ENGLISH, "%s Installment - %d", transaction.getTransactionName()
                , transaction.getInstalmentNumber()));
        tvDate.setText(DateUtils.getRelativeTimeSpanString(gmtDateFormat.parse(transaction.getDueDate()).getTime(),
                System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS));
        double totalAmount = DateUtils2.calculateAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), presenter.getTaxValue());
        tvAmount.setText(String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), totalAmount));
        tvDueDate.setText(DateUtils2.convertDateFormat(transaction.getDueDate(),
                getString(R.string.date_format_Z_gmt), getString(R.string.date_format_day_month_year_slash)));

        if (!TextUtils.isEmpty(transaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.ENGLISH, "%s%s", "Notes: ", transaction.getRemarks()));
        } else
            tvNotes.setVisibility(View.GONE);

        // Opens the instalment editor for the fee record that owns this instalment; only the id is
        // set on the new FeeRecord. Its result, 13222, triggers a reset reload.
        llEdit.setOnClickListener(view -> {

            HashMap<String, Object> params = new HashMap<>();
            params.put("transactionId", transaction.getId());
            params.put("transactionName", transaction.getTransactionName());
            params.put("tabName", "UNPAID");
            AnalyticsTracker.logEditClicked(requireContext(), params);

            FeeRecord fee = new FeeRecord();
            fee.setId(transaction.getUserFeeId());
            Intent intent = new Intent(getActivity(), PaymentsInstallmentsActivity.class);
            intent.putExtra("param_fee_record", fee);
            startActivityForResult(intent, 13222);
            detailsDialog.dismiss();
        });

        tvRecordPayment.setOnClickListener(view -> {

            HashMap<String, Object> params = new HashMap<>();
            params.put("transactionId", transaction.getId());
            params.put("transactionName", transaction.getTransactionName());
            params.put("tabName", "UNPAID");
            AnalyticsTracker.logRecordPaymentClicked(requireContext(), params);

            // Inactive instalments can neither be recorded nor reminded about; the sheet closes in
            // either case.
            if (transaction.getIsActive() == AppConstants.YesNo.YES.getValue()) {
                Intent intent = new Intent(getActivity(), RecordPaymentActivity.class);
                intent.putExtra("param_fee_transaction", transaction);
                startActivityForResult(intent, 4521);
            } else
                showToast("Make Instalment active first !!");
            detailsDialog.dismiss();
        });

        tvSendReminder.setOnClickListener(view -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("transactionId", transaction.getId());
            params.put("transactionName", transaction.getTransactionName());
            params.put("tabName", "UNPAID");
            AnalyticsTracker.logSendReminderClicked(requireContext(), params);

            if (transaction.getIsActive() == AppConstants.YesNo.YES.getValue())
                presenter.sendReminder(transaction.getUserFeeId(),
                        transaction.getId(), presenter.getTutorId());
            else
                showToast("Make Instalment active first !!");
            detailsDialog.dismiss();
        });

        // isStudentParent is fixed for the fragment, so its sheets only ever go through one of the
        // two bind methods; the tutor path never has to show the tutor controls again.
        tvPayFees.setVisibility(View.GONE);
    }

    @Override
    public void showBatches(List<BatchList> batchList) {
        batchAdapter.setBatches(MyBottomSheetDTO.fromBatches(batchList));
        // View More appears only above five batches: six batches show it, five hide it. The text
        // resets to match the collapsed list.
        tvViewMoreLess.setVisibility(batchList.size() > 5 ? View.VISIBLE : View.GONE);
        tvViewMoreLess.setText("VIEW MORE");
    }

    /**
     * Fills the sheet for students and parents. The total uses the instalment's own tax value
     * rather than the presenter's, and the tutor-only controls are hidden.
     */
    public final void bindParentDetails(FeeTransaction transaction) {
        tvName.setText(transaction.getTransactionName());
        tvInstallment.setText(String.format(Locale.ENGLISH, "Installment - %d", transaction.getInstalmentNumber()));
        tvDate.setVisibility(View.GONE);
        double totalAmount = DateUtils2.calculateAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue());
        tvAmount.setText(String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), totalAmount));
        tvDueDate.setText(DateUtils2.convertDateFormat(transaction.getDueDate(),
                getString(R.string.date_format_Z_gmt), getString(R.string.date_format_day_month_year_slash)));

        if (!TextUtils.isEmpty(transaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.ENGLISH, "%s%s", "Notes: ", transaction.getRemarks()));
        } else
            tvNotes.setVisibility(View.GONE);

        llEdit.setVisibility(View.GONE);
        tvRecordPayment.setVisibility(View.GONE);
        tvSendReminder.setVisibility(View.GONE);

        tvPayFees.setVisibility(View.VISIBLE);
        tvPayFees.setText("Pay Fees");
        // With EMI active, the main button becomes a full payment and a second EzCred option
        // appears, which the host handles through onPayFeesRequested.
        if (transaction.getEzEMIActive() == AppConstants.YesNo.YES.getValue()) {

            tvPayFees.setText("Pay Full Fees");
            llPayFeesWithEzCred.setVisibility(View.VISIBLE);
            llPayFeesWithEzCred.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailsDialog.dismiss();
                    if (transaction.getIsActive() == AppConstants.YesNo.YES.getValue()) {
                        // Analytics failures are logged and do not block the payment request.
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("recordName", transaction.getTransactionName());
                            map.put("id", String.valueOf(transaction.getId()));
                            map.put("amount", String.valueOf(transaction.getDiscountedAmount()));
                            map.put("dueDate", String.valueOf(transaction.getDueDate()));
                            PayFeeEventTracker.logPayWithEzCredClicked(requireContext(), map);
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                        listener.onPayFeesRequested(transaction.getId());
                    } else
                        showToast("You can pay fees for active instalments only");
                }
            });
        } else
            llPayFeesWithEzCred.setVisibility(View.GONE);

        tvPayFees.setOnClickListener(view -> {
            // For active instalments, opens PayFeeActivity with a one-item list; its result, 776,
            // leads to the host's onFeePaid.
            if (transaction.getIsActive() == AppConstants.YesNo.YES.getValue()) {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("recordName", transaction.getTransactionName());
                    map.put("id", String.valueOf(transaction.getId()));
                    map.put("amount", String.valueOf(transaction.getDiscountedAmount()));
                    map.put("dueDate", String.valueOf(transaction.getDueDate()));
                    map.put("ezEMIActive", String.valueOf(transaction.getEzEMIActive()));
                    PayFeeEventTracker.logPayFeesClicked(requireContext(), map);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                Intent intent = new Intent(getActivity(), PayFeeActivity.class);
                ArrayList<FeeTransaction> list = new ArrayList<>();
                list.add(transaction);
                intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", list);
                startActivityForResult(intent, 776);
            } else
                showToast("You can pay fees for active instalments only");

            detailsDialog.dismiss();
        });
    }

    public final void setupSearch() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        // Tutors can also search by name, so the hint differs by role.
        if (presenter.isTutor())
            tv_search.setText("Search by Course or Name");
        else
            tv_search.setText("Search by Course");

        search_view.setOnSearchClickListener(view -> tv_search.setVisibility(View.GONE));
        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            // Returning false lets the SearchView carry out its normal close.
            return false;
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's own handling; searching
                // happens only on text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // An empty query cancels any pending search and clears the query at once. The
                // width check skips the reload while the view has no size, such as before layout.
                if (TextUtils.isEmpty(newText)) {
                    refreshTimer.cancel();
                    if (search_view.getWidth() > 0) {
                        presenter.setSearchQuery(null);
                        reloadData(false);
                    }
                } else {
                    // debounce typing: search only after 500 ms without further input
                    refreshTimer.cancel();
                    // A cancelled Timer cannot schedule again, so each keystroke creates a new
                    // one. Typing "mat" quickly cancels the tasks for "m" and "ma", and only "mat"
                    // is searched, 500 ms after the last key.
                    refreshTimer = new Timer();
                    refreshTimer.schedule(new TimerTask() {
                        public void run() {
                            // The TimerTask runs on the Timer's own thread; posting through
                            // handler moves the presenter call and view updates onto the handler's
                            // thread.
                            handler.post(() -> {
                                presenter.setSearchQuery(newText);
                                reloadData(false);
                            });
                        }
                    }, 500);
                }
                // Returning true marks the text change as handled.
                return true;
            }
        });
    }

    public void reloadData(boolean reset) {
        // Drops every filter: batches cleared, radio committed to All and, with reset, the summary
        // fetched again. Both branches then load page one without dates as a new search, report
        // loading done to the host and clear the adapter's row selection.
        selectedBatchIds.clear();
        selectedRadioId = allRadio.getId();
        if (reset)
            presenter.fetchUnpaidSummary(null, null, presenter.getTutorId(), selectedBatchIds);
        if (allRadio.isChecked()) { // if already selected
            startDate = null;
            endDate = null;
            loadTransactions(null, null, true);
        } else { // if not already selected
            // Checking All through the group runs the group's All case, which clears startDate and
            // endDate. The fields are also cleared here so they never stay stale.
            startDate = null;
            endDate = null;
            allRadio.setOnCheckedChangeListener(null);
            allRadio.setChecked(true);
            loadTransactions(null, null, true);
        }
        listener.onLoadingChanged(false);
        clearSelection();
    }

    public final void loadTransactions(String startDate, String endDate, boolean isNewSearch) {
        // The dates are stored as the applied range for pagination. A new search resets the
        // presenter's paging and empties the adapter first, because showTransactions appends.
        appliedStartDate = startDate;
        appliedEndDate = endDate;
        if (isNewSearch) {
            presenter.resetPagination();
            adapter.clearTransactions();
        }

        // The summary and the page are requested with the same range and the same committed
        // batches.
        presenter.fetchUnpaidSummary(startDate, endDate, presenter.getTutorId(), selectedBatchIds);
        presenter.fetchUnpaidTransactions(startDate, endDate, presenter.getTutorId(), selectedBatchIds);
    }

    @Override
    public void onSelectionChanged(boolean empty) {
        // Passes the adapter's empty-selection flag to the host through onLoadingChanged.
        listener.onLoadingChanged(empty);

    }

    /**
     * First step of the custom range. Both pickers open on today and allow any date from the epoch
     * up to now. The chosen start goes into startCalendar and the end picker opens; cancelling
     * either picker loads nothing.
     */
    public final void showStartDatePicker(int id) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setTitle("Start Date");
        Calendar c = Calendar.getInstance();
        fragment.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        fragment.setMinDate(0);
        fragment.setMaxDate(System.currentTimeMillis());
        fragment.setOnDateSetListener((year, month, dayOfMonth) -> {
            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, month);
            startCalendar.set(Calendar.DATE, dayOfMonth);
            // id is passed along so the end picker can commit the Custom Date radio.
            showEndDatePicker(id);
        });
        fragment.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    public final void showEndDatePicker(int id) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setTitle("End Date");
        Calendar c = Calendar.getInstance();
        fragment.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        fragment.setMinDate(0);
        fragment.setMaxDate(System.currentTimeMillis());
        fragment.setOnDateSetListener((year, month, dayOfMonth) -> {
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, month);
            endCalendar.set(Calendar.DATE, dayOfMonth);

            // Only here are both ends formatted and committed; the custom button's id becomes
            // selectedRadioId and the range loads as a new search.
            startDate = displayDateFormat.format(startCalendar.getTime());
            endDate = displayDateFormat.format(endCalendar.getTime());

            selectedRadioId = id;
            loadTransactions(startDate, endDate, true);
        });
        fragment.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    public void clearSelection() {
        adapter.clearSelection();
        // Redraws every row so cleared selection marks disappear.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSummary(UnpaidSummaryModel model) {
        NumberFormat numberFormat = ErrorLogger.getNumberFormat();
        // The amount is cast to int before formatting, so the fraction is dropped: 1520.75 is
        // shown as 1520 in the format from ErrorLogger.getNumberFormat().
        int val = (int) model.getUnpaidSummary().getAmount();
        tv_total_amount.setText(numberFormat.format(val));
    }

    @Override
    public void onItemClicked(FeeTransaction transaction) {
        // Clicks that arrive before setupDetailsSheet has built the sheet are ignored.
        if (detailsDialog == null)
            return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("transactionId", transaction.getId());
        params.put("transactionName", transaction.getTransactionName());
        params.put("tabName", "UNPAID");
        AnalyticsTracker.logTransactionClicked(requireContext(), params);

        // A due-date parse failure is only printed; the sheet still opens with whatever was bound
        // before the failure.
        try {
            if (!isStudentParent)
                bindTutorDetails(transaction);
            else
                bindParentDetails(transaction);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        detailsDialog.show();
    }

    public void dismissDetails() {
        if (detailsDialog != null)
            detailsDialog.dismiss();
    }

    public ArrayList<FeeTransaction> getSelectedTransactions() {
        // Lets the host read the rows the user has selected, straight from the adapter.
        return adapter.getSelectedTransactions();
    }

    /**
     * Implemented by the host activity. onViewReady is called at the end of setUp,
     * onLoadingChanged from reloadData and onSelectionChanged, and onPayFeesRequested with the
     * instalment id from the EzCred option.
     */
    public interface FragmentListener {
        void onPayFeesRequested(int id);

        void onLoadingChanged(boolean isRefreshing);

        void onViewReady();
    }
}
