/*
 * Shows a full-screen filter form for an enquiry list and returns the chosen filters to the
 * caller. Seven adapter-backed lists (statuses, follow-ups, dates, activity statuses, sources,
 * assignees, class and subjects) are seeded from intent extras or local defaults in onCreate. The
 * presenter then fills any of the last three that were not passed in, through the show*, hide* and
 * hideEmptySections callbacks. Adapter callbacks keep running counts that drive the toolbar title
 * and section headers. The Done button writes every list back under the same extra keys it was
 * read from, along with the computed start and end dates.
 */
package co.valmera.app.ui.tutor.enquiry.list.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.enquiry.EnquiryDate;
import co.valmera.app.data.model.enquiry.EnquiryFollowup;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.gca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Acts both as the presenter's view and as the listener that every filter adapter reports
 * selection changes to.
 */
public class EnquiryFilterActivity extends BaseActivity implements EnquiryFilterView, EnquiryFilterAdapter.FilterListener {

    @Inject
    public EnquiryFilterPresenter<EnquiryFilterView> presenter;

    @BindView(R.id.rv_status)
    public RecyclerView rv_status;

    @BindView(R.id.rv_followup)
    public RecyclerView rv_followup;

    @BindView(R.id.rv_date)
    public RecyclerView rv_date;

    @BindView(R.id.rv_activity_status)
    public RecyclerView rv_activity_status;

    @BindView(R.id.rv_assigned_to)
    public RecyclerView rv_assigned_to;

    @BindView(R.id.rv_sources)
    public RecyclerView rv_sources;

    @BindView(R.id.rv_class_sub)
    public RecyclerView rv_class_sub;

    @BindView(R.id.ll_btn_done)
    public LinearLayout ll_btn_done;

    @BindView(R.id.tv_class_sub)
    public TextView tv_class_sub;

    @BindView(R.id.tv_sources)
    public TextView tv_sources;

    @BindView(R.id.tv_assigned_to)
    public TextView tv_assigned_to;

    @BindView(R.id.tv_view_more)
    public TextView tv_view_more;

    @BindView(R.id.tv_view_more_assigned)
    public TextView tv_view_more_assigned;

    /**
     * One adapter per section; each is created in setupRecyclerViews, and its item list is what
     * onDoneClicked returns.
     */
    public EnquiryFilterAdapter statusAdapter;
    public EnquiryFilterAdapter followupAdapter;
    public EnquiryFilterAdapter dateAdapter;
    public EnquiryFilterAdapter activityStatusAdapter;
    public EnquiryFilterAdapter assignedToAdapter;
    public EnquiryFilterAdapter sourcesAdapter;
    public EnquiryFilterAdapter classSubAdapter;

    /**
     * Shared by applyDateFilter and the two date pickers; both calendars start at the current
     * instant, and only the fields those methods set change afterwards.
     */
    public SimpleDateFormat dateFormat;
    public Calendar fromCalendar;
    public Calendar toCalendar;

    /**
     * Backing lists for the adapters; they must be assigned before setupRecyclerViews builds the
     * adapters from them.
     */
    public ArrayList<EnquiryStatus> statuses;
    public ArrayList<EnquiryFollowup> followups;
    public ArrayList<EnquiryDate> dates;
    public ArrayList<NameId> sources = new ArrayList<>();
    public ArrayList<NameId> assignedTo = new ArrayList<>();
    public ArrayList<NameId> classSubjects = new ArrayList<>();
    public ArrayList<EnquiryDate> activityStatuses = new ArrayList<>();
    /**
     * Formatted date range sent back on Done; null means no date bound, as set by the all-days
     * option.
     */
    public String startDateValue = null;
    public String endDateValue = null;
    /**
     * True once a list came in through the intent or a fetch has been started, so
     * loadMissingFilterData skips it.
     */
    public boolean hasSourcesFilter = false;
    public boolean hasAssigneeFilter = false;
    public boolean hasClassSubjectFilter = false;
    /**
     * canExpand is true only when a list has more than five items; the expanded flags record the
     * current View More/View Less state.
     */
    public boolean classSubjectCanExpand = false;
    public boolean assignedToCanExpand = false;
    public boolean assignedToExpanded = false;
    public boolean classSubjectExpanded = false;
    /**
     * Selection counters shown in the title and section headers; every decrement is guarded, so
     * none drops below zero.
     */
    public int classSubjectCount = 0;
    public int filterCount = 0;
    public int assignedToCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_filter);

        // Must run before anything touches the bound views or presenter, because it performs both
        // injection and the ButterKnife binding.
        injectDependencies();

        // A list extra is used only when it is present and non-empty; otherwise the defaults are
        // used, so an empty list from the caller behaves like no list.
        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_statuses") != null && getIntent().getParcelableArrayListExtra("param_statuses").size() > 0)
            statuses = getIntent().getParcelableArrayListExtra("param_statuses");
        else
            statuses = EnquiryStatus.getEnquiryStatuses();

        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_followups") != null && getIntent().getParcelableArrayListExtra("param_followups").size() > 0)
            followups = getIntent().getParcelableArrayListExtra("param_followups");
        else
            followups = EnquiryFollowup.getEnquiryFollowups();

        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_date") != null && getIntent().getParcelableArrayListExtra("param_date").size() > 0)
            dates = getIntent().getParcelableArrayListExtra("param_date");
        else {
            // With no saved date list, the first default entry is marked selected so one date
            // option starts chosen.
            dates = EnquiryDate.getEnquiryDates();
            dates.get(0).setIsSelected(true);
        }

        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_activity_status") != null && getIntent().getParcelableArrayListExtra("param_activity_status").size() > 0)
            activityStatuses = getIntent().getParcelableArrayListExtra("param_activity_status");
        else {
            activityStatuses = defaultActivityStatuses();
        }

        // Passing a non-empty list here also sets the matching flag, which stops the presenter
        // from fetching that section again.
        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_sources") != null && getIntent().getParcelableArrayListExtra("param_sources").size() > 0) {
            sources = getIntent().getParcelableArrayListExtra("param_sources");
            hasSourcesFilter = true;
        }

        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_assignee") != null && getIntent().getParcelableArrayListExtra("param_assignee").size() > 0) {
            assignedTo = getIntent().getParcelableArrayListExtra("param_assignee");
            hasAssigneeFilter = true;
        }

        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_class_sub") != null && getIntent().getParcelableArrayListExtra("param_class_sub").size() > 0) {
            classSubjects = getIntent().getParcelableArrayListExtra("param_class_sub");
            hasClassSubjectFilter = true;
        }

        // Builds the adapters from the lists assigned above; the presenter fetch comes after this
        // because its callbacks call setItems on those adapters.
        setupRecyclerViews();

        loadMissingFilterData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        // The shared single-item menu is relabelled as Clear, which onOptionsItemSelected handles
        // under option_1.
        menu.findItem(R.id.option_1).setTitle("Clear");
        return true;
    }

    /**
     * Toggles the class and subject list between collapsed and full; clicks do nothing when the
     * list has five or fewer items.
     */
    @OnClick(R.id.tv_view_more)
    public void onViewMoreCLicked() {
        if (classSubjectCanExpand) {
            if (classSubjectExpanded) {
                trackFilterEvent("view less subject");
                tv_view_more.setText("View More");
                // The flag's old value is passed before it is flipped: when expanded (true) this
                // collapses the list, and when collapsed (false) it expands it.
                classSubAdapter.setCollapsed(classSubjectExpanded);
                classSubjectExpanded = !classSubjectExpanded;
            } else {
                trackFilterEvent("view more subject");
                tv_view_more.setText("View Less");
                classSubAdapter.setCollapsed(classSubjectExpanded);
                classSubjectExpanded = !classSubjectExpanded;
            }
        }
    }


    /**
     * Same toggle as onViewMoreCLicked, applied to the assignee list and its own flags.
     */
    @OnClick(R.id.tv_view_more_assigned)
    public void onAssignViewMoreCLicked() {
        if (assignedToCanExpand) {
            if (assignedToExpanded) {
                trackFilterEvent("view less assigned");
                tv_view_more_assigned.setText("View More");
                assignedToAdapter.setCollapsed(assignedToExpanded);
                assignedToExpanded = !assignedToExpanded;
            } else {
                trackFilterEvent("view more assigned");
                tv_view_more_assigned.setText("View Less");
                assignedToAdapter.setCollapsed(assignedToExpanded);
                assignedToExpanded = !assignedToExpanded;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the view from the presenter so later presenter callbacks do not reach a
        // destroyed activity.
        if (presenter != null)
            presenter.detachView();

        super.onDestroy();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    /**
     * Returns every section's current items under the same keys onCreate reads, so the caller can
     * pass them back to reopen the form in the same state.
     */
    @OnClick(R.id.b_done)
    public void onDoneClicked() {
        trackFilterEvent("Apply Filter");
        Intent intent = new Intent();
            intent.putParcelableArrayListExtra("param_statuses", statusAdapter.getItemList());
            intent.putParcelableArrayListExtra("param_followups", followupAdapter.getItemList());
            intent.putParcelableArrayListExtra("param_date", dateAdapter.getItemList());
            intent.putParcelableArrayListExtra("param_activity_status", activityStatusAdapter.getItemList());
            intent.putParcelableArrayListExtra("param_assignee", assignedToAdapter.getItemList());
            intent.putParcelableArrayListExtra("param_sources", sourcesAdapter.getItemList());
            intent.putParcelableArrayListExtra("param_class_sub", classSubAdapter.getItemList());
            intent.putExtra("param_start_date", startDateValue);
            intent.putExtra("param_end_date", endDateValue);
            // Lets the caller tell whether any item in any section is selected without walking the
            // lists itself.
            intent.putExtra("param_is_any_set", isAnyFilterSet());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar close icon comes here and goes back without setting a result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            statusAdapter.clearSelection();
            followupAdapter.clearSelection();
            dateAdapter.clearSelection();
            activityStatusAdapter.clearSelection();
            // These three adapters are null-checked before use, although setupRecyclerViews
            // creates all seven.
            if (classSubAdapter != null) {
                classSubAdapter.clearSelection();
                classSubjectCount = 0;
                tv_class_sub.setText("Class & Subject");
            }
            if (sourcesAdapter != null) {
                sourcesAdapter.clearSelection();
            }
            if (assignedToAdapter != null) {
                assignedToAdapter.clearSelection();
                assignedToCount = 0;
                tv_assigned_to.setText("Assigned To");
            }
            filterCount = 0;
            trackFilterEvent("clear");
            getSupportActionBar().setTitle("Filters");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter callback for plain options; it adjusts the global count and shows it in the title,
     * for example two selections give "Filters(2)", and zero gives "Filters".
     */
    @Override
    public void onOptionSelected(boolean isSelected, String localName) {
        if (isSelected)
            filterCount++;
        else if (filterCount != 0)
            filterCount--;

        if (filterCount != 0)
            getSupportActionBar().setTitle(String.format("Filters(%d)", filterCount));
        else
            getSupportActionBar().setTitle("Filters");
    }

    /**
     * Like onOptionSelected, but it also keeps a separate count for the class and subject header,
     * for example three picks show "Class & Subject(3)".
     */
    @Override
    public void onSubjectSelected(boolean isSelected, String localName) {
        if (isSelected) {
            classSubjectCount++;
            filterCount++;
        } else {
            if (classSubjectCount != 0)
                classSubjectCount--;
            if (filterCount != 0)
                filterCount--;
        }

        if (filterCount != 0)
            getSupportActionBar().setTitle(String.format("Filters(%d)", filterCount));
        else
            getSupportActionBar().setTitle("Filters");

        if (classSubjectCount != 0) tv_class_sub.setText(String.format("Class & Subject(%d)", classSubjectCount));
        else tv_class_sub.setText("Class & Subject");
    }

    /**
     * Updates the global count for every list and, for the assignee list only, a separate counter
     * shown in its header.
     */
    @Override
    public void onItemSelected(boolean isSelected, int status, String localName) {

        if (isSelected)
            filterCount++;
        else if (filterCount != 0)
            filterCount--;

        if (filterCount != 0)
            getSupportActionBar().setTitle(String.format("Filters(%d)", filterCount));
        else
            getSupportActionBar().setTitle("Filters");

        // 23 is the type code of the assignee list
        if (status == 23) {
            if (isSelected)
                assignedToCount++;
            else if (assignedToCount != 0)
                assignedToCount--;

            if (assignedToCount != 0) tv_assigned_to.setText(String.format("Assigned To (%d)", assignedToCount));
            else tv_assigned_to.setText("Assigned To");
        }
    }

    /**
     * Presenter callback: stores the fetched list, refills the adapter and decides whether the
     * View More toggle is shown.
     */
    @Override
    public void showClassSubjects(ArrayList<NameId> subjects) {
        classSubjects = subjects;
        // More than five items, for example six, start collapsed with the toggle visible; five or
        // fewer are all shown and the toggle is hidden.
        if (subjects.size() > 5) {
            classSubjectCanExpand = true;
            tv_view_more.setVisibility(View.VISIBLE);
            classSubAdapter.setItems(classSubjects);
            classSubAdapter.setCollapsed(true);
        } else {
            classSubAdapter.setItems(classSubjects);
            classSubjectCanExpand = false;
            tv_view_more.setVisibility(View.GONE);
            classSubAdapter.setCollapsed(false);
        }

        tv_class_sub.setVisibility(View.VISIBLE);
        rv_class_sub.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showClassSubjects for assignees, using the same five-item threshold.
     */
    @Override
    public void showAssignedTo(ArrayList<NameId> assignee) {
        assignedTo = assignee;
        if (assignee.size() > 5) {
            assignedToCanExpand = true;
            tv_view_more_assigned.setVisibility(View.VISIBLE);
            assignedToAdapter.setItems(assignedTo);
            assignedToAdapter.setCollapsed(true);
        } else {
            assignedToAdapter.setItems(assignedTo);
            assignedToCanExpand = false;
            tv_view_more_assigned.setVisibility(View.GONE);
            assignedToAdapter.setCollapsed(false);
        }
        tv_assigned_to.setVisibility(View.VISIBLE);
        rv_assigned_to.setVisibility(View.VISIBLE);
    }

    /**
     * Sources have no expand toggle, so the full list is always shown.
     */
    @Override
    public void showSources(ArrayList<NameId> sourceList) {
        sources = sourceList;
        sourcesAdapter.setItems(sources);
        tv_sources.setVisibility(View.VISIBLE);
        rv_sources.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the assignee header, its list and its toggle, so the whole section disappears.
     */
    @Override
    public void hideAssignedTo() {
        tv_assigned_to.setVisibility(View.GONE);
        rv_assigned_to.setVisibility(View.GONE);
        tv_view_more_assigned.setVisibility(View.GONE);
    }

    @Override
    public void hideClassSubjects() {
        tv_class_sub.setVisibility(View.GONE);
        tv_view_more.setVisibility(View.GONE);
        rv_class_sub.setVisibility(View.GONE);
    }

    @Override
    public void hideSources() {
        tv_sources.setVisibility(View.GONE);
        rv_sources.setVisibility(View.GONE);
    }

    /**
     * Injection must come before setView, since presenter is null until inject fills it; the
     * returned unbinder is kept by the base class.
     */
    public final void injectDependencies() {
        activityComponent.inject(this);
        presenter.setView(this);
        setUnBinder(ButterKnife.bind(this));
    }

    /**
     * Uses a close icon as the navigation button and starts with the title "Filters", which the
     * count callbacks later replace.
     */
    public final void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Filters");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Sets up the toolbar first, then creates one adapter per section from the backing lists and
     * sets the initial collapse state.
     */
    public final void setupRecyclerViews() {

        setupToolbar();

        // Turns off nested scrolling for each list and the done bar, so they do not take part in
        // nested scrolling inside the enclosing layout.
        ViewCompat.setNestedScrollingEnabled(rv_followup, false);
        ViewCompat.setNestedScrollingEnabled(rv_status, false);
        ViewCompat.setNestedScrollingEnabled(rv_date, false);
        ViewCompat.setNestedScrollingEnabled(rv_sources, false);
        ViewCompat.setNestedScrollingEnabled(rv_assigned_to, false);
        ViewCompat.setNestedScrollingEnabled(rv_class_sub, false);
        ViewCompat.setNestedScrollingEnabled(ll_btn_done, false);
        // The pattern comes from a string resource; the English locale keeps digits and month
        // names fixed whatever the device locale.
        dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH);
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        // The number passed to each adapter is the type code of its filter list
        rv_status.setHasFixedSize(true);
        rv_status.setLayoutManager(new LinearLayoutManager(this));
        statusAdapter = new EnquiryFilterAdapter(this, statuses, 15, this);
        rv_status.setAdapter(statusAdapter);

        // Follow-ups are laid out three to a row; every other section is a single column.
        rv_followup.setLayoutManager(new GridLayoutManager(this, 3));
        followupAdapter = new EnquiryFilterAdapter(this, followups, 12, this);
        rv_followup.setAdapter(followupAdapter);

        rv_date.setHasFixedSize(true);
        rv_date.setLayoutManager(new LinearLayoutManager(this));
        dateAdapter = new EnquiryFilterAdapter(this, dates, 18, this);
        rv_date.setAdapter(dateAdapter);

        rv_activity_status.setHasFixedSize(true);
        rv_activity_status.setLayoutManager(new LinearLayoutManager(this));
        activityStatusAdapter = new EnquiryFilterAdapter(this, activityStatuses, 19, this);
        rv_activity_status.setAdapter(activityStatusAdapter);


        rv_sources.setLayoutManager(new LinearLayoutManager(this));
        sourcesAdapter = new EnquiryFilterAdapter(this, sources, 24, this);
        rv_sources.setAdapter(sourcesAdapter);

        rv_assigned_to.setLayoutManager(new LinearLayoutManager(this));
        assignedToAdapter = new EnquiryFilterAdapter(this, assignedTo, 23, this);
        rv_assigned_to.setAdapter(assignedToAdapter);

        rv_class_sub.setLayoutManager(new LinearLayoutManager(this));
        classSubAdapter = new EnquiryFilterAdapter(this, classSubjects, 22, this);
        rv_class_sub.setAdapter(classSubAdapter);

        // Applies the same five-item threshold as showClassSubjects to lists that came in through
        // the intent; fetched lists are handled again when they arrive.
        if (classSubjects.size() > 5) {
            classSubjectCanExpand = true;
            tv_view_more.setVisibility(View.VISIBLE);
            classSubAdapter.setCollapsed(true);
        } else {
            classSubjectCanExpand = false;
            tv_view_more.setVisibility(View.GONE);
            classSubAdapter.setCollapsed(false);
        }

        if (assignedTo.size() > 5) {
            assignedToCanExpand = true;
            tv_view_more_assigned.setVisibility(View.VISIBLE);
            assignedToAdapter.setCollapsed(true);
        } else {
            assignedToCanExpand = false;
            tv_view_more_assigned.setVisibility(View.GONE);
            assignedToAdapter.setCollapsed(false);
        }
    }


    /**
     * Turns a date option into startDateValue and endDateValue. The preset ranges count back from
     * now, for example last7days runs from seven days ago to now, both formatted with dateFormat.
     * Unknown values change nothing.
     */
    public void applyDateFilter(EnquiryDate enquiryDate) {
        switch (enquiryDate.getValue()) {
            case "alldays":
                trackFilterValue("Date-All");
                startDateValue = null;
                endDateValue = null;
                break;
            case "last7days":
                trackFilterValue("Date-Last7");
                fromCalendar.setTimeInMillis(System.currentTimeMillis());
                fromCalendar.add(Calendar.DAY_OF_YEAR, -7);
                toCalendar.setTimeInMillis(System.currentTimeMillis());
                startDateValue = dateFormat.format(fromCalendar.getTime());
                endDateValue = dateFormat.format(toCalendar.getTime());
                break;
            case "last14days":
                trackFilterValue("Date-Last14");
                fromCalendar.setTimeInMillis(System.currentTimeMillis());
                fromCalendar.add(Calendar.DAY_OF_YEAR, -14);
                toCalendar.setTimeInMillis(System.currentTimeMillis());
                startDateValue = dateFormat.format(fromCalendar.getTime());
                endDateValue = dateFormat.format(toCalendar.getTime());
                break;
            // Last month is a fixed 30 days back, not a calendar month.
            case "lastmonth":
                trackFilterValue("Date-LastMonth");
                fromCalendar.setTimeInMillis(System.currentTimeMillis());
                fromCalendar.add(Calendar.DAY_OF_YEAR, -30);
                toCalendar.setTimeInMillis(System.currentTimeMillis());
                startDateValue = dateFormat.format(fromCalendar.getTime());
                endDateValue = dateFormat.format(toCalendar.getTime());
                break;
            // The custom option sets no values here; they are filled in only after both the start
            // and end pickers return a date.
            case "custom":
                trackFilterValue("Date-Custom");
                showStartDatePicker();
                break;
            default:
                break;
        }
    }

    /**
     * Fallback activity statuses used when none are passed in: a value code, a label and an icon
     * for each.
     */
    public final ArrayList<EnquiryDate> defaultActivityStatuses() {
        ArrayList<EnquiryDate> statuses = new ArrayList<>();
        statuses.add(new EnquiryDate("done", "Completed", R.drawable.ic_done_tick_green));
        statuses.add(new EnquiryDate("missed", "Missed", R.drawable.ic_close_cross_red));
        statuses.add(new EnquiryDate("created", "Upcoming", R.drawable.ic_clock_time_blue));

        return statuses;
    }

    /**
     * Returns true as soon as any item in any of the seven sections is selected, checking the
     * sections in order, and false only when none are.
     */
    public final boolean isAnyFilterSet() {
        for (Selectable statusSelectable : statusAdapter.getItemList()) {
            if (statusSelectable.isSelected())
                return true;
        }

        for (Selectable followupSelectable : followupAdapter.getItemList()) {
            if (followupSelectable.isSelected())
                return true;
        }

        for (Selectable dateSelectable : dateAdapter.getItemList()) {
            if (dateSelectable.isSelected())
                return true;
        }

        for (Selectable activitySelectable : activityStatusAdapter.getItemList()) {
            if (activitySelectable.isSelected())
                return true;
        }

        for (Selectable assigneeSelectable : assignedToAdapter.getItemList()) {
            if (assigneeSelectable.isSelected())
                return true;
        }

        for (Selectable sourceSelectable : sourcesAdapter.getItemList()) {
            if (sourceSelectable.isSelected())
                return true;
        }

        for (Selectable selectable : classSubAdapter.getItemList()) {
            if (selectable.isSelected())
                return true;
        }

        return false;
    }

    /**
     * Second step of the custom range; when a date is set it updates only the date fields of
     * toCalendar and then formats both ends.
     */
    public final void showEndDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setTitle("End Date");
        Calendar now = Calendar.getInstance();
        datePickerFragment.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        // The pickers accept any day up to today, so future dates cannot be chosen.
        datePickerFragment.setMinDate(0L);
        datePickerFragment.setMaxDate(System.currentTimeMillis());
        datePickerFragment.setOnDateSetListener((year, monthOfYear, dayOfMonth) -> {

            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // fromCalendar here holds the day chosen in the start picker, because the end picker
            // is opened only from its listener.
            startDateValue = dateFormat.format(fromCalendar.getTime());
            endDateValue = dateFormat.format(toCalendar.getTime());
        });
        datePickerFragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * First step of the custom range: it stores the chosen start day in fromCalendar and then
     * opens the end picker.
     */
    public void showStartDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setTitle("Start Date");
        Calendar now = Calendar.getInstance();
        datePickerFragment.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        datePickerFragment.setMinDate(0L);
        datePickerFragment.setMaxDate(System.currentTimeMillis());
        datePickerFragment.setOnDateSetListener((year, monthOfYear, dayOfMonth) -> {

            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Chains straight into the end picker, so both bounds are asked for in sequence.
            showEndDatePicker();
        });
        datePickerFragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * When none of the three sections came in, all three are fetched in one call and every flag is
     * set, so the single fetches below are skipped. Otherwise only the missing sections are
     * fetched, for example just sources when class subjects and assignees were passed in.
     */
    public final void loadMissingFilterData() {
        if (!hasClassSubjectFilter && !hasSourcesFilter && !hasAssigneeFilter) {
            presenter.fetchAllFilters();
            hasClassSubjectFilter = true;
            hasAssigneeFilter = true;
            hasSourcesFilter = true;
        }

        if (!hasClassSubjectFilter)
            presenter.fetchClassSubjects();

        if (!hasSourcesFilter)
            presenter.fetchSources();

        if (!hasAssigneeFilter)
            presenter.fetchAssignees();
    }

    /**
     * Hides each of the three fetched sections whose list is empty; the lists start as empty
     * lists, so this is safe before any fetch has returned.
     */
    @Override
    public void hideEmptySections() {
        if (assignedTo.size() <= 0)
            hideAssignedTo();

        if (classSubjects.size() <= 0)
            hideClassSubjects();

        if (sources.size() <= 0)
            hideSources();
    }


    /**
     * Sends the upper-cased value under the key filterValue, for example "Date-Last7" becomes
     * "DATE-LAST7"; any exception is printed and swallowed so analytics never interrupts the
     * filter flow.
     */
    public void trackFilterValue(String filtervalue) {
        try {
            String event = filtervalue.toUpperCase();
            HashMap<String, Object> map = new HashMap<>();
            map.put("filterValue", event);
            AnalyticsTracker.INSTANCE.sendFilterValueEvent(this, map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as trackFilterValue, but it uses the key filterUtils and the utility-event
     * call, for example "clear" is sent as "CLEAR".
     */
    public final void trackFilterEvent(String filterEvent) {
        try {
            String event = filterEvent.toUpperCase();
            HashMap<String, Object> map = new HashMap<>();
            map.put("filterUtils", event);
            AnalyticsTracker.INSTANCE.sendFilterUtilsEvent(this, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
