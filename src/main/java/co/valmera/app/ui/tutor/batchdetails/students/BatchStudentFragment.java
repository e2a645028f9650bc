/*
 * Runs the students screen of a batch or course: a two-page pager of active and inactive
 * StudentsFragment children, a debounced search box that pushes its query into both children's
 * presenters and reloads them, and buttons that open the join-request screen or ask the host to
 * add students. Arguments come from newBatchInstance or newCourseInstance, and setUp reads them,
 * builds the search pipeline and the pager, then subscribes to the application event bus. Views
 * are bound in onCreateView, and loadData, setupHelpVideo, canManageStudents and updateBatchInfo
 * all dereference the child fragments, so they rely on setUp having run. Rx subscriptions live in
 * disposables, which is disposed and replaced in onDestroyView.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.gca.R;

import com.google.android.material.tabs.TabLayout;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import app.analytics.EventLogger;
import app.analytics.EventTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.deeplink.DeeplinkNavigator;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.events.BatchCodeEvent;
import co.valmera.app.utils.events.BatchUpdatedEvent;

public class BatchStudentFragment extends BaseFragment {

    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.viewPager)
    public ViewPager viewPager;
    @BindView(R.id.tab_layout)
    public TabLayout tabLayout;

    @BindView(R.id.ll_students_type)
    public LinearLayout ll_students_type;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    @BindView(R.id.ll_add_student)
    public LinearLayout ll_add_student;


    public String batchCode;
    /**
     * setUp reads this with a default of -1, and -1 is what makes setUp build course-mode children
     * instead of batch-mode ones.
     */
    public int batchId;
    /**
     * Also defaults to -1 when absent, which canManageStudents treats as full permission; course
     * instances never set it.
     */
    public int batchOwnerId;
    public int courseId;
    public boolean isOnlineBatch = false;
    public boolean isOnlineCourse = false;
    /**
     * Passed to every loadStudents call made from here, so a status set through onStatusChanged
     * applies to later reloads.
     */
    public String    currentStatus = Analytics.StudentStatus.CURRENT.getValue();
    public HelpVideoData helpVideo = null;

    public StudentsFragment.StudentsFragmentListener interactionListener;
    public BatchDetailsPagerAdapter pagerAdapter;
    public StudentsFragment activeStudentsFragment;
    public StudentsFragment inactiveStudentsFragment;
    public String batchShareMessage;
    public BatchCoownerSettings coownerSettings;
    /**
     * Stays null until setupSearch creates it; the query listener pushes into it on every text
     * change.
     */
    public PublishSubject<String> searchSubject = null;
    /**
     * Any callbacks posted to it are dropped in onDestroy.
     */
    public final Handler handler = new Handler();
    /**
     * Replaced with a fresh instance in onDestroyView, because a disposed CompositeDisposable
     * disposes anything added afterwards at once.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Records the status for later reloads; the REQUESTED status also opens the join-request flow,
     * which still goes through the host and permission checks in onStudentsTypeClicked.
     */
    public void onStatusChanged(String status) {
        currentStatus = status;

        if(status.equals(Analytics.StudentStatus.REQUESTED.getValue()))
        {
            onStudentsTypeClicked();
        }
    }

    /**
     * ButterKnife binding must come first so the view fields exist; the returned unbinder is
     * handed to the base class, then dependencies are injected and the root view is registered
     * with the activity.
     */
    public final void bindViews(View v) {
        setUnbinder(ButterKnife.bind(this, v));
        getActivityComponent().inject(this);
        getBaseActivity().setParentView((ViewGroup) v);
    }

    /**
     * Loads only the page currently shown, and only once per child, then marks this fragment
     * loaded; the other page loads when selected in the pager listener.
     */
    @Override
    public void loadData() {
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            if(!fragment.isDataLoaded())
            {
                fragment.loadData();
                setDataLoaded(true);
            }
        }

        // Online batches and courses hide both the add-student row and the join-request row, and
        // skip the help video setup.
        if(isOnlineBatch || isOnlineCourse)
        {
            ll_add_student.setVisibility(View.GONE);
            ll_students_type.setVisibility(View.GONE);
        }
        else
        {
            ll_add_student.setVisibility(View.VISIBLE);
            ll_students_type.setVisibility(View.VISIBLE);

            setupHelpVideo();
        }
    }

    @OnClick(R.id.button_add_students)
    public void onAddStudentClicked() {
        // Does nothing unless the host reports itself active.
        if (interactionListener.isFragmentActive()) {

            // A failure while logging the analytics event is caught and logged so the click still
            // proceeds.
            try {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("batchId", batchId);
                properties.put("batchCode", batchCode);
                properties.put("from", "STUDENTS_TAB");
                EventLogger.INSTANCE.logAddStudentClick(requireContext(), properties);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }

            // Permitted users go to the host's onStudentsEmpty callback, which starts the add
            // flow; others only get a toast.
            if (canManageStudents()) {
                Analytics.logEvent(getActivity(), "Add student click");
                interactionListener.onStudentsEmpty();
            } else {
                showToastRes(R.string.faculty_access_error);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time with
        // a RuntimeException.
        if (context instanceof StudentsFragment.StudentsFragmentListener) {
            interactionListener = (StudentsFragment.StudentsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_batch_students, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        interactionListener = null;
        // A null token removes every pending callback and message from this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Disposing ends the search and event-bus subscriptions made for the old view; the new
        // instance lets setUp add fresh ones for the next view.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        disposables = new CompositeDisposable();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        // Expands the search box only when collapsed, hiding the placeholder label that sits in
        // its place.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @OnClick(R.id.tv_students_type)
    public void onStudentsTypeClicked() {

        // Tracking runs before the host check, so the click is recorded even when nothing opens.
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("ACTION", "Join requests click");
            properties.put("batchId", batchId);
            properties.put("batchCode", batchCode);
            EventTracker.INSTANCE.track( properties,requireContext());
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        if (interactionListener.isFragmentActive()) {
            if (canManageStudents()) {
                // The join-request screen gets the same batch and course fields this fragment was
                // created with, plus the co-owner settings as a Parcelable.
                Intent intent = new Intent(getContext(), RequestedStudentsActivity.class);
                intent.putExtra("PARAM_BATCH_CODE", batchCode);
                intent.putExtra("PARAM_BATCH_SHARE_MESSAGE", batchShareMessage);
                intent.putExtra("PARAM_BATCH_ID", batchId);
                intent.putExtra("PARAM_BATCH_OWNER_ID", batchOwnerId);
                intent.putExtra("PARAM_IS_ONLINE_BATCH", isOnlineBatch);
                intent.putExtra("param_coowner_settings", coownerSettings);
                intent.putExtra("PARAM_COURSE_ID", courseId);
                intent.putExtra("PARAM_IS_ONLINE_COURSE", isOnlineCourse);
                intent.putExtra("PARAM_IS_BATCH_PREMIUM", interactionListener.isFragmentActive());
                startActivity(intent);
            } else {
                showToastRes(R.string.faculty_access_error);
            }
        }
    }

    /**
     * True when any condition holds, checked in order: no owner id (-1), no co-owner settings, the
     * current user owns the batch per the presenter, or the student-management permission equals
     * YES. Example: owner id 42, settings present, user not the owner, permission not YES gives
     * false and the caller shows a toast. The presenter is reached only when the first two checks
     * fail, but it requires setUp to have created the active child.
     */
    public final boolean canManageStudents() {
        return batchOwnerId == -1
                || coownerSettings == null
                || activeStudentsFragment.presenter.isBatchOwner(batchOwnerId)
                || coownerSettings.getStudentManagementPermission() == Analytics.YesNo.YES.getValue();
    }

    public final void observeEvents() {
        // No scheduler is set, so the handler runs on whichever thread posts the event; the
        // subscription is disposed with the view.
        disposables.add(((ValmeraApplication) requireActivity().getApplicationContext()).getPrimaryEventBus().toObservable().subscribe((Object event) -> {
            if (event instanceof BatchUpdatedEvent) {
                // Only the tab matching the event's inactive flag is reloaded, with the current
                // status.
                if(!((BatchUpdatedEvent) event).isInactive()) {
                    activeStudentsFragment.loadStudents(true, currentStatus);
                }else{
                    inactiveStudentsFragment.loadStudents(true, currentStatus);
                }
            }
            if (event instanceof BatchCodeEvent) {
                // A new batch code is kept here and pushed to both children so their later
                // requests use it.
                batchCode = ((BatchCodeEvent) event).getBatchCode();
                activeStudentsFragment.setBatchCode(batchCode);
                inactiveStudentsFragment.setBatchCode(batchCode);
            }
        }));
    }

    /**
     * Picks the first non-null help video whose type is ADD_STUDENT; the row is shown with its
     * button text only when such a video exists and the presenter enables help. Nothing changes
     * when the presenter returns no list.
     */
    public final void setupHelpVideo(){

        if(activeStudentsFragment.presenter.getHelpVideos() != null)
        {
            for (HelpVideoData helpVideoData : activeStudentsFragment.presenter.getHelpVideos()) {
                if (helpVideoData != null) {
                    if (helpVideoData.getType().equals(Analytics.HelpVideoType.ADD_STUDENT.getValue())) {
                        helpVideo = helpVideoData;
                        break;
                    }
                }
            }
            boolean isHelpEnabled = helpVideo != null && activeStudentsFragment.presenter.isHelpVideoEnabled();
            if (isHelpEnabled) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView tv_help_text = ll_help_videos.findViewById(R.id.tv_help_text);
                tv_help_text.setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }

            // The click listener is set even when the row is hidden, and opens whatever helpVideo
            // holds at click time.
            ll_help_videos.setOnClickListener((v) -> {
                DeeplinkNavigator.openHelpVideo(getActivity(), helpVideo);
            });
        }
    }

    public final void setupSearch() {
        View v = search_view.findViewById(R.id.search_plate);
        // Gives the search field's inner plate a white background.
        v.setBackgroundColor(getResources().getColor(R.color.white));

        searchSubject = PublishSubject.create();
        // debounce emits a query only after 750 ms with no newer text, so typing "a" then "ab"
        // within that window yields one search for "ab". Results are handled on the main thread
        // because they touch the child fragments.
        disposables.add(
                searchSubject
                        .debounce(750, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((String t) -> {
                            // A non-empty query is set on both presenters; empty text clears it
                            // with null, and both tabs reload from the first page either way.
                            if (!TextUtils.isEmpty(t)) {
                                activeStudentsFragment.presenter.setSearchQuery(t);
                                inactiveStudentsFragment.presenter.setSearchQuery(t);
                                activeStudentsFragment.loadStudents(true,currentStatus);
                                inactiveStudentsFragment.loadStudents(true,currentStatus);
                            }
                            else {
                                activeStudentsFragment.presenter.setSearchQuery(null);
                                inactiveStudentsFragment.presenter.setSearchQuery(null);
                                activeStudentsFragment.loadStudents(true,currentStatus);
                                inactiveStudentsFragment.loadStudents(true,currentStatus);
                            }
                        }, Throwable::printStackTrace));
        // Shows the placeholder label again; returning false lets SearchView run its own close
        // handling.
        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            return false;
        });
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke goes to the subject; returning true marks the change as handled
                // here.
                searchSubject.onNext(newText);
                return true;
            }
        });

        search_view.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search.setVisibility(View.GONE);
            }
        });

        search_view.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with an empty query collapses the box and restores the label; a
                // non-empty query keeps it open.
                if (!hasFocus && search_view.getQuery().toString().isEmpty()) {
                    search_view.onActionViewCollapsed();
                    tv_search.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Course fields are not set, so setUp reads courseId as 0 and isOnlineCourse as false.
     */
    public static BatchStudentFragment newBatchInstance(String batchShareMessage, String batchCode, int batchId, int batchOwnerId, boolean isOnlineBatch, BatchCoownerSettings coownerSettings) {
        BatchStudentFragment fragment = new BatchStudentFragment();
        Bundle args = new Bundle();
        args.putString("PARAM_BATCH_CODE", batchCode);
        args.putString("PARAM_BATCH_SHARE_MESSAGE", batchShareMessage);
        args.putInt("PARAM_BATCH_ID", batchId);
        args.putInt("PARAM_BATCH_OWNER_ID", batchOwnerId);
        args.putBoolean("PARAM_IS_ONLINE_BATCH", isOnlineBatch);
        args.putParcelable("param_coowner_settings", coownerSettings);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No batch id or owner id is stored, so setUp reads both as -1, which selects course-mode
     * children and grants canManageStudents.
     */
    public static BatchStudentFragment newCourseInstance(boolean isOnlineCourse, int courseId, BatchCoownerSettings coownerSettings) {
        BatchStudentFragment fragment = new BatchStudentFragment();
        Bundle args = new Bundle();
        args.putInt("PARAM_COURSE_ID", courseId);
        args.putBoolean("PARAM_IS_ONLINE_COURSE", isOnlineCourse);
        args.putParcelable("param_coowner_settings", coownerSettings);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Assumes the two tabs built in setUp exist; for example, counts 12 and 3 give "Active (12)"
     * and "Inactive (3)".
     */
    public void updateTabTitles(int activeCount,int inactiveCount)
    {
        tabLayout.getTabAt(0).setText("Active (" + activeCount + ")");
        tabLayout.getTabAt(1).setText("Inactive (" + inactiveCount + ")");
    }

    @Override
    public void setUp(View view) {
        Bundle args = getArguments();
        batchCode = args.getString("PARAM_BATCH_CODE");
        batchShareMessage = args.getString("PARAM_BATCH_SHARE_MESSAGE");
        batchId = args.getInt("PARAM_BATCH_ID", -1);
        batchOwnerId = args.getInt("PARAM_BATCH_OWNER_ID", -1);
        isOnlineBatch = args.getBoolean("PARAM_IS_ONLINE_BATCH", false);
        coownerSettings = args.getParcelable("param_coowner_settings");
        currentStatus = Analytics.StudentStatus.CURRENT.getValue();
        // No default is given, so batch instances read 0 here.
        courseId = args.getInt("PARAM_COURSE_ID");
        isOnlineCourse = args.getBoolean("PARAM_IS_ONLINE_COURSE", false);
        // Safe to run before the children exist, since its subscriber touches them only when a
        // query is emitted.
        setupSearch();

        pagerAdapter = new BatchDetailsPagerAdapter(getChildFragmentManager());

        {

            {
                // Reuses a child the child FragmentManager already holds, so a recreated screen
                // does not add duplicate fragments; otherwise it builds one in batch or course
                // mode depending on whether batchId is -1.
                activeStudentsFragment = (StudentsFragment) BatchDetailsPagerAdapter.findFragment(getChildFragmentManager(), viewPager.getId(), pagerAdapter.getPositionForTitle("Active"));
                if(activeStudentsFragment == null)
                {
                    if(batchId != -1)
                        activeStudentsFragment = StudentsFragment.newBatchInstance(batchShareMessage, batchCode, batchId, batchOwnerId, isOnlineBatch, currentStatus, coownerSettings,false,true,false);
                    else
                        activeStudentsFragment = StudentsFragment.newCourseInstance(isOnlineCourse,courseId,currentStatus,coownerSettings,false,true);
                }

                pagerAdapter.addFragment(activeStudentsFragment, "Active");

                inactiveStudentsFragment = (StudentsFragment) BatchDetailsPagerAdapter.findFragment(getChildFragmentManager(), viewPager.getId(), pagerAdapter.getPositionForTitle("Inactive"));
                if(inactiveStudentsFragment == null)
                {
                    if(batchId != -1)
                        inactiveStudentsFragment = StudentsFragment.newBatchInstance(batchShareMessage, batchCode, batchId, batchOwnerId, isOnlineBatch, currentStatus, coownerSettings,false,false,false);
                    else
                        inactiveStudentsFragment = StudentsFragment.newCourseInstance(isOnlineCourse,courseId,currentStatus,coownerSettings,false,false);
                }

                pagerAdapter.addFragment(inactiveStudentsFragment, "Inactive");
            }
            viewPager.setAdapter(pagerAdapter);
            // The limit equals the page count, so both children stay alive for search and
            // event-driven reloads even when off screen.
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            tabLayout.setupWithViewPager(viewPager);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // A newly selected page gets loadData only while its isDataLoaded is false.
                    BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(position);
                    if (!fragment.isDataLoaded()) {
                        fragment.loadData();
                        setDataLoaded(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        Timer timer = new Timer();
        // Subscribes last because its handler dereferences both child fragments assigned above.
        observeEvents();
    }

    /**
     * Affects only later permission checks and intents built by this fragment.
     */
    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        this.coownerSettings = coownerSettings;
    }

    /**
     * Updates this fragment and forwards the new code and owner to both children, so setUp must
     * already have created them.
     */
    public void updateBatchInfo(String batchCode,int batchOwnerId)
    {
        this.batchCode = batchCode;
        this.batchOwnerId = batchOwnerId;

        activeStudentsFragment.setBatchCodeAndOwner(batchCode, batchOwnerId);
        inactiveStudentsFragment.setBatchCodeAndOwner(batchCode, batchOwnerId);

    }
}
