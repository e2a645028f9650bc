/*
 * Shows timetable events for one day at a time, with a horizontal date strip, an event list, a
 * debounced search box and a filter bottom sheet. setUp builds the day list, wires search, dates,
 * events and help videos, and then loads data only when the TO_PERFORM_API_WORK argument is true
 * and nothing has loaded yet. A change of date, filter or search text, reaching the list end, a
 * successful create or edit result, or a deletion all end in fetchEvents. fetchEvents reads the
 * current query, filterSet and selectedFilter and asks the presenter for events. The presenter
 * answers through showEvents, showProgress, hideProgress and onEventDeleted, and the dateAdapter's
 * selected position is the shared record of which day is current.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.calendarview.VerticalDayModelSelected;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.utils.adapter.VerticalDateListAdapter;
import co.valmera.app.ui.custom.ScrollCenterLayoutManager;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.datepicker.MaterialDatePicker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.tutor.home.timetable.list.TimetableHelper;
import co.valmera.app.ui.tutor.home.timetable.list.TimetableView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DatePickerUtil;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.deeplink.DeeplinkNavigator;

import m.r.a.p_2;

/**
 * Acts as the presenter's TimetableView; the presenter only exists after bindViews runs in
 * onCreateView, so no presenter call works before that.
 */
public class TimeTableFragment extends BaseFragment implements TimetableView {

    /**
     * Injected in bindViews, given this fragment as its view there, and detached in onDestroy.
     */
    @Inject
    public TimetableHelper<TimetableView> presenter;

    @BindView(R.id.rv_date_select)
    public RecyclerView rv_date_select;

    @BindView(R.id.rv_timetable)
    public RecyclerView rv_timetable;

    @BindView(R.id.tv_date)
    public TextView tv_date;

    @BindView(R.id.tv_filter)
    public TextView tv_filter;

    @BindView(R.id.iv_date)
    public ImageView iv_date;

    @BindView(R.id.iv_filter)
    public ImageView iv_filter;

    @BindView(R.id.ll_no_timetable_items)
    public LinearLayout ll_no_timetable_items;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    @BindView(R.id.search_view)
    public SearchView svTimeTable;

    @BindView(R.id.layout_search_container)
    public LinearLayout llSearchLayout;

    @BindView(R.id.tv_search)
    public TextView tvSearch;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;
    public TimeTableAdapter timeTableAdapter;
    /**
     * Its selected position indexes into days; every fetch except the date picker's reads the day
     * through days.get(dateAdapter.getSelectedPosition()).
     */
    public VerticalDateListAdapter dateAdapter;
    /**
     * Filled in setUp; index 30 is used as the initial selection in several places, so it must
     * hold at least 31 entries.
     */
    public ArrayList<VerticalDayModelSelected> days;
    /**
     * First help video whose type matches ADD_TIMETABLE_EVENT; stays null when none matches.
     */
    public HelpVideoData helpVideo = null;
    /**
     * Holds the debounced search subscription and is disposed in onDestroy; null until setupSearch
     * runs.
     */
    public CompositeDisposable disposable = null;
    public PublishSubject<String> searchSubject = null;
    /**
     * Applied filter codes: 1 for classes, 2 for events, 3 for tests. Only the sheet's Apply
     * button changes it, and fetchEvents passes it on unchanged.
     */
    public HashSet<Integer> filterSet = new HashSet<>();
    /**
     * 1 when the rb_my_classes radio button was checked at Apply time, otherwise 0; sent with
     * every fetch.
     */
    public int selectedFilter = 0;

    public TimeTableFragment() {
        // Required empty public constructor
    }

    /**
     * The Bundle has no TO_PERFORM_API_WORK key, so onAttach sets toPerformApiWork to false and
     * setUp does not call loadData.
     */
    public static TimeTableFragment newInstance() {
        Bundle args = new Bundle();
        TimeTableFragment fragment = new TimeTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When toPerform is true, setUp calls loadData once the views are ready.
     */
    public static TimeTableFragment newInstance(boolean toPerform) {
        Bundle args = new Bundle();
        args.putBoolean("TO_PERFORM_API_WORK", toPerform);
        TimeTableFragment fragment = new TimeTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEventDeleted() {
        showToast("Event delete success");

        // Reloads the currently selected day from the start so the deleted event disappears.
        fetchEvents(days.get(dateAdapter.getSelectedPosition()).getDate(), true);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    @Override
    public void loadData() {
        p_2.b("SCREEN_TIMETABLE");

        // Skipped when days is not built yet. It fetches index 30, the initial selection, not the
        // adapter's current selection, and marks the data loaded so setUp does not repeat the
        // load.
        if (days != null && days.size() > 0) {
            fetchEvents(days.get(30).getDate(), true);
            setDataLoaded(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9132 is the request code that openCreateEvent and openEditEvent both use, so a
        // successful create or edit refreshes the selected day; cancelled results change nothing.
        if (requestCode == 9132 && resultCode == Activity.RESULT_OK) {
            fetchEvents(days.get(dateAdapter.getSelectedPosition()).getDate(), true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, otherwise attaching
        // throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Read here so the flag is set before setUp decides whether to call loadData.
        if (getArguments() != null) {
            toPerformApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_timetable, container, false);

        // Binds the views, injects the presenter and attaches it to this view, all before setUp
        // touches the presenter.
        bindViews(view);

        return view;
    }

    /**
     * Edits a working copy of filterSet, so checkbox changes affect nothing until Apply copies
     * them back; closing the sheet throws the copy away.
     */
    @OnClick({R.id.tv_filter, R.id.ll_filter})
    public void onFilterClicked() {
        BottomSheetDialog bottomSheet = new BottomSheetDialog(requireContext());
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_checkbox_group, null);


        LinearLayout llClass, llTests, llEvents;
        MaterialCheckBox cbClass, cbEvents, cbTests;
        RadioGroup rbGroup;
        TextView tvClearAll;
        ImageView ivClose;
        LinearLayout llClassesGroup;

        llClass = sheetView.findViewById(R.id.ll_class);
        llEvents = sheetView.findViewById(R.id.ll_events);
        llTests = sheetView.findViewById(R.id.ll_tests);
        cbClass = sheetView.findViewById(R.id.cb_class);
        cbEvents = sheetView.findViewById(R.id.cb_events);
        cbTests = sheetView.findViewById(R.id.cb_tests);
        rbGroup = sheetView.findViewById(R.id.rb_grp);
        ivClose = sheetView.findViewById(R.id.iv_close);
        tvClearAll = sheetView.findViewById(R.id.tv_clear_all);
        llClassesGroup = sheetView.findViewById(R.id.ll_classes_grp);

        // The classes section, with its checkbox and radio group, is shown only when the presenter
        // allows managing events.
        if (presenter.canManageEvents())
            llClassesGroup.setVisibility(View.VISIBLE);
        else
            llClassesGroup.setVisibility(View.GONE);

        Button btnApply = sheetView.findViewById(R.id.btn_apply);

        HashSet<Integer> selectedFilterSet = new HashSet<>();
        selectedFilterSet.addAll(filterSet);

        // The boxes are checked before their listeners are attached, so these calls do not change
        // the working set.
        if (selectedFilterSet.contains(1))
            cbClass.setChecked(true);

        if (selectedFilterSet.contains(2))
            cbEvents.setChecked(true);

        if (selectedFilterSet.contains(3))
            cbTests.setChecked(true);

        // Tapping a whole row clicks its checkbox, which toggles it and fires the matching change
        // listener.
        llClass.setOnClickListener(v -> {
            cbClass.performClick();

        });

        llEvents.setOnClickListener(v -> {
            cbEvents.performClick();
        });

        llTests.setOnClickListener(v -> {

            cbTests.performClick();
        });

        // Unchecking classes resets the radio to rb_my_classes and disables both radio children,
        // so the class scope cannot be changed without the class filter.
        cbClass.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedFilterSet.add(1);
                rbGroup.getChildAt(0).setEnabled(true);
                rbGroup.getChildAt(1).setEnabled(true);

            } else {
                selectedFilterSet.remove(1);
                rbGroup.check(R.id.rb_my_classes);
                rbGroup.getChildAt(0).setEnabled(false);
                rbGroup.getChildAt(1).setEnabled(false);
            }
        });

        // Sets the starting enabled state by hand, because the listener above was attached after
        // the pre-check and did not run for it.
        if (selectedFilterSet.contains(1)) {
            rbGroup.getChildAt(0).setEnabled(true);
            rbGroup.getChildAt(1).setEnabled(true);
        } else {
            rbGroup.getChildAt(0).setEnabled(false);
            rbGroup.getChildAt(1).setEnabled(false);
        }

        cbEvents.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedFilterSet.add(2);
            } else {
                selectedFilterSet.remove(2);
            }
        });

        cbTests.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedFilterSet.add(3);
            } else {
                selectedFilterSet.remove(3);
            }
        });

        // Unchecking each box fires its listener, which removes its code and resets the radio;
        // clear() then empties the set in any case.
        tvClearAll.setOnClickListener(v -> {
            cbClass.setChecked(false);
            cbTests.setChecked(false);
            cbEvents.setChecked(false);
            rbGroup.check(R.id.rb_my_classes);
            selectedFilterSet.clear();
        });

        ivClose.setOnClickListener(v -> {
            bottomSheet.dismiss();
        });

        // Example: with classes and tests checked and rb_my_classes selected, filterSet becomes
        // {1, 3}, selectedFilter becomes 1, the icon switches to the coloured one and the selected
        // day reloads from the start.
        btnApply.setOnClickListener(v -> {
            filterSet.clear();
            filterSet.addAll(selectedFilterSet);
            // If classes was unchecked in this sheet, the radio was reset to rb_my_classes, so
            // this yields 1.
            selectedFilter = rbGroup.getCheckedRadioButtonId() == R.id.rb_my_classes ? 1 : 0;

            if (selectedFilterSet.isEmpty()) {
                iv_filter.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_filter_outline, requireContext()));
            } else {
                iv_filter.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_filter_color_primary_14dp, requireContext()));
            }

            fetchEvents(days.get(dateAdapter.getSelectedPosition()).getDate(), true);
            bottomSheet.dismiss();
        });

        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    @OnClick({R.id.tv_date, R.id.ll_date})
    public void onDateTextClicked() {
        // The picker range comes from DateUtils2 day offsets of 31 and 30, and the opening
        // selection is the selected day parsed with the date_format string.
        final MaterialDatePicker datePicker = DatePickerUtil.Companion.createDatePicker(DateUtils2.getDayOffsetMillis(31, false), DateUtils2.getDayOffsetMillis(30, true), DateUtils.parseDate(days.get(dateAdapter.getSelectedPosition()).getDate(), getString(R.string.date_format)).getTimeInMillis());
        datePicker.addOnPositiveButtonClickListener(selection -> {
            // Formats the picked millis with the same date_format and looks that string up in the
            // adapter; a date not in the list gives a negative index and is ignored.
            final int index = dateAdapter.indexOfDate(DateUtils2.formatDate((long) selection, getString(R.string.date_format)));
            if (index >= 0) {
                tv_date.setText(presenter.formatDisplayDate(days.get(index).getDate()));
                rv_date_select.smoothScrollToPosition(index);
                // Updates the adapter's selection so later fetches from filter, search or
                // scrolling use the picked day.
                dateAdapter.selectPosition(index);
                fetchEvents(days.get(index).getDate(), true);
            }
        });
        datePicker.show(getChildFragmentManager(), "MP");
    }

    @Override
    public void onDestroy() {
        // Both checks cover a fragment destroyed before bindViews or setupSearch ran.
        if (presenter != null) {
            presenter.detachView();
        }
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        // Opens the search field only when it is collapsed and hides the placeholder label; the
        // close listener in setupSearch shows the label again.
        if (svTimeTable.isIconified()) {
            tvSearch.setVisibility(View.GONE);
            svTimeTable.setIconified(false);
        }
    }

    public void openCreateEvent() {
        Analytics.logEvent(getActivity(), "Create event click");
        // Uses request code 9132, which onActivityResult handles by reloading the selected day.
        startActivityForResult(new Intent(getActivity(), CreateEventActivity.class)
                .putExtra("PARAM_IS_UPDATING", false), 9132);
    }

    public final void setupDateList() {
        rv_date_select.setHasFixedSize(true);
        rv_date_select.setLayoutManager(new ScrollCenterLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        dateAdapter = new VerticalDateListAdapter(getActivity(), days);
        // Starts at position 30, matching the header text set in setUp and the day loadData
        // fetches.
        dateAdapter.setSelectedPosition(30);
        // Tapping a date updates the header, scrolls the strip to it and reloads events for that
        // day from the start.
        dateAdapter.setSelectionListener(position -> {
            tv_date.setText(presenter.formatDisplayDate(days.get(position).getDate()));
            rv_date_select.smoothScrollToPosition(position);
            fetchEvents(days.get(position).getDate(), true);
        });
        rv_date_select.setAdapter(dateAdapter);
        rv_date_select.scrollToPosition(30);
    }

    public final void setupTimetableList() {
        rv_timetable.setHasFixedSize(true);
        rv_timetable.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; showEvents fills it.
        timeTableAdapter = new TimeTableAdapter(getActivity(), presenter, new ArrayList<>());
        timeTableAdapter.setListener(new TimeTableAdapter.OnItemActionListener() {
            @Override
            public void onDeleteClicked(TimetableEvent event) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(requireContext());
                View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);

                LinearLayout llHeader;

                llHeader = sheetView.findViewById(R.id.ll_header);
                llHeader.setVisibility(View.GONE);

                TextView tvOption1, tvOption2, tvCancel;
                tvOption1 = sheetView.findViewById(R.id.tv_option_1);
                tvOption2 = sheetView.findViewById(R.id.tv_option_2);
                tvCancel = sheetView.findViewById(R.id.tv_cancel);

                tvOption1.setText("Edit Details");
                tvOption2.setText("Delete Event");

                tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_pencil_grey, 0, 0, 0);
                tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cross_round, 0, 0, 0);

                tvOption1.setVisibility(View.VISIBLE);
                tvOption2.setVisibility(View.VISIBLE);

                tvOption1.setOnClickListener(v -> {
                    editEvent(event);
                    bottomSheet.dismiss();
                });

                tvOption2.setOnClickListener(v -> {
                    confirmDeleteEvent(event);
                    bottomSheet.dismiss();

                });

                tvCancel.setOnClickListener(v -> {
                    bottomSheet.dismiss();
                });

                bottomSheet.setContentView(sheetView);
                bottomSheet.show();
            }

            public void editEvent(TimetableEvent event) {
                // Only users who can manage events reach the edit screen; for others the tap does
                // nothing.
                if (presenter.canManageEvents()) {
                    openEditEvent(event);
                }
            }

            @Override
            public void onEventClicked(TimetableEvent event) {
                // Events without a deeplink model do nothing when tapped.
                if (event.getDeeplinkModel() != null) {
                    DeeplinkNavigator.openDeeplink(requireContext(), event.getDeeplinkModel(), null);
                }
            }

        });

        rv_timetable.setAdapter(timeTableAdapter);
        rv_timetable.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // load the next page once the last item is visible
                if (layoutManager.findLastVisibleItemPosition() + 1 == recyclerView.getAdapter().getItemCount()
                        && !presenter.isLoading()
                        && presenter.hasMoreItems()) {
                    fetchEvents(days.get(dateAdapter.getSelectedPosition()).getDate(), false);
                }
            }
        });
    }

    public void doNothing() {
    }

    public final void setupHelpVideos() {

        // No help videos means the panel keeps whatever visibility the layout gives it.
        if (presenter.getHelpVideos() == null)
            return;

        // The first non-null video with the ADD_TIMETABLE_EVENT type is used; later matches are
        // skipped.
        for (HelpVideoData helpVideoData : presenter.getHelpVideos()) {
            if (helpVideoData != null && helpVideoData.getType().equals(Analytics.HelpVideoType.ADD_TIMETABLE_EVENT.getValue())) {
                helpVideo = helpVideoData;
                break;
            }
        }

        // The help panel needs both a matching video and permission to manage events.
        if (helpVideo != null && presenter.canManageEvents()) {

            ll_help_videos.setVisibility(View.VISIBLE);

            TextView tvHelpText = ll_help_videos.findViewById(R.id.tv_help_text);

            tvHelpText.setText(helpVideo.getButtonText());
        } else
            ll_help_videos.setVisibility(View.GONE);


        ll_help_videos.setOnClickListener(view -> {
            DeeplinkNavigator.openHelpVideo(getActivity(), helpVideo);

        });
    }

    public final void setupSearch() {
        // Gives the search input area a white background.
        svTimeTable.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        searchSubject = PublishSubject.create();
        disposable = new CompositeDisposable();
        // Debounce example: typing "ma" and then "mat" within 750 ms sends a single fetch. The
        // subscriber ignores the emitted text, and fetchEvents reads the live query from
        // svTimeTable instead.
        disposable.add(
                searchSubject
                        .debounce(750, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(searchQuery -> {
                            fetchEvents(days.get(dateAdapter.getSelectedPosition()).getDate(), true);
                        }, Throwable::printStackTrace));

        // Returning false lets SearchView carry out its normal collapse after the label is shown
        // again.
        svTimeTable.setOnCloseListener(() -> {
            tvSearch.setVisibility(View.VISIBLE);
            return false;
        });

        svTimeTable.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false keeps the default submit handling; fetches come only from text
                // changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke goes into the subject, and the debounce above decides when a
                // fetch happens.
                searchSubject.onNext(newText);
                return true;
            }
        });
    }

    public final void bindViews(View view) {
        // The unbinder is stored so the base class can release the bindings. Injection must come
        // before setView, because presenter is null until inject runs.
        this.setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);

    }

    @Override
    public void setUp(View view) {
        // Header and adapter both use index 30 as today's entry in this list.
        days = ErrorLogger.getDaysAround(Calendar.getInstance(), 30);
        tv_date.setText(presenter.formatDisplayDate(days.get(30).getDate()));
        iv_date.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_chevron_down_black, requireContext()));
        iv_filter.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_filter_outline, requireContext()));

        // All adapters and the search subject must exist before loadData below, because fetch
        // results come back through showEvents into timeTableAdapter.
        setupSearch();
        setupDateList();
        setupTimetableList();
        setupHelpVideos();

        // Loads only when the creation argument asked for it and no earlier load happened.
        if (toPerformApiWork && !isDataLoaded()) {
            loadData();
        }
    }

    public final void openEditEvent(TimetableEvent data) {
        Analytics.logEvent(getActivity(), "Event edit");
        // The date comes from timeTableAdapter.getDate(), not from the event. Request code 9132
        // makes onActivityResult reload after a successful edit.
        startActivityForResult(new Intent(getActivity(), CreateEventActivity.class)
                .putExtra("PARAM_IS_UPDATING", true)
                .putExtra("PARAM_EVENT_ID", data.getId())
                .putExtra("PARAM_EVENT_NAME", data.getName())
                .putExtra("PARAM_EVENT_DATE", timeTableAdapter.getDate())
                .putExtra("PARAM_EVENT_TIME", data.getStartTime())
                .putExtra("PARAM_BATCH_NAME", data.getBatchName()), 9132);
    }

    public final void fetchEvents(String date, Boolean isRefresh) {
        // When an access check is needed and access is missing, nothing is fetched and no message
        // is shown. Every date, filter, search and result path passes isRefresh true; only the
        // scroll listener passes false.
        if (presenter.needsAccessCheck()) {
            if (presenter.hasAccess()) {
                presenter.fetchTimetable(date, svTimeTable.getQuery().toString(), filterSet, selectedFilter, isRefresh);
            }
        } else {
            presenter.fetchTimetable(date, svTimeTable.getQuery().toString(), filterSet, selectedFilter, isRefresh);
        }
    }

    @Override
    public void showEvents(ArrayList<TimetableEvent> eventsList, String lastItemDate, Boolean isRefresh) {

        // The empty placeholder is decided after the update, so it reflects the adapter's count
        // including earlier pages.
        timeTableAdapter.updateEvents(lastItemDate, isRefresh, eventsList);

        if (timeTableAdapter.getItemCount() < 1)
            ll_no_timetable_items.setVisibility(View.VISIBLE);
        else
            ll_no_timetable_items.setVisibility(View.GONE);
    }

    public final void confirmDeleteEvent(TimetableEvent timetableEvent) {
        // The presenter deletes only after confirmation and reports back through onEventDeleted,
        // which reloads the day.
        ConfirmDialog dialog = ConfirmDialog.newInstance("Cancel", "Delete", "Delete event", "Are you sure you want to delete this event?");
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                Analytics.logEvent(getActivity(), "Event delete");
                dialog.dismiss();
                presenter.deleteEvent(timetableEvent.getId());
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        // Shown on the activity's fragment manager rather than this fragment's child manager.
        dialog.show(getActivity().getSupportFragmentManager(), ConfirmDialog.TAG);
    }

    @Override
    public void openTest(TestLinkModel.TestLink testLink, TestBaseModel testBaseModel) {

        // PRO_PROFS tests open in WebTestActivity with request code 1324. Other tests open
        // InstructionsActivity when isNative is null or YES, and CMSWebviewActivity otherwise.
        if (testLink.getOnlineTestType() == Analytics.OnlineTestType.PRO_PROFS.getValue()) {
            startActivityForResult(new Intent(getActivity(), WebTestActivity.class)
                    .putExtra("PARAM_TEST", testBaseModel)
                    .putExtra("PARAM_URL", testLink.getUrl()), 1324);
        } else {
            if (testLink.getIsNative() == null || testLink.getIsNative() == Analytics.YesNo.YES.getValue()) {
                startActivity(new Intent(getActivity(), InstructionsActivity.class)
                        .putExtra("PARAM_TEST_ID", testLink.getTestId())
                        .putExtra("PARAM_CMS_ACT", testLink.getCmsAccessToken()));
            } else {
                startActivity(new Intent(getActivity(), CMSWebviewActivity.class)
                        .putExtra("PARAM_CMS_URL", testLink.getUrl()));
            }
        }
    }

    /**
     * Marker type with no methods; onAttach requires the host activity to implement it.
     */
    public interface OnFragmentInteractionListener {
    }

}
