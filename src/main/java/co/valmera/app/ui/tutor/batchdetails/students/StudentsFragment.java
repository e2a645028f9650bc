/*
 * Shows a paged list of a batch's or a course's students and lets the tutor handle join requests,
 * removals and active status. The newBatchInstance and newCourseInstance factories store
 * arguments. onCreateView binds the views and attaches the injected presenter. setUp reads the
 * arguments, sets the empty-state texts, builds the adapter and can start the first fetch.
 * loadStudents asks the presenter for a page, and the presenter answers through onStudentsLoaded,
 * which appends rows and updates the empty state, the share controls and the parent's tab titles.
 * The host activity must implement StudentsFragmentListener, which onAttach enforces, and the row
 * actions lean on it through isFragmentActive.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import javax.inject.Inject;

import app.analytics.EventTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.tutor.batchdetails.students.Presenter;
import co.valmera.app.ui.tutor.batchdetails.students.RemoveStudentListener;
import co.valmera.app.ui.tutor.batchdetails.students.StatusChangeListener;
import co.valmera.app.ui.tutor.batchdetails.students.StudentsView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ShareHelper;
import co.valmera.app.utils.events.BatchUpdatedEvent;
import co.valmera.app.utils.events.OverviewRefreshEvent;

public class StudentsFragment extends BaseFragment implements StudentsView, BatchStudentsAdapter.StudentActionListener {

    public static final String TAG = StudentsFragment.class.getSimpleName();
    /**
     * Any pending callbacks on this handler are removed in onDestroy, so none of them runs against
     * a destroyed fragment.
     */
    public final Handler handler = new Handler();

    @BindView(R.id.search_layout)
    public View search_layout;
    @BindView(R.id.rv_students)

    public RecyclerView rv_students;
    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.ll_no_students)
    public LinearLayout ll_no_students;
    @BindView(R.id.tv_empty_msg)
    public TextView tv_empty_msg;
    @BindView(R.id.tv_empty_sub_msg)
    public TextView tv_empty_sub_msg;
    @BindView(R.id.tv_share_wp)
    public TextView tvShareWp;
    @BindView(R.id.share_whatsapp_fl)
    public FrameLayout shareWhatsappFL;
    @BindView(R.id.fab_wp_share)
    public FloatingActionButton fabWPShare;

    /**
     * Injected in bindViews and only then given this view, so it is null until onCreateView has
     * run.
     */
    @Inject
    public Presenter<StudentsView> presenter;

    /**
     * Set in onAttach and cleared in onDestroy; the row callbacks dereference it without a null
     * check, so they assume the fragment is still attached.
     */
    public StudentsFragmentListener listener;
    public BatchStudentsAdapter studentsAdapter;

    public String batchCode;
    public boolean isOnlineBatch = false;
    public String batchShareMessage;
    /**
     * batchId and batchOwnerId default to -1 when absent, and an owner id of -1 means the batch is
     * not shared (see canManageStudents); courseId defaults to 0.
     */
    public int batchId, batchOwnerId, courseId;
    public boolean isOnlineCourse = false;
    public boolean isBatchJoinRequest = false;
    /**
     * Passed to every fetch; it also picks the adapter mode and decides whether showStudents
     * enables sharing.
     */
    public String studentsType = Analytics.StudentStatus.CURRENT.getValue();
    /**
     * May be null, for example when the factory was given null; canManageStudents then grants full
     * management.
     */
    public BatchCoownerSettings coownerSettings;

    @Override
    public void hideSwipeRefresh() {
        swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void showSwipeRefresh() {
        swipe_refresh_layout.setRefreshing(true);
    }

    /**
     * Returns 1 unless the arguments hold 0; the factories store true as 1 and false as 0.
     */
    @Override
    public Integer getIsActive() {
        return getArguments().getInt("PARAM_IS_ACTIVE", 1);
    }

    @Override
    public void onRetry() {
        // Reloads from the first page, then tells other listeners on the application's primary
        // event bus to refresh; the BatchUpdatedEvent flag is true only on the active page.
        loadStudents(true, studentsType);
        ((ValmeraApplication) requireContext().getApplicationContext()).getPrimaryEventBus().send(new BatchUpdatedEvent(getIsActive()==1));
        ((ValmeraApplication) requireContext().getApplicationContext()).getPrimaryEventBus().send(new OverviewRefreshEvent());
    }

    @Override
    public void reloadStudents() {
        loadStudents(true, studentsType);
        // Marking the data loaded stops setUp from fetching a second time when PARAM_PERFORM_API
        // is set.
        setDataLoaded(true);
    }

    /** The page is shown (a tab of the students tab, or its screen): its first load. */
    @Override
    public void loadData() {
        reloadStudents();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either request code reloads from the first page after an OK result; 123 is the code this
        // fragment uses when it opens UserProfileActivity.
        if (requestCode == 1554 && resultCode == Activity.RESULT_OK)
            loadStudents(true, studentsType);

        if (requestCode == 123 && resultCode == Activity.RESULT_OK)
            loadStudents(true, studentsType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; any other host fails at attach time with
        // a RuntimeException.
        if (context instanceof StudentsFragmentListener) {
            listener = (StudentsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public StudentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_students, container, false);
        bindViews(layout);
        return layout;
    }

    @Override
    public void onDestroy() {
        // The presenter is only injected inside onCreateView, so it is still null if the view was
        // never created.
        if (presenter != null)
            presenter.detachView();

        listener = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs only while the host reports the fragment active. It sends a batch-level update with
     * student id -1, whereas the per-row accept passes the student's id and false as the last
     * flag. Analytics failures are caught and logged, so they cannot interrupt the update that was
     * already sent.
     */
    public void acceptJoinRequest() {
        if (listener.isFragmentActive()) {
            presenter.updateJoinRequest(batchCode, -1, true, true);

            try {
                HashMap<String, Object> props = new HashMap<>();
                props.put("ACTION", "Join request accepted");
                props.put("batchId", batchId);
                props.put("batchCode", batchCode);
                EventTracker.INSTANCE.trackEvent(props, requireContext());

            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
    }

    /**
     * Example: an owner id of -1, or null co-owner settings, returns true. With owner id 42, a
     * presenter that says the user is not the owner, and a permission other than YES, the result
     * is false.
     */
    public final boolean canManageStudents() {
        boolean batchIsNotShared = (batchOwnerId == -1);

        if (batchIsNotShared || coownerSettings == null)
            return true;
        else
            return presenter.isBatchOwner(batchOwnerId) || coownerSettings.getStudentManagementPermission() == Analytics.YesNo.YES.getValue();
    }

    @OnClick(R.id.fab_wp_share)
    public void setFabWPShare() {
        // A null or empty share message makes this click do nothing.
        if (!TextUtils.isEmpty(batchShareMessage))
            ShareHelper.Companion.getInstance().shareViaWhatsApp(batchShareMessage, requireContext());
    }

    @OnClick(R.id.share_whatsapp_fl)
    public void setShareWhatsappFL() {
        if (!TextUtils.isEmpty(batchShareMessage))
            ShareHelper.Companion.getInstance().shareViaWhatsApp(batchShareMessage, requireContext());
    }

    /**
     * Must run after setUp has read the owner id, the co-owner settings and the students type,
     * because the adapter mode (98 for the CURRENT type, 99 otherwise), the join-status visibility
     * and the row options all depend on them. The adapter starts empty and is filled by
     * showStudents.
     */
    public final void setupRecyclerView() {
        studentsAdapter = new BatchStudentsAdapter(getActivity(), new ArrayList<>(),
                studentsType.equals(Analytics.StudentStatus.CURRENT.getValue()) ? 98 : 99);
        studentsAdapter.setJoinStatusHidden(isOnlineCourse);
        rv_students.setAdapter(studentsAdapter);
        studentsAdapter.setOptionsEnabled(canManageStudents());
        studentsAdapter.setStudentActionListener(this);
        studentsAdapter.setImageClickListener(new BatchStudentsAdapter.ImageClickListener() {
            /*click on img*/
            @Override
            public void onImageClicked(StudentBaseModel student) {
                // Uses request code 123, so an OK result from the profile screen reloads the list
                // in onActivityResult.
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("EXTRA_USER_ID", String.valueOf(student.getId()));
                intent.putExtra("EXTRA_OPENED_BATCH_CODE", batchCode);
                startActivityForResult(intent, 123);
            }
        });
        studentsAdapter.setRequestActionListener(new BatchStudentsAdapter.RequestActionListener() {
            @Override
            public void rejectRequest(StudentBaseModel student) {
                // A decline passes false for both flags, while an accept passes true then false.
                if (listener.isFragmentActive()) {
                    presenter.updateJoinRequest(batchCode, student.getStudentId(), false, false);

                    try {
                        HashMap<String, Object> props = new HashMap<>();
                        props.put("ACTION", "Join request declined");
                        props.put("batchId", batchId);
                        props.put("batchCode", batchCode);
                        EventTracker.INSTANCE.trackEvent(props, requireContext());

                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                    }
                }
            }

            @Override
            public void acceptRequest(StudentBaseModel student) {
                if (listener.isFragmentActive()) {
                    presenter.updateJoinRequest(batchCode, student.getStudentId(), true, false);

                    try {
                        HashMap<String, Object> props = new HashMap<>();
                        props.put("ACTION", "Join request accepted");
                        props.put("batchId", batchId);
                        props.put("batchCode", batchCode);
                        EventTracker.INSTANCE.trackEvent(props, requireContext());

                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                    }
                }
            }
        });
    }

    /**
     * The boxed Boolean parameters are unboxed when stored, so passing null for performApi,
     * isActive or isBatchJoinRequest throws a NullPointerException.
     */
    public static StudentsFragment newBatchInstance(String batchShareMsg, String batchCode, int batchId, int batchOwnerId, boolean isOnlineBatch, String studentType, BatchCoownerSettings coownerSettings, Boolean performApi, Boolean isActive,
                                                    Boolean isBatchJoinRequest) {
        Bundle args = new Bundle();
        args.putString("PARAM_BATCH_SHARE_MESSAGE", batchShareMsg);
        args.putString("PARAM_BATCH_CODE", batchCode);
        args.putInt("PARAM_BATCH_ID", batchId);
        args.putInt("PARAM_BATCH_OWNER_ID", batchOwnerId);
        args.putBoolean("PARAM_IS_ONLINE_BATCH", isOnlineBatch);
        args.putString("PARAM_STUDENTS_TYPE", studentType);
        args.putBoolean("PARAM_PERFORM_API", performApi);
        args.putBoolean("PARAM_IS_BATCH_JOIN_REQUEST", isBatchJoinRequest);
        args.putInt("PARAM_IS_ACTIVE", isActive ? 1 : 0);
        args.putParcelable("param_coowner_settings", coownerSettings);
        StudentsFragment fragment = new StudentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no batch code, share message or owner id, so setUp leaves batchCode null and the
     * owner at -1. The isCertifiedCourse value is stored as PARAM_IS_ONLINE_COURSE, which routes
     * loads to fetchCourseStudents and blocks opening profiles from row clicks.
     */
    public static StudentsFragment newCourseInstance(boolean isCertifiedCourse, int courseId, String studentType, BatchCoownerSettings coownerSettings, Boolean performApi, Boolean isActive) {
        Bundle args = new Bundle();
        args.putInt("PARAM_COURSE_ID", courseId);
        args.putBoolean("PARAM_IS_ONLINE_COURSE", isCertifiedCourse);
        args.putString("PARAM_STUDENTS_TYPE", studentType);
        args.putParcelable("param_coowner_settings", coownerSettings);
        args.putBoolean("PARAM_PERFORM_API", performApi);
        args.putInt("PARAM_IS_ACTIVE", isActive ? 1 : 0);
        StudentsFragment fragment = new StudentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public final void bindViews(View layout) {
        // The views are bound first, then the presenter is injected, then it is given this view;
        // setView would hit a null presenter if injection came later.
        setUnbinder(ButterKnife.bind(this, layout));
        getActivityComponent().inject(this);
        presenter.setView(this);
        getBaseActivity().setParentView((ViewGroup) layout);
    }

    @Override
    public void setUp(View layout) {
        // Batch-only keys are missing for course instances, and course keys are missing for batch
        // instances, so each kind falls back to the defaults given here.
        batchCode = getArguments().getString("PARAM_BATCH_CODE");
        batchShareMessage = getArguments().getString("PARAM_BATCH_SHARE_MESSAGE");
        batchId = getArguments().getInt("PARAM_BATCH_ID", -1);
        batchOwnerId = getArguments().getInt("PARAM_BATCH_OWNER_ID", -1);
        isOnlineBatch = getArguments().getBoolean("PARAM_IS_ONLINE_BATCH", false);
        coownerSettings = getArguments().getParcelable("param_coowner_settings");
        studentsType = getArguments().getString("PARAM_STUDENTS_TYPE", Analytics.StudentStatus.CURRENT.getValue());
        isBatchJoinRequest = getArguments().getBoolean("PARAM_IS_BATCH_JOIN_REQUEST", false);
        courseId = getArguments().getInt("PARAM_COURSE_ID");
        isOnlineCourse = getArguments().getBoolean("PARAM_IS_ONLINE_COURSE", false);

        // These texts are defaults only; showStudents overwrites them once a load comes back
        // empty.
        if (isOnlineBatch || isOnlineCourse) {
            tv_empty_msg.setText(getString(R.string.no_students_in_course));
            tv_empty_sub_msg.setText(getString(R.string.no_purchase_done_yet));
        }

        // On the inactive or request page the sub-message is hidden; its text is still set so it
        // is in place if showStudents reveals it.
        if (getIsActive() == 0) {
            if (isBatchJoinRequest) {
                tv_empty_msg.setText(getString(R.string.no_student_has_sent_join_request));
            }else{
                tv_empty_msg.setText(getString(R.string.no_inactive_students_in_batch));
            }
            tv_empty_sub_msg.setVisibility(View.GONE);
            tv_empty_sub_msg.setText(getString(R.string.no_purchase_done_yet));
        }

        rv_students.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupRecyclerView();

        swipe_refresh_layout.setOnRefreshListener(() -> {
            // The refresh spinner is cleared at once, and the reload restarts from the first page.
            swipe_refresh_layout.setRefreshing(false);
            loadStudents(true, studentsType);
        });

        rv_students.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with 20 items and last visible position 19, 20 equals 20, so the next
                // page is requested, but only when the presenter is not loading and reports more
                // pages. This check runs on every scroll callback.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = (mLayoutManager.findLastVisibleItemPosition() + 1);
                int totalItemCount = mLayoutManager.getItemCount();
                if (visibleItemCount == totalItemCount) {
                    if (!presenter.isLoading() && presenter.hasMore()) {
                        loadStudents(false, studentsType);
                    }
                }
            }
        });
        Timer timer = new Timer();
        Analytics.logEvent(getContext(), "Student tab click tutor");

        // The first fetch happens here only if the caller asked for it and nothing has loaded yet;
        // otherwise it waits for loadData.
        boolean shouldPerformApi = getArguments().getBoolean("PARAM_PERFORM_API", false);
        if (shouldPerformApi && !isDataLoaded())
            reloadStudents();
    }

    @Override
    public void onContactsAdded(boolean emptyBatch, boolean isFilterApplied) {
        // A true emptyBatch is tracked as an accepted request and a false one as a denied request.
        if (emptyBatch) {
            Analytics.trackEvent("Student request accept");
            Analytics.logEvent(getContext(), "Student request accept");
        }else {
            Analytics.trackEvent("Student request denied");
            Analytics.logEvent(getContext(), "Student request denied");
        }

        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", "Add students contact done");
            props.put("batchId", batchId);
            props.put("batchCode", batchCode);
            EventTracker.INSTANCE.trackEvent(props, requireContext());

            // When a filter is applied or the list is empty, sharing is turned off, the share
            // button is hidden and the current count is reported; failures inside this block are
            // logged rather than thrown.
            if(isFilterApplied || studentsAdapter.getItemCount() == 0) {
                listener.setShareEnabled(false);
                fabWPShare.setVisibility(View.GONE);
                listener.updateStudentCount(studentsAdapter.getItemCount());
            }

        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public void onOptionsClicked(StudentBaseModel student) {
        if (listener.isFragmentActive()) {
            BottomSheetDialog optionsDialog = new BottomSheetDialog(requireContext());
            View sheet = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);

            TextView tvOption1 = sheet.findViewById(R.id.tv_option_1);
            TextView tvOption2 = sheet.findViewById(R.id.tv_option_2);
            TextView tvCancel = sheet.findViewById(R.id.tv_cancel);
            LinearLayout llHeader = sheet.findViewById(R.id.ll_header);

            tvOption1.setText(getString(R.string.remove_from_batch));
            // The label and icon of the second option follow the student's current status, where 1
            // means active.
            if(student.getIsStudentActive() == 1) {
                tvOption2.setText(getString(R.string.make_inactive_in_batch));
                tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unpublish_course, 0, 0, 0);
            } else {
                tvOption2.setText(getString(R.string.make_active_in_batch));
                tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_make_active, 0, 0, 0);
            }
            tvOption1.setVisibility(View.VISIBLE);
            tvOption2.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);

            tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);

            /**
             * option 1 removes the student from the batch
            */
            tvOption1.setOnClickListener(v -> {
                // The options sheet is handed to RemoveStudentListener rather than dismissed here,
                // so it stays open behind the confirmation dialog.
                MessageDialog dialog = new MessageDialog(requireContext(), 3,
                        R.drawable.ic_delete_dialog, getString(R.string.remove_confirmation), getString(R.string.remove_this_student),
                        getString(R.string.yes_remove), new RemoveStudentListener(StudentsFragment.this, optionsDialog, student),
                        true, getString(R.string.cancel), true);
                dialog.show();
            });

            /**
             * option 2 toggles the student between active and inactive
             */
            tvOption2.setOnClickListener(v -> {
                // The icon, title and message each flip on whether the student is active now.
                // Unlike removal, the options sheet is dismissed as soon as this dialog is shown.
                Dialog dialog = new MessageDialog(requireContext(), 1,
                        student.getIsStudentActive() == Analytics.YesNo.YES.getValue() ?  R.drawable.ic_unpublish_course : R.drawable.ic_publish_course,
                        getString(student.getIsStudentActive() == Analytics.YesNo.YES.getValue() ? R.string.make_inactive : R.string.make_active),
                        student.getIsStudentActive() == Analytics.YesNo.YES.getValue() ? (getString(R.string.are_you_sure_you_want_to_make) + " " + student.getName() + " " + getString(R.string.inactive_in_batch))
                                : (getString(R.string.are_you_sure_you_want_to_make) + " " + student.getName() + " " + getString(R.string.active_in_batch)),
                getString(R.string.okay), new StatusChangeListener(StudentsFragment.this, student),
                        false, "", true);
                dialog.show();

                optionsDialog.dismiss();
            });

            tvCancel.setOnClickListener(v -> optionsDialog.dismiss());
            optionsDialog.setContentView(sheet);
            optionsDialog.show();
        }
    }

    public void loadStudents(boolean isFirstTime, String isStudentActive) {
        // A first-time load clears the rows and the pagination and marks the presenter as loading
        // before fetching. Otherwise the next page is fetched and appended. The second argument
        // carries the students type string.
        if (isFirstTime) {
            studentsAdapter.clearStudents();
            presenter.resetPagination();
            presenter.setLoading(true);
        }

        if (isOnlineCourse) {
            presenter.fetchCourseStudents(courseId, isStudentActive);
        } else {
            presenter.fetchBatchStudents(batchCode, isStudentActive);
        }
    }

    public void setBatchCodeAndOwner(String batchCode, int batchOwnerId) {
        this.batchCode = batchCode;
        this.batchOwnerId = batchOwnerId;
    }

    @Override
    public void onStudentsLoaded(StudentListModel.StudentList response) {
        showStudents(response);

        // Requires the parent to be a BatchStudentFragment; a missing parent or another parent
        // type throws, and the exception is caught and only logged.
        try {
            ((BatchStudentFragment) getParentFragment()).updateTabTitles(response.getActiveStudentsCount(), response.getInactiveStudentsCount());
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Rows are appended, so the count checks below see the running total of all pages loaded, not
     * just this response.
     */
    public final void showStudents(StudentListModel.StudentList response) {
        studentsAdapter.setStudentActionListener(this);
        studentsAdapter.addStudents(response.getStudents());
        if (studentsAdapter.getItemCount() > 0) {
            // Only lists other than the CURRENT type turn on the share button and report a count
            // to the host.
            if (!studentsType.equals(Analytics.StudentStatus.CURRENT.getValue())) {
                fabWPShare.setVisibility(View.VISIBLE);
                listener.setShareEnabled(true);
                listener.updateStudentCount(studentsAdapter.getItemCount());
            }
            ll_no_students.setVisibility(View.GONE);
            if (!isOnlineBatch && !isOnlineCourse) {
            }
        } else {
            ll_no_students.setVisibility(View.VISIBLE);

            // A null search query means no search is active, so the page-specific empty messages
            // apply; any non-null query shows "no results" instead.
            if (presenter.getSearchQuery() == null) {
                tv_empty_sub_msg.setVisibility(View.VISIBLE);
                if (getIsActive() == 0) {
                    if (isBatchJoinRequest) {
                        tv_empty_msg.setText(getString(R.string.no_new_requests));
                        tv_empty_sub_msg.setVisibility(View.VISIBLE);
                        // The escaped angle brackets show as literal brackets around the bold
                        // batch code once Html.fromHtml renders the text.
                        String unformattedMessage = getString(R.string.share_batch_code) + " &lt;<b>" + batchCode + "</b>&gt; " + getString(R.string.with_your_students_to_join_the_batch);
                        tv_empty_sub_msg.setText(Html.fromHtml(unformattedMessage));
                        tvShareWp.setText(DateUtils2.toTitleCase(getString(R.string.share_batch_code)));
                        shareWhatsappFL.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty_msg.setText(getString(R.string.no_active_students));
                        tv_empty_sub_msg.setVisibility(View.GONE);
                    }
                } else {
                    tv_empty_sub_msg.setVisibility(View.VISIBLE);
                    if (isOnlineCourse || isOnlineBatch)
                        tv_empty_msg.setText(getString(R.string.no_students_in_course));
                    else tv_empty_msg.setText(getString(R.string.add_your_students));
                }
            } else {
                tv_empty_msg.setText(getString(R.string.no_results_found));
                tv_empty_sub_msg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStudentClicked(StudentBaseModel student) {
        // Row taps are ignored on course lists, while image taps still open the profile.
        if (listener.isFragmentActive() && !isOnlineCourse) {
            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            intent.putExtra("EXTRA_USER_ID", String.valueOf(student.getId()));
            intent.putExtra("EXTRA_OPENED_BATCH_CODE", batchCode);
            startActivityForResult(intent, 123);
        }
    }

    /**
     * Callbacks the host activity must provide, which onAttach checks before the fragment is used.
     */
    public interface StudentsFragmentListener {
        void updateStudentCount(int count);
        boolean isFragmentActive();
        void setShareEnabled(boolean enabledShare);
        void onStudentsEmpty();
    }
}
