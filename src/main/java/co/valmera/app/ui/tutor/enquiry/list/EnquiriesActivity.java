/*
 * Shows a tutor's enquiries as a paged list with search, sort and filters, and lets the user
 * select many of them to assign a lead or send an SMS. On start it injects the presenter, binds
 * views, builds the sheets and list, and asks for tutors. onTutorsLoaded decides which tutor is
 * shown and whether the screen is editable, then refreshEnquiryList resets paging and requests the
 * first page. Pages come back through onEnquiriesLoaded and are appended. The presenter holds the
 * search, sort, filter and page state, while this activity holds the selection state
 * (selectAllMode plus the selected and deselected lists) that the two action builders turn into
 * JSON payloads. Child screens report back through onActivityResult, which reloads the list.
 */
package co.valmera.app.ui.tutor.enquiry.list;

import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.caretaker.GetTutorsModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.enquiry.EnquiryListModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity;
import co.valmera.app.ui.tutor.enquiry.create.AssignLeadActivity;
import co.valmera.app.ui.tutor.enquiry.details.EnquiryDetailsActivity;
import co.valmera.app.ui.tutor.enquiry.list.filter.EnquiryFilterActivity;
import co.valmera.app.ui.tutor.feemanagement.CaretakerTutorsAdapter;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.tutor.enquiry.list.EnquiryPresenter;
import co.valmera.app.ui.tutor.enquiry.list.EnquiryView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;

import m.r.a.p_2;
import co.valmera.app.ui.tutor.feemanagement.settings.caretaker.CaretakerSettingsActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;

/**
 * The activity is itself the query listener for the search field in the toolbar menu and the
 * listener for the tutor picker. The search field in the layout gets its own anonymous listener in
 * setupSearch.
 */
public class EnquiriesActivity extends BaseActivity implements EnquiryView, SearchView.OnQueryTextListener, CaretakerTutorsAdapter.OnTutorSelectedListener {

    /**
     * Injected in injectDependencies. Every fetch, search, sort, filter and paging value lives
     * here, so it must exist before setupViews runs.
     */
    @Inject
    public EnquiryPresenter<EnquiryView> presenter;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.rv_enquiries)
    public RecyclerView rv_enquiries;

    @BindView(R.id.search_view)
    public SearchView search_view;

    @BindView(R.id.ll_select)
    public LinearLayout ll_select;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.tv_sort_type)
    public TextView tv_sort_type;

    @BindView(R.id.iv_sortType)
    public ImageView iv_sortType;

    @BindView(R.id.tv_filter)
    public TextView tv_filter;

    @BindView(R.id.iv_filter)
    public ImageView iv_filter;

    @BindView(R.id.ll_filter)
    public LinearLayout ll_filter;

    @BindView(R.id.ll_sort_type)
    public LinearLayout ll_sort_type;

    @BindView(R.id.tv_select)
    public TextView tv_select;

    @BindView(R.id.cv_tutors)
    public CardView cv_tutors;

    @BindView(R.id.iv_dp)
    public CircularImageView iv_dp;

    @BindView(R.id.tv_name)
    public TextView tv_name;

    @BindView(R.id.tv_no_enquiries)
    public TextView tv_no_enquiries;

    @BindView(R.id.rl_selected)
    public RelativeLayout rl_selected;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    /**
     * Built in setupViews with an empty list. It receives the accumulated enquiries and the
     * current selection state on every onEnquiriesLoaded.
     */
    public EnquiriesAdapter adapter;
    public CaretakerTutorsAdapter tutorsAdapter;
    /**
     * tutorsSheet is the "View As" picker opened from the tutor card. actionSheet offers Assign
     * Lead and Send SMS and is opened by the floating button. Both are built once during
     * setupViews and reused.
     */
    public BottomSheetDialog tutorsSheet, actionSheet;
    /**
     * The tutor whose enquiries are shown. It stays null until onTutorsLoaded picks one, and
     * refreshEnquiryList will not fetch while it is null and the screen is editable.
     */
    public TutorBaseModel currentTutor;
    /**
     * Holds every page loaded since the last refresh. It is null until the first result arrives,
     * and refreshEnquiryList clears it rather than replacing it.
     */
    public ArrayList<Enquiry> enquiries;
    /**
     * These two values are kept as the tag of ll_select. checkSelection reads the tag to decide
     * whether a tap selects or deselects, so setSelectedUi keeps the tag and the colours in step.
     */
    public String caseSelectedTag = "CASE_SELECTED";
    public String caseUnselectedTag = "CASE_UNSELECTED";
    /**
     * Cleared by onTutorsLoaded when no premium tutor can be shown. While it is false, every fetch
     * passes -1 and adding an enquiry is refused.
     */
    public boolean isEditable = true;
    /**
     * A cancelled java.util.Timer cannot schedule again, which is why each keystroke cancels the
     * old timer and creates a new one.
     */
    public Timer searchTimer = new Timer();
    public HelpVideoData helpVideo = null;
    /**
     * Created on the main thread. It carries the timer callbacks, which run on the timer's own
     * thread, back to the UI thread, and removeCallbacksAndMessages(null) drops searches that are
     * still pending.
     */
    public final Handler handler = new Handler();
    /**
     * The last non-empty query typed, sent raw in both action payloads. It is set at once on
     * typing, before the delayed presenter.setSearchQuery call.
     */
    public String searchQuery = null;
    /**
     * searchSelectMode is the matching toggle used while a search query is present. It only feeds
     * updateSelectionMode and never reaches a payload.
     */
    public int selectAllMode = 0, searchSelectMode = 0;// 1 when everything is selected, 0 otherwise
    /**
     * With selectAllMode 0 the targets are the ids in selectedEnquiries. With 1 the targets are
     * everything matching the filters minus the ids in deselectedEnquiries. onSelectionChanged
     * checks containsEnquiry before adding, so it adds at most one entry per id.
     */
    public ArrayList<Enquiry> selectedEnquiries = new ArrayList<>(), deselectedEnquiries = new ArrayList<>();
    /**
     * The recipient label for the SMS screen. Only buildIdArray(true) writes it, and it keeps its
     * previous value when nothing is selected.
     */
    public String multiEnquiryLabel = null;
    /**
     * Makes the enquiry id passed in the launching intent open its details only once, on the first
     * load that performs the click, rather than on every later page or refresh.
     */
    public boolean enquiryIdHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiries);

        // The order matters. Injection and view binding must come before setupViews, which uses
        // both the presenter and the bound views. fetchTutors comes last because its callback
        // starts the first enquiry fetch.
        injectDependencies();
        setupViews();
        presenter.fetchTutors();
    }

    public final void injectDependencies() {
        // presenter.setView needs the injected presenter, so injection runs first.
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    public final void setupSearch() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));

        // tv_search acts as a label beside the collapsed search field. It hides while the field is
        // expanded and comes back on close, and returning false leaves the SearchView's own close
        // handling in place.
        search_view.setOnSearchClickListener(v -> tv_search.setVisibility(View.GONE));

        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            return false;
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, because searches run only from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {

                // Clearing the field cancels the pending delayed search and any refresh already
                // posted, then reloads without a query. If some enquiries were deselected, the
                // select-all control is switched off.
                if(TextUtils.isEmpty(query)){
                    searchTimer.cancel();
                    handler.removeCallbacksAndMessages(null);
                    searchQuery = null;
                    presenter.setSearchQuery(null);
                    refreshEnquiryList();
                    if(deselectedEnquiries.size()>0)
                        setSelectedUi(false);
                    return true;
                }

                // debounce: only the last query typed within the delay is searched
                searchQuery = query;
                // For example, typing "ma" and then "mat" within 500 ms cancels the "ma" timer, so
                // only "mat" reaches the presenter.
                searchTimer.cancel();
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs off the main thread. Posting to handler makes the
                        // presenter and view calls happen on the UI thread.
                        handler.post(() -> {
                            presenter.setSearchQuery(query);
                            trackEnquiryAction("search");
                            refreshEnquiryList();
                        });
                    }

                }, 500);
                return true;
            }
        });
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // The title is fixed here. The enquiry count is added later as the subtitle in
        // onEnquiriesLoaded.
        getSupportActionBar().setTitle("Enquiries");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupViews() {
        p_2.a("SCREEN_ENQUIRY");
        setupToolbar();
        setupCaretakerSheet();
        setupSearch();
        setupActionSheet();

        rv_enquiries.setHasFixedSize(true);
        rv_enquiries.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is handed the presenter directly and starts empty. Rows arrive later through
        // setEnquiries.
        adapter = new EnquiriesAdapter(this, new ArrayList<>(), presenter);

        adapter.setListener(new EnquiriesAdapter.EnquiryActionListener() {
            @Override
            public void onEnquiryClicked2(Enquiry enquiry) {
                // Analytics errors are caught and printed, so a logging failure does not stop the
                // details screen from opening.
                try {
                    HashMap<String,Object> props = new HashMap<>();
                    props.put("enquiryId",enquiry.getId());
                    props.put("enquiryName",enquiry.getName());
                    props.put("enquiryStatus",enquiry.getStatus());
                    AnalyticsTracker.logEnquiryClicked(EnquiriesActivity.this,props);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The details screen gets the enquiry, the tutor being viewed and the edit flag.
                // Request code 868 is matched in onActivityResult, where an OK result refreshes
                // the list.
                Intent i = new Intent(EnquiriesActivity.this, EnquiryDetailsActivity.class);
                i.putExtra("param_enquiry", enquiry);
                i.putExtra("PARAM_CURRENT_TUTOR", currentTutor);
                i.putExtra("PARAM_IS_EDITABLE", isEditable);
                startActivityForResult(i, 868);
            }

            @Override
            public void onFollowupStatusClicked(Enquiry enquiry) {
                // Opens the same screen with the same extras and request code as a row click, but
                // without the analytics event.
                Intent i = new Intent(EnquiriesActivity.this, EnquiryDetailsActivity.class);
                i.putExtra("param_enquiry", enquiry);
                i.putExtra("PARAM_CURRENT_TUTOR", currentTutor);
                i.putExtra("PARAM_IS_EDITABLE", isEditable);
                startActivityForResult(i, 868);
            }

            @Override
            public void onSelectionChanged(Enquiry enquiry, boolean isCheck) {
                // Ticking a row adds it to selectedEnquiries only if no entry with the same id is
                // already there, and takes it out of deselectedEnquiries. Once the adapter reports
                // every row selected, the select-all control turns on.
                if(isCheck){
                    if(!containsEnquiry(enquiry,selectedEnquiries)) {
                        selectedEnquiries.add(enquiry);
                        deselectedEnquiries.remove(enquiry);
                    }

                    if(adapter.areAllSelected())
                        setSelectedUi(true);
                }else{
                    // Unticking mirrors this and switches the select-all control off whenever a
                    // new deselection is recorded. For example, with select-all on and 20 rows,
                    // unticking one leaves selectAllMode at 1 with one id in deselectedEnquiries,
                    // so the actions target everything except that row.
                    if(!containsEnquiry(enquiry,deselectedEnquiries)) {
                        deselectedEnquiries.add(enquiry);
                        selectedEnquiries.remove(enquiry);
                        setSelectedUi(false);
                    }
                }

                try {
                    HashMap<String,Object> props = new HashMap<>();
                    props.put("enquiryId",enquiry.getId());
                    props.put("enquiryName",enquiry.getName());
                    props.put("enquiryStatus",enquiry.getStatus());
                    props.put("enquirySelected",isCheck);
                    AnalyticsTracker.logEnquirySelected(EnquiriesActivity.this,props);
                }catch (Exception e){
                    e.printStackTrace();
                }


            }

            @Override
            public void onViewBatchesClicked2(String highlightBatch) {
                // The batch text passed by the adapter is shown in a plain text bottom sheet.
                showMessageSheet(highlightBatch);
            }
        });

        // The control starts untagged as selected, so the first tap on ll_select selects all.
        ll_select.setTag(caseUnselectedTag);
        rv_enquiries.setAdapter(adapter);

        setupHelpVideos();

        // isLoading() is true only when the layout exists and its spinner is off. During a pull
        // gesture the spinner is already showing, so it reads false and a full reload runs,
        // clearing every filter, sort and selection.
        swipe_refresh_layout.setOnRefreshListener(() -> {
            if (!isLoading())
                loadEnquiries(true);
        });

        rv_enquiries.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // load the next page once the last item becomes visible
                if ((layoutManager.findLastVisibleItemPosition() + 1) == layoutManager.getItemCount()
                        && !presenter.isFetching() && presenter.hasMoreItems()) {

                    // Setting the flag before calling keeps further scroll events from requesting
                    // the same page again while the flag stays set. For example, with 20 rows,
                    // position 19 becoming visible triggers the next page.
                    presenter.setFetching(true);

                    // Uses the same tutor rule as refreshEnquiryList. If the logged-in tutor is 5
                    // and tutor 9 is shown, it fetches 9; if tutor 5 is shown, or the screen is
                    // not editable, it fetches -1.
                    if (isEditable)
                        presenter.fetchEnquiries(currentTutor.getTutorId() == presenter.getLoggedInTutorId() ? -1 : currentTutor.getTutorId());
                    else
                        presenter.fetchEnquiries(-1);
                }
            }
        });

        // Gives the search debounce a fresh timer. The search listeners replace it again on each
        // keystroke.
        searchTimer = new Timer();
    }

    public final void setupHelpVideos() {
        // When the presenter has no help videos, nothing is configured and the panel keeps its
        // layout visibility. Otherwise the first non-null entry of the enquiry type is used.
        if(presenter.getHelpVideos() != null){
            for (HelpVideoData data : presenter.getHelpVideos()) {
                if(data != null){
                    if(data.getType().equals(Analytics.HelpVideoType.ENQUIRY.getValue())){
                        helpVideo = data;
                        break;
                    }
                }
            }

            // The panel shows only when such a video exists and the presenter allows it. Its
            // button text comes from the chosen video.
            if(helpVideo != null && presenter.shouldShowHelpVideos()){
                ll_help_videos.setVisibility(View.VISIBLE);
                ((TextView) ll_help_videos.findViewById(R.id.tv_help_text)).setText(helpVideo.getButtonText());
            }else {
                ll_help_videos.setVisibility(View.GONE);
            }

            // The click opens the chosen video through the deep-link router.
            ll_help_videos.setOnClickListener(view -> DeeplinkRouter.DeeplinkNavigator.openHelpVideo(this, helpVideo));

        }
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    /**
     * Returns a JSON array of enquiry ids: the selected ids when forOptions is true, otherwise the
     * deselected ids, or an empty array when the list is empty. With forOptions it also rewrites
     * multiEnquiryLabel on every pass, so the last name wins. Selected [A, B] gives "B and
     * others", and selected [A] alone gives "A".
     */
    public final JsonArray buildIdArray(boolean forOptions) {
        ArrayList<JsonArray> attendanceSelections = new ArrayList<>();
        JsonArray attendanceSelection = new JsonArray();
        ArrayList<Enquiry> consideredEnquiries = forOptions ? selectedEnquiries : deselectedEnquiries;

        if (consideredEnquiries.size() > 0) {
            for (Enquiry enquiry : consideredEnquiries) {
                attendanceSelection.add(enquiry.getId());
                if (forOptions) {
                    multiEnquiryLabel = enquiry.getName();
                    if (consideredEnquiries.size() > 1)
                        multiEnquiryLabel = String.format("%s and others", multiEnquiryLabel);
                }
            }
        }
        return attendanceSelection;
    }

    /**
     * Built once. Each option dismisses the sheet before starting its action, and both actions
     * stop with a toast when nothing is selected.
     */
    public final void setupActionSheet() {
        actionSheet = new BottomSheetDialog(EnquiriesActivity.this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);

        TextView tv_option_1 = sheetView.findViewById(R.id.tv_option_1);
        TextView tv_option_2 = sheetView.findViewById(R.id.tv_option_2);
        TextView tv_cancel = sheetView.findViewById(R.id.tv_cancel);

        tv_option_1.setVisibility(View.VISIBLE);
        tv_option_2.setVisibility(View.VISIBLE);

        tv_option_1.setText("Assign Lead");
        tv_option_2.setText("Send SMS");

        tv_option_1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_assign_lead, 0, 0, 0);
        tv_option_2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_send_sms, 0, 0, 0);

        tv_option_1.setOnClickListener(v -> {
            actionSheet.dismiss();
            assignLead();
        });

        tv_option_2.setOnClickListener(v -> {
            actionSheet.dismiss();
            sendSmsToEnquiries();
        });
        tv_cancel.setOnClickListener(v -> actionSheet.dismiss());

        actionSheet.setContentView(sheetView);
    }

    public final void showSortSheet() {
        // Built anew on each opening, so the highlighted option always reflects the sort type that
        // is current at that moment.
        BottomSheetDialog sortSheet = new BottomSheetDialog(EnquiriesActivity.this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_enquiry_sort, null);

        //Recently Added
        TextView tv_ra = sheetView.findViewById(R.id.tv_ra);
        tv_ra.setText(Analytics.SortType.RECENTLY_ADDED.getName());
        // The current sort option is coloured with the primary colour and the others black; the
        // next two options repeat this check for their own type.
        if(presenter.getSortType() == Analytics.SortType.RECENTLY_ADDED)
            tv_ra.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        else
            tv_ra.setTextColor(ContextCompat.getColor(this, R.color.black));

        // Each option logs the choice, closes the sheet, highlights the sort control, stores its
        // sort type in the presenter and reloads from the first page. The two options below do the
        // same with their own type.
        tv_ra.setOnClickListener(view -> {
            try {
                HashMap<String,Object> props = new HashMap<>();
                props.put("sortValue","RECENTLY ADDED");
                AnalyticsTracker.logEnquirySort(EnquiriesActivity.this,props);
            }catch (Exception e){
                e.printStackTrace();
            }

            sortSheet.dismiss();
            applySortUi();
            presenter.setSortType(Analytics.SortType.RECENTLY_ADDED);
            refreshEnquiryList();
        });

        //Latest Modified
        TextView tv_lm = sheetView.findViewById(R.id.tv_lm);
        tv_lm.setText(Analytics.SortType.LATEST_MODIFIED.getName());
        if(presenter.getSortType() == Analytics.SortType.LATEST_MODIFIED)
            tv_lm.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        else
            tv_lm.setTextColor(ContextCompat.getColor(this, R.color.black));

        tv_lm.setOnClickListener(view -> {
            try {
                HashMap<String,Object> props = new HashMap<>();
                props.put("sortValue","LATEST MODIFIED");
                AnalyticsTracker.logEnquirySort(EnquiriesActivity.this,props);
            }catch (Exception e){
                e.printStackTrace();
            }

            sortSheet.dismiss();
            applySortUi();
            presenter.setSortType(Analytics.SortType.LATEST_MODIFIED);
            refreshEnquiryList();
        });

        //Follow-up Date-Time
        TextView tv_fdt = sheetView.findViewById(R.id.tv_fdt);
        tv_fdt.setText(Analytics.SortType.FOLLOWUP_DATE_TIME.getName());
        if(presenter.getSortType() == Analytics.SortType.FOLLOWUP_DATE_TIME)
            tv_fdt.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        else
            tv_fdt.setTextColor(ContextCompat.getColor(this, R.color.black));

        tv_fdt.setOnClickListener(view -> {
            try {
                HashMap<String,Object> props = new HashMap<>();
                props.put("sortValue","FOLLOWUP DATE-TIME");
                AnalyticsTracker.logEnquirySort(EnquiriesActivity.this,props);
            }catch (Exception e){
                e.printStackTrace();
            }

            sortSheet.dismiss();
            applySortUi();
            presenter.setSortType(Analytics.SortType.FOLLOWUP_DATE_TIME);
            refreshEnquiryList();
        });

        TextView tv_cancel = sheetView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(view -> sortSheet.dismiss());

        sortSheet.setContentView(sheetView);
        sortSheet.show();
    }

    /**
     * With clearSearch true, it wipes every filter list, both dates and the sort type, and resets
     * their controls and the selection before reloading. With false it only reloads with the
     * current settings. Neither case touches the search query.
     */
    public final void loadEnquiries(boolean clearSearch) {
        if(clearSearch) {
            presenter.setStatusFilters(null);
            presenter.setFollowupFilters(null);
            presenter.setDateFilters(null);
            presenter.setStartDate(null);
            presenter.setEndDate(null);
            presenter.setSourceFilters(null);
            presenter.setAssigneeFilters(null);
            presenter.setActivityStatusFilters(null);
            presenter.setSubjectFilters(null);
            resetFilters();
            presenter.setSortType(null);
            resetSortUi();
        }
        refreshEnquiryList();
    }

    /**
     * Drops all selection and greys the filter control. It is used whenever filters end up
     * cleared, so a selection made against the old result set does not carry over.
     */
    public final void resetFilters() {
        selectAllMode = 0;
        selectedEnquiries = new ArrayList<>();
        deselectedEnquiries = new ArrayList<>();
        tv_filter.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        iv_filter.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText));
    }

    /**
     * Keeps the ll_select tag and its colours together, since checkSelection relies on the tag to
     * know the current state.
     */
    public final void setSelectedUi(boolean isSelected) {
        if (isSelected)
            ll_select.setTag(caseSelectedTag);
        else
            ll_select.setTag(caseUnselectedTag);

        if (isSelected) {
            tv_select.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.shape_circle_filled_green));
        } else {
            tv_select.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
            rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.shape_circle_filled_white_gray_outline));
        }
    }

    public final void resetSortUi() {
        tv_sort_type.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        iv_sortType.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText));
    }

    /**
     * Pushes the mode to the adapter (1 ticks every row, 0 clears them) and sets the control to
     * match.
     */
    public final void updateSelectionMode(int selectMode) {
        if(adapter != null)
            adapter.setAllSelected(selectMode);
        setSelectedUi(selectMode == 1);
    }

    /**
     * The event name is upper-cased, so "selectAll" is sent as "SELECTALL". Errors are caught and
     * printed so analytics cannot interrupt the caller.
     */
    public final void trackEnquiryAction(String enqAction){
        try {
            enqAction = enqAction.toUpperCase();
            HashMap<String,Object> props = new HashMap<>();
            props.put("enquiryUtil",enqAction);
            AnalyticsTracker.logEnquiryUtil(EnquiriesActivity.this,props);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * function shows message sheet in enquiries list
     *
     * @param content text shown in the sheet
     */

    public final void showMessageSheet(String content){
        // A new dialog is built on every call and nothing keeps a reference to it after it closes.
        final BottomSheetDialog messageSheet = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_all_text_bottom_sheet, null);

        TextView tv_cancel = sheetView.findViewById(R.id.tv_cancel);

        TextView tv_desc = sheetView.findViewById(R.id.tv_desc);


        tv_desc.setText(content);

        tv_cancel.setOnClickListener(v -> messageSheet.dismiss());

        messageSheet.setContentView(sheetView);

        messageSheet.show();
    }

    @OnClick(R.id.ll_select)
    public void checkSelection(){

        // Without a search query, a tap toggles the global select-all mode and empties both lists.
        // The selection then becomes all or nothing over everything matching the filters.
        trackEnquiryAction("selectAll");

        if (TextUtils.isEmpty(search_view.getQuery())) {
            if (ll_select.getTag().equals(caseUnselectedTag)) {
                selectAllMode = 1;
                ll_select.setTag(caseSelectedTag);
            }else{
                selectAllMode = 0;
                ll_select.setTag(caseUnselectedTag);
            }

            selectedEnquiries.clear();
            deselectedEnquiries.clear();

            updateSelectionMode(selectAllMode);


        } else {
            // With a query, only the rows currently loaded in enquiries move between lists. The
            // removeAll-then-addAll steps leave each loaded row in exactly one list with no
            // duplicates. selectAllMode is untouched, so the payload lists these rows one by one.
            if (ll_select.getTag().equals(caseUnselectedTag)) {
                searchSelectMode = 1;
                ll_select.setTag(caseSelectedTag);
                selectedEnquiries.removeAll(enquiries);
                deselectedEnquiries.removeAll(enquiries);
                selectedEnquiries.addAll(enquiries);
            }else {
                searchSelectMode = 0;
                ll_select.setTag(caseUnselectedTag);
                selectedEnquiries.removeAll(enquiries);
                deselectedEnquiries.removeAll(enquiries);
                deselectedEnquiries.addAll(enquiries);
            }

            updateSelectionMode(searchSelectMode);
        }
    }

    @OnClick(R.id.ll_filter)
    public void onFilterClicked() {
        // The current filter lists are sent so the filter screen opens with them already set. The
        // result returns under request code 653 using the same keys.
        trackEnquiryAction("filter");
        Intent i = new Intent(this, EnquiryFilterActivity.class);
        i.putParcelableArrayListExtra("param_statuses", presenter.getStatusFilters());
        i.putParcelableArrayListExtra("param_followups", presenter.getFollowupFilters());
        i.putParcelableArrayListExtra("param_date", presenter.getDateFilters());
        i.putParcelableArrayListExtra("param_activity_status", presenter.getActivityStatusFilters());
        i.putParcelableArrayListExtra("param_assignee", presenter.getAssigneeFilters());
        i.putParcelableArrayListExtra("param_class_sub", presenter.getSubjectFilters());
        i.putParcelableArrayListExtra("param_sources", presenter.getSourceFilters());
        startActivityForResult(i, 653);
    }

    @OnClick(R.id.ll_sort_type)
    public void onSortByClicked() {
        trackEnquiryAction("sortBy");
        showSortSheet();
    }

    /**
     * Like resetFilters, this drops the selection, but it colours the filter control to show that
     * filters are active.
     */
    public final void applyFilterUi() {
        selectAllMode = 0;
        selectedEnquiries = new ArrayList<>();
        deselectedEnquiries = new ArrayList<>();
        tv_filter.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        iv_filter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    public final void applySortUi() {
        tv_sort_type.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        iv_sortType.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    /**
     * The picker is built once. Tutors are added later by onTutorsLoaded, and picking one calls
     * onTutorSelected.
     */
    public final void setupCaretakerSheet() {

        tutorsSheet = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_user_list, null);

        TextView tv_heading = sheetView.findViewById(R.id.tv_heading);
        RecyclerView rv_users = sheetView.findViewById(R.id.rv_users);
        TextView tv_cancel = sheetView.findViewById(R.id.tv_cancel);

        tv_heading.setText("View As");

        tutorsAdapter = new CaretakerTutorsAdapter(this, new ArrayList<>(), -1, this);
        rv_users.setAdapter(tutorsAdapter);
        rv_users.setLayoutManager(new LinearLayoutManager(this));

        tv_cancel.setOnClickListener(v -> tutorsSheet.dismiss());

        tutorsSheet.setContentView(sheetView);
    }

    public final void setCurrentTutor(TutorBaseModel tutor) {
        // currentTutor is assigned before refreshEnquiryList, which returns early while it is null
        // on an editable screen. The toolbar is set up again and the list reloads for this tutor.
        currentTutor = tutor;
        tutorsAdapter.setSelectedTutorId(tutor.getTutorId());
        presenter.setSelectedTutorId(tutor.getTutorId());
        tv_name.setText(tutor.getName());
        ImageLoader.loadImage(iv_dp, tutor.getImageUrl(), tutor.getName());
        setupToolbar();
        refreshEnquiryList();
    }

    @OnClick(R.id.cv_tutors)
    public void onCaretakerCardClicked() {
        trackEnquiryAction("selectTutors");
        tutorsSheet.show();
    }

    @Override
    public void hideRefreshing() {
        swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void showRefreshing() {
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public boolean isLoading() {
        // This is also false before the views are bound, when swipe_refresh_layout is still null.
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a filter result, every filter list and the date range are replaced by the returned
        // values. param_is_any_set chooses between the highlighted and the grey filter control,
        // both of which drop the selection, and then the list reloads.
        if (requestCode == 653 && resultCode == RESULT_OK) {
            presenter.setStatusFilters(data.getParcelableArrayListExtra("param_statuses"));
            presenter.setFollowupFilters(data.getParcelableArrayListExtra("param_followups"));
            presenter.setDateFilters(data.getParcelableArrayListExtra("param_date"));
            presenter.setActivityStatusFilters(data.getParcelableArrayListExtra("param_activity_status"));
            presenter.setAssigneeFilters(data.getParcelableArrayListExtra("param_assignee"));
            presenter.setSubjectFilters(data.getParcelableArrayListExtra("param_class_sub"));
            presenter.setSourceFilters(data.getParcelableArrayListExtra("param_sources"));
            presenter.setStartDate(data.getStringExtra("param_start_date"));
            presenter.setEndDate(data.getStringExtra("param_end_date"));

            if (data.getBooleanExtra("param_is_any_set", false))
                applyFilterUi();
            else
                resetFilters();

            refreshEnquiryList();
        } else if(requestCode == 868 && resultCode == RESULT_OK){
            refreshEnquiryList();
        } else if (requestCode == 9011 && resultCode == RESULT_OK) {
            refreshEnquiryList();
        } else if (requestCode == 123 && resultCode == RESULT_OK) {
            loadEnquiries(true);
        }
    }

    @Override
    public void onEnquiriesLoaded(EnquiryListModel model) {

        // Rows are appended rather than replaced because each call brings one page, and
        // refreshEnquiryList empties the list before the first page is requested. Two pages of 20
        // give 40 rows.
        if (enquiries == null)
            enquiries = new ArrayList<>();

        enquiries.addAll(model.getEnquiryModel().getEnquiries());
        // The adapter receives the same list object plus the selection state, so rows from later
        // pages show the right ticks under select-all.
        adapter.setEnquiries(enquiries, selectAllMode, selectedEnquiries, deselectedEnquiries);

        if (adapter.getItemCount() < 1) {
            tv_no_enquiries.setVisibility(View.VISIBLE);
        } else {
            tv_no_enquiries.setVisibility(View.GONE);
        }

        // Without a query, the control is on only when select-all mode is set and nothing is
        // deselected. With a query, it is on when the adapter reports every loaded row selected.
        if (TextUtils.isEmpty(search_view.getQuery())) {
            if (selectAllMode == 1 && deselectedEnquiries.size() == 0)
                setSelectedUi(true);
            else
                setSelectedUi(false);
        } else {
            setSelectedUi(adapter.areAllSelected());
        }

        // Any partial selection switches the control off regardless. Examples are 30 rows loaded
        // with 5 selected, or any deselected row.
        if((selectedEnquiries.size()>0 && enquiries.size()>selectedEnquiries.size()) || deselectedEnquiries.size()>0)
            setSelectedUi(false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Enquiries");
            // The subtitle shows the server's total count, not the number of rows loaded. For
            // example, it reads "120 enquiries" after a first page of 20.
            getSupportActionBar().setSubtitle(String.format(Locale.getDefault(), "%d enquiries", model.getEnquiryModel().getTotalCount()));
        }

        // The id string from the intent is parsed to an int and the adapter clicks the matching
        // row. A parse failure or an exception from the adapter is logged and the flag stays
        // false, so the next load tries again.
        if (!enquiryIdHandled && getIntent().hasExtra("PARAM_ENQUIRY_ID") && getIntent().getStringExtra("PARAM_ENQUIRY_ID") != null) {
            try {
                int id = Integer.parseInt(getIntent().getStringExtra("PARAM_ENQUIRY_ID"));
                adapter.performEnquiryClick(id);
                enquiryIdHandled = true;
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    }

    @Override
    public void onTutorsLoaded(GetTutorsModel model) {
        // The tutor list decides editability. With no tutors the screen is not editable. With
        // exactly one, it is shown with the card hidden if premium, otherwise the screen is not
        // editable. With several, the premium ones go into the picker and the one matching
        // presenter.getSelectedTutorId() becomes current, else the first premium one; with no
        // premium tutor the screen is not editable.
        if (model.getGetTutors().getTutorsList().size() < 1)
            isEditable = false;
        else if (model.getGetTutors().getTutorsList().size() < 2) {
            TutorBaseModel tutorBaseModel = model.getGetTutors().getTutorsList().get(0);
            if (tutorBaseModel.getPremiumStatus() == Analytics.YesNo.YES.getValue()) {
                setCurrentTutor(tutorBaseModel);
                cv_tutors.setVisibility(View.GONE);
            } else {
                isEditable = false;
            }
        } else {//multiple tutors
            cv_tutors.setVisibility(View.VISIBLE);
            // The picker is emptied first so that a repeated load does not duplicate its rows.
            tutorsAdapter.clearTutors();
            boolean currentTutorMatched = false;

            for (TutorBaseModel tutorBaseModel : model.getGetTutors().getTutorsList()) {
                if (tutorBaseModel.getPremiumStatus() == Analytics.YesNo.YES.getValue()) {
                    tutorsAdapter.addTutor(tutorBaseModel);

                    if (tutorBaseModel.getTutorId() == presenter.getSelectedTutorId()) {
                        setCurrentTutor(tutorBaseModel);
                        currentTutorMatched = true;
                    }
                }
            }

            if (!currentTutorMatched) {
                if (tutorsAdapter.getItemCount() < 1)
                    isEditable = false;
                else
                    setCurrentTutor(tutorsAdapter.getTutors().get(0));
            }
        }

        // Every path that keeps the screen editable calls setCurrentTutor, which already
        // refreshes. Only a non-editable result, where no tutor was set, needs this fetch with -1.
        if (!isEditable)
            refreshEnquiryList();
    }

    /**
     * Matches by id rather than by object, so a different Enquiry object with the same id counts
     * as present.
     */
    public final boolean containsEnquiry(Enquiry enquiry, ArrayList<Enquiry> enquiryList) {
        for (Enquiry enq : enquiryList) {
            if (enq.getId() == enquiry.getId())
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_enquiries, menu);
        // The menu search field uses the activity's own listener. That listener waits 1000 ms and
        // sends no "search" analytics event, unlike the field in the layout.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.item_search));
        searchView.setQueryHint("Search by Name/Course");
        searchView.setOnQueryTextListener(this);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        MenuItem item = menu.findItem(R.id.item_settings);
        // Settings is visible only when the current tutor is premium and is the logged-in tutor.
        // While tutors are still loading, currentTutor is null and the item stays hidden.
        if (currentTutor != null && currentTutor.getPremiumStatus() == Analytics.YesNo.YES.getValue() && currentTutor.getTutorId() == presenter.getLoggedInTutorId()) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        if (item.getItemId() == R.id.item_add) {
            trackEnquiryAction("addIcon");
            // Adding needs an editable screen and a chosen tutor. A premium tutor opens the add
            // screen, a non-premium logged-in tutor sees the upgrade dialog, and a non-premium
            // other tutor gets an error.
            if (isEditable && currentTutor != null) {
                if (currentTutor.getPremiumStatus() == Analytics.YesNo.YES.getValue()) {
                    openAddEnquiry();
                } else if (currentTutor.getTutorId() == presenter.getLoggedInTutorId()) {
                    UpgradeProTutorFragment upgradeFragment = new UpgradeProTutorFragment();
                    upgradeFragment.show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);
                } else {
                    showError("Owner premium expired!!");
                }

            } else {
                showToast("You can't Add Enquiry");
            }

            return true;
        } else if (item.getItemId() == R.id.item_settings) {
            trackEnquiryAction("settings");
            // Opens the caretaker settings with view type 102, then falls through so the value
            // from super is returned.
            startActivity(new Intent(this, CaretakerSettingsActivity.class).putExtra("PARAM_VIEW_TYPE", 102));
        }
        return super.onOptionsItemSelected(item);
    }


    public final void openAddEnquiry() {
        // An OK result under 9011 reloads the list with the current settings.
        startActivityForResult(new Intent(this, AddEnquiryActivity.class), 9011);
    }

    @OnClick(R.id.fab)
    public void sendSMSToEnquiries() {
        trackEnquiryAction("fabAction");
        // The floating button only opens the action sheet, and only if it is not already showing.
        // The actual payloads are built later by assignLead or sendSmsToEnquiries.
        if (actionSheet != null && !actionSheet.isShowing())
            actionSheet.show();
    }

    public final void assignLead() {
        // Needs either select-all mode or at least one explicitly selected enquiry. A selection
        // made under a search counts through selectedEnquiries.
        if (selectAllMode == 0 && selectedEnquiries.size() == 0) {
            showToast("Please select some enquiries first");
            return;
        }

        // Payload keys must match what AssignLeadActivity reads; they differ from the SMS payload
        // ("isAllSelected", "selectedArray", "deSelectedArray"), so the two builders cannot be
        // merged by copying keys. AssignLeadActivity adds the chosen person as "assignedTo", so the
        // assignee filter goes as "assignedLead", as in the SMS payload.
        JsonObject jsonObject = new JsonObject();
        // When isAllSelected is true, the receiver gets the search and filters below together with
        // deSelectedArray as exclusions. Otherwise selectedArray names the targets. All filter
        // values come from the presenter's current state.
        jsonObject.addProperty("isAllSelected", selectAllMode == 1);
        jsonObject.addProperty("search", searchQuery);
        jsonObject.add("selectedArray", buildIdArray(true));
        jsonObject.add("deSelectedArray", buildIdArray(false));

        jsonObject.add("followUpType", presenter.getSelectedFollowUpTypes());
        jsonObject.add("status", presenter.getSelectedStatuses());
        jsonObject.add("source", presenter.getSelectedIds(presenter.getSourceFilters(),1));
        jsonObject.add("activitystatus", presenter.getSelectedActivityStatuses());
        jsonObject.add("assignedLead", presenter.getSelectedIds(presenter.getAssigneeFilters(), 2));
        jsonObject.add("subject", presenter.getSelectedIds(presenter.getSubjectFilters(),1));
        jsonObject.addProperty("startDate", presenter.getStartDate());
        jsonObject.addProperty("endDate", presenter.getEndDate());

        // The payload goes as a JSON string. An OK result under 123 makes onActivityResult clear
        // all filters, sort and selection and reload.
        startActivityForResult(new Intent(this, AssignLeadActivity.class)
                .putExtra("param_send_json", jsonObject.toString()).putExtra("PARAM_TYPE", 2), 123);
    }


    public final void sendSmsToEnquiries() {
        // Uses the same guard as assignLead. The payload carries the same filters under the SMS
        // key names.
        if (selectAllMode == 0 && selectedEnquiries.size() == 0) {
            showToast("Please select some enquiries first");
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("allSelected", selectAllMode == 1);
        jsonObject.addProperty("search", searchQuery);
        jsonObject.add("enquiryIdArray", buildIdArray(true));
        jsonObject.add("deselectedArray", buildIdArray(false));

        jsonObject.add("followUpType", presenter.getSelectedFollowUpTypes());
        jsonObject.add("status", presenter.getSelectedStatuses());
        jsonObject.add("source", presenter.getSelectedIds(presenter.getSourceFilters(),1));
        jsonObject.add("activitystatus", presenter.getSelectedActivityStatuses());

        jsonObject.add("assignedLead", presenter.getSelectedIds(presenter.getAssigneeFilters(),2));
        jsonObject.add("subject", presenter.getSelectedIds(presenter.getSubjectFilters(),1));
        jsonObject.addProperty("startDate", presenter.getStartDate());
        jsonObject.addProperty("endDate", presenter.getEndDate());

        // Gson turns the JsonObject into JSON text. multiEnquiryLabel was refreshed by the
        // buildIdArray(true) call above when anything is selected.
        Gson jsonConverter = new Gson();
        startActivityForResult(new Intent(this, CreateMessageActivity.class)
                .putExtra("PARAM_ENQUIRY_JSON", jsonConverter.toJson(jsonObject)).putExtra("param_message_type", "TYPE_MULTI_ENQUIRY_SMS")
                .putExtra("PARAM_MULTI_ENQUIRY_SMS_RECIPIENT_LABEL", multiEnquiryLabel), 555);
    }

    /**
     * Handles the menu search field. It works like the layout field's listener, but waits 1000 ms
     * and logs no search event.
     */
    @Override
    public boolean onQueryTextChange(final String query) {

        if (TextUtils.isEmpty(query)) {
            searchTimer.cancel();
            handler.removeCallbacksAndMessages(null);
            searchQuery = null;
            presenter.setSearchQuery(null);
            refreshEnquiryList();
            if(deselectedEnquiries.size()>0)
                setSelectedUi(false);
            return true;
        }

        searchQuery = query;
        searchTimer.cancel();
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    presenter.setSearchQuery(query);
                    refreshEnquiryList();
                });
            }

        }, 1000);

        return true;
    }

    /**
     * Empties the loaded rows and resets the presenter's page before requesting the first page, so
     * onEnquiriesLoaded starts a fresh list.
     */
    public final void refreshEnquiryList() {
        if (enquiries != null)
            enquiries.clear();
        presenter.resetPage();
        // Before the tutor list resolves there is no tutor to fetch for; onTutorsLoaded fetches
        // then.
        if (isEditable && currentTutor == null)
            return;
        // Passes -1 when the screen is not editable or the shown tutor is the logged-in one,
        // otherwise the shown tutor's id.
        if (isEditable)
            presenter.fetchEnquiries(currentTutor.getTutorId() == presenter.getLoggedInTutorId() ? -1 : currentTutor.getTutorId());
        else
            presenter.fetchEnquiries(-1);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onDestroy() {
        if(presenter!=null)
            presenter.detachView();
        // Clearing the handler drops any debounced search that is still waiting to run on the UI
        // thread.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onTutorSelected(TutorBaseModel tutor) {
        // Stores the id in the presenter, then relaunches this screen and finishes the current
        // one, so tutors and enquiries load from scratch. The new instance's onTutorsLoaded picks
        // the tutor matching presenter.getSelectedTutorId().
        presenter.setSelectedTutorId(tutor.getTutorId());
        startActivity(new Intent(this, EnquiriesActivity.class));
        finish();
    }
}
