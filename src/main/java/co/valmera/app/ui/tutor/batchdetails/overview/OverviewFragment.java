/*
 * Shows one batch's overview screen (name, subjects, course, code, timings, attendance, students,
 * faculties, announcements, live-class cards and scoreboard) for either a tutor or a student. One
 * of two newInstance factories packs the batch, the user type and either co-owner settings or
 * timings into the arguments, and setUp unpacks them, renders the parceled batch at once and
 * subscribes to the app event bus. The presenter then fetches fresh data and calls back
 * onBatchLoaded or onBatchRefreshed, which rebind the sections. Taps are routed to the host
 * Listener, which onAttach insists on. Permissions combine presenter.isBatchOwner with the flags
 * in coownerSettings.
 */
package co.valmera.app.ui.tutor.batchdetails.overview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.days.Day;
import co.valmera.app.data.model.liveClasses.LiveSession;
import co.valmera.app.data.model.notices.history.NoticeHistory;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.data.model.peerchallenge.ScoreBoardCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity;
import co.valmera.app.ui.custom.CommonTextWithIconButton;
import co.valmera.app.ui.live.GoLiveActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import app.analytics.EventLogger;
import app.analytics.EventTracker;
import co.valmera.app.data.analytics.uxcam.UxCamTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.common.views.decoration.SpacingItemDecoration;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.tutor.batch.overview.CancelLiveSessionListener;
import co.valmera.app.ui.tutor.batch.overview.OverviewPresenter;
import co.valmera.app.ui.tutor.batch.overview.OverviewView;
import co.valmera.app.ui.tutor.batch.overview.TimingsAdapter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.ShareHelper;
import co.valmera.app.utils.events.BatchCodeEvent;
import co.valmera.app.utils.events.BatchUpdatedEvent;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;

public class OverviewFragment extends BaseFragment implements OverviewView {
  public static final String TAG = OverviewFragment.class.getSimpleName();

  @BindView(R.id.b_done)
  public Button b_done;

  @BindView(R.id.ctwib_add_batch_timings)
  public CommonTextWithIconButton ctwib_add_batch_timings;

  @BindView(R.id.ctwib_edit_batch_details)
  public CommonTextWithIconButton ctwib_edit_batch_details;

  @BindView(R.id.iv_bottom_points)
  public ImageView ivBottomPoints;

  @BindView(R.id.iv_next)
  public ImageView ivNext;

  @BindView(R.id.iv_points)
  public ImageView ivPoints;

  @BindView(R.id.iv_rank)
  public ImageView ivRank;

  @BindView(R.id.iv_faculty_1)
  public CircularImageView iv_faculty_1;

  @BindView(R.id.iv_faculty_2)
  public CircularImageView iv_faculty_2;

  @BindView(R.id.iv_faculty_3)
  public CircularImageView iv_faculty_3;

  @BindView(R.id.iv_share_whatsapp)
  public ImageView iv_share_whatsapp;

  @BindView(R.id.iv_student_1)
  public CircularImageView iv_student_1;

  @BindView(R.id.iv_student_2)
  public CircularImageView iv_student_2;

  @BindView(R.id.iv_student_3)
  public CircularImageView iv_student_3;

  /**
   * Injected in bindViews, so it is null until onCreateView has run; nearly every method reads it
   * to decide tutor, student or owner behaviour and to fetch data.
   */
  @Inject
  public OverviewPresenter<OverviewView> presenter;

  @BindView(R.id.layout_faculties)
  public View layout_faculties;

  @BindView(R.id.layout_recent_announcement)
  public LinearLayout layout_recent_announcement;

  @BindView(R.id.layout_students)
  public View layout_students;

  @BindView(R.id.ll_join_requests)
  public View llJoinRequests;

  @BindView(R.id.ll_announcements)
  public LinearLayout ll_announcements;

  @BindView(R.id.ll_announcements_body)
  public LinearLayout ll_announcements_body;

  @BindView(R.id.ll_attachment_status)
  public LinearLayout ll_attachment_status;

  @BindView(R.id.ll_attendance)
  public LinearLayout ll_attendance;

  @BindView(R.id.ll_batch_no_timings)
  public LinearLayout ll_batch_no_timings;

  @BindView(R.id.ll_batch_timings)
  public LinearLayout ll_batch_timings;

  @BindView(R.id.ll_btn_done)
  public LinearLayout ll_btn_done;

  @BindView(R.id.ll_challenges)
  public LinearLayout ll_challenges;

  @BindView(R.id.ll_course)
  public LinearLayout ll_course;

  @BindView(R.id.ll_faculties)
  public LinearLayout ll_faculties;

  @BindView(R.id.ll_live_stream)
  public LinearLayout ll_live_stream;

  @BindView(R.id.ll_students)
  public LinearLayout ll_students;

  @BindView(R.id.ll_subjects)
  public LinearLayout ll_subjects;

  @BindView(R.id.ll_zoom_live)
  public LinearLayout ll_zoom_live;

  @Inject
  public UxCamTracker uxCamTracker;

  /**
   * Filled from the arguments in setUp and replaced by onBatchLoaded; click handlers read it at
   * tap time, so they always see the most recently loaded batch.
   */
  public BatchList batchList;

  /**
   * Read from the arguments only when the user type is TUTOR, and replaceable through
   * setCoownerSettings; while it is null, canManageStudents, canUpdateAttendance and the edit
   * checks allow only the batch owner.
   */
  public BatchCoownerSettings coownerSettings;

  /**
   * Only the student factory supplies these; bindBatchDetails passes them to bindTimings for
   * STUDENT users.
   */
  public ArrayList<Timing> timings;

  /**
   * Set in onAttach from the host context and cleared in onDestroy; most click handlers first ask
   * it whether the fragment is active or the batch archived.
   */
  public Listener listener;

  @BindView(R.id.rlBackgroundImage)
  public RelativeLayout rlBackgroundImage;

  @BindView(R.id.rlWinPoints)
  public RelativeLayout rlWinPoints;

  @BindView(R.id.rv_batches)
  public RecyclerView rv_batches;

  /**
   * Newest notice, kept by bindAnnouncements so a tap on the recent-announcement row can open its
   * preview; stays null until a non-empty list has been bound.
   */
  public NoticeHistoryItem announcement;

  @BindView(R.id.swipe_refresh_layout)
  public SwipeRefreshLayout swipe_refresh_layout;

  /**
   * Read from the arguments in setUp; TUTOR picks fetchBatchDetails, any other value
   * fetchStudentBatchDetails.
   */
  public Analytics.UserType2 userType;

  @BindView(R.id.tvPointsMessage)
  public TextView textPoints;

  @BindView(R.id.tvRankMessage)
  public TextView textRank;

  @BindView(R.id.tvPoints)
  public TextView tvPoints;

  @BindView(R.id.tvRank)
  public TextView tvRank;

  @BindView(R.id.tv_scoreboard)
  public TextView tvScoreboard;

  @BindView(R.id.tvWinPoints)
  public TextView tvWinPoints;

  @BindView(R.id.tv_add_faculty)
  public CommonTextWithIconButton tv_add_faculty;

  @BindView(R.id.tv_add_student)
  public CommonTextWithIconButton tv_add_student;

  @BindView(R.id.tv_announcement_details)
  public TextView tv_announcement_details;

  @BindView(R.id.tv_announcement_empty)
  public TextView tv_announcement_empty;

  @BindView(R.id.tv_announcement_text)
  public TextView tv_announcement_text;

  @BindView(R.id.tv_archive_status)
  public TextView tv_archive_status;

  @BindView(R.id.tv_attendance)
  public TextView tv_attendance;

  @BindView(R.id.tv_batch_code)
  public TextView tv_batch_code;

  @BindView(R.id.tv_batch_name)
  public TextView tv_batch_name;

  @BindView(R.id.tv_challenges)
  public TextView tv_challenges;

  @BindView(R.id.tv_class)
  public TextView tv_class;

  @BindView(R.id.tv_faculties)
  public TextView tv_faculties;

  @BindView(R.id.tv_faculties_header)
  public TextView tv_faculties_header;

  @BindView(R.id.tv_join_requests)
  public TextView tv_join_requests;

  @BindView(R.id.tv_mark_review_attendance)
  public TextView tv_mark_review_attendance;

  @BindView(R.id.tv_recent_announcement)
  public TextView tv_recent_announcements;

  @BindView(R.id.tv_students)
  public TextView tv_students;

  @BindView(R.id.tv_subject)
  public TextView tv_subject;

  @BindView(R.id.tv_timings)
  public TextView tv_timings;

  @BindView(R.id.tv_total_students)
  public TextView tv_total_students;

  @BindView(R.id.tv_view_all)
  public TextView tv_view_all;

  @BindView(R.id.tv_view_all_batch)
  public TextView tv_view_all_batch;

  /**
   * Subscription made by subscribeToEvents at the end of setUp and disposed in onDestroy.
   */
  public Disposable disposable;

  /**
   * Copied from the loaded batch in onBatchLoaded; zero makes the attendance button add students
   * instead, and blocks non-student users from going live.
   */
  public int studentCount = 0;

  /**
   * Set just before leaving for a live-class screen; onResume consumes it once to reload the batch
   * when the user comes back.
   */
  public boolean shouldRefreshOnResume = false;

  /**
   * Static accessor used by the anonymous listener classes below to reach the batch through the
   * outer instance.
   */
  public static BatchList getBatchList(OverviewFragment fragment) {
    return fragment.batchList;
  }

  public static Listener getListener(OverviewFragment fragment) {
    return fragment.listener;
  }

  /**
   * Logs the archive change as a tracking event; a state of 1 counts as archived and every other
   * value as unarchived.
   */
  @Override
  public void onArchiveToggled(int archiveState) {
    if (archiveState == 1) {
      logBatchAction("Batch archived", this.batchList, false);
    } else {
      logBatchAction("Batch unarchived", this.batchList, false);
    }
  }

  /**
   * Turns the spinner on first and only then checks isLoading. With the layout present, the
   * spinner is now refreshing, so isLoading returns false and the fetch for the current user type
   * runs. Used by onResume and by the event-bus handler.
   */
  @Override
  public void refreshBatchDetails() {
    this.swipe_refresh_layout.setRefreshing(true);
    if (!isLoading()) {
      if (this.userType == Analytics.UserType2.TUTOR) {
        this.presenter.fetchBatchDetails(this.batchList.getBatchCode());
      } else {
        this.presenter.fetchStudentBatchDetails(this.batchList.getBatchCode());
      }
    }
  }

  /**
   * Pairs with onLoadingStarted: both the base loading state and the pull-to-refresh spinner are
   * switched together, so neither stays showing after a fetch ends.
   */
  @Override
  public void onRefreshFinished() {
    hideLoading();
    this.swipe_refresh_layout.setRefreshing(false);
  }

  @Override
  public void onLoadingStarted() {
    showLoading();
    this.swipe_refresh_layout.setRefreshing(true);
  }

  @Override
  public void onAddMaterialLink() {
    AnalyticsManager.getInstance().with(getBaseActivity());
    Analytics.logEvent("Tutor Material Link Add");
  }

  @Override
  public BaseActivity getBaseActivity() {
    return super.getBaseActivity();
  }

  /**
   * Owner-only action. When the fragment is active and the batch is not archived, it logs the
   * click and offers a bottom sheet with a manual option and a contacts option; a failure in
   * logging is caught so the sheet still opens. Non-owners get a toast.
   */
  @OnClick(R.id.tv_add_faculty)
  public void addFaculty() {
    if (this.listener.isFragmentActive() && !this.listener.isBatchArchived()) {
      if (this.presenter.isBatchOwner(this.batchList.getOwnerId())) {
        try {
          HashMap<String, Object> map = new HashMap<>();
          map.put("batchId", this.batchList.getBatchId());
          map.put("batchCode", this.batchList.getBatchCode());
          EventLogger.INSTANCE.logAddFaculty(getContext(), map);
        } catch (Exception exception) {
          ErrorLogger.log(exception);
        }
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);
        TextView headerView = (TextView) view.findViewById(R.id.tv_option_header);
        TextView manualOption = (TextView) view.findViewById(R.id.tv_option_1);
        TextView contactsOption = (TextView) view.findViewById(R.id.tv_option_2);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        headerView.setText("Add New Faculty");
        manualOption.setText("Add Manually");
        contactsOption.setText("Add from contacts");
        // 0 is View.VISIBLE; the options are made visible because the shared two-option layout is
        // used by other screens too.
        manualOption.setVisibility(0);
        contactsOption.setVisibility(0);
        headerView.setVisibility(0);
        manualOption.setOnClickListener(v -> {
          dialog.dismiss();
          openAddFaculty(true);
        });
        contactsOption.setOnClickListener(v -> {
          dialog.dismiss();
          openAddFaculty(false);
        });
        cancelView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
      } else {
        showToast("This activity can be performed by the owner of the batch only");
      }
    }
  }

  public void setBatchList(BatchList batchList) {
    this.batchList = batchList;
  }

  /**
   * Order matters: views are bound first, then injection fills presenter, and only then can
   * presenter.setView run; calling setView before inject would dereference a null presenter.
   */
  public final void bindViews(View view) {
    setUnbinder(ButterKnife.bind(this, view));
    getActivityComponent().inject(this);
    this.presenter.setView(this);
    getBaseActivity().setParentView((ViewGroup) view);
  }

  /**
   * True only when the swipe layout exists and is not refreshing; a missing layout counts as not
   * loading.
   */
  @Override
  public boolean isLoading() {
    SwipeRefreshLayout swipeRefreshLayout = this.swipe_refresh_layout;
    return swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing();
  }

  /**
   * Tutors never see this section. For other users the first element of the list is taken as the
   * most recent notice: its description is cut to two lines, its details text comes from the
   * presenter, and the attachment marker shows only when it has attachments. A null or empty list
   * shows the empty-state text instead.
   */
  public final void bindAnnouncements(ArrayList<NoticeHistory> list) {
    if (this.presenter.isTutor()) {
      this.ll_announcements.setVisibility(8);
    } else {
      this.ll_announcements.setVisibility(0);
      if (list != null && list.size() > 0) {
        this.announcement = new NoticeHistoryItem(list.get(0));
        this.tv_announcement_text.setMaxLines(2);
        this.tv_announcement_text.setText(this.announcement.getDescription());
        this.tv_announcement_details.setText(this.presenter.getAnnouncementDetails(this.announcement));
        if (this.announcement.getAttachments().size() > 0) {
          this.ll_attachment_status.setVisibility(0);
        } else {
          this.ll_attachment_status.setVisibility(8);
        }
        this.ll_announcements_body.setVisibility(0);
        this.tv_announcement_empty.setVisibility(8);
      } else {
        this.ll_announcements_body.setVisibility(8);
        this.tv_announcement_empty.setVisibility(0);
      }
    }
  }

  /**
   * Starts the fetch for the current user type and marks the data as loaded straight away, without
   * waiting for the response.
   */
  @Override
  public void loadData() {
    if (this.userType == Analytics.UserType2.TUTOR) {
      this.presenter.fetchBatchDetails(this.batchList.getBatchCode());
    } else {
      this.presenter.fetchStudentBatchDetails(this.batchList.getBatchCode());
    }
    setDataLoaded(true);
  }

  /**
   * 435 is the request code used by openCownerDetails and openAddFacultyFromContacts, and -1 is
   * Activity.RESULT_OK; after a faculty is added or edited, the tutor batch details are fetched
   * again. Any other result is ignored.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == 435 && resultCode == -1) {
      this.presenter.fetchBatchDetails(this.batchList.getBatchCode());
    }
  }

  /**
   * Logs the click with the batch and an "OVERVIEW" source, then opens the add-students flow only
   * for the owner or a co-owner allowed to manage students. Nothing happens while the batch is
   * archived or the fragment is inactive.
   */
  @OnClick(R.id.tv_add_student)
  public void onAddStudentsClicked() {
    if (this.listener.isFragmentActive() && !this.listener.isBatchArchived()) {
      try {
        HashMap<String, Object> map = new HashMap<>();
        map.put("batchId", this.batchList.getBatchId());
        map.put("batchCode", this.batchList.getBatchCode());
        map.put("batchName", this.batchList.getName());
        map.put("from", "OVERVIEW");
        EventLogger.INSTANCE.logAddStudentClick(requireContext(), map);
      } catch (Exception exception) {
        ErrorLogger.log(exception);
      }
      if (canManageStudents()) {
        this.listener.openAddStudents();
      } else {
        showToastRes(R.string.faculty_access_error);
      }
    }
  }

  /**
   * The host activity must implement Listener; any other host fails immediately with a
   * RuntimeException instead of failing later on the first tap.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!(context instanceof Listener)) {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
    this.listener = (Listener) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
    View view = inflater.inflate(R.layout.fragment_overview, group, false);
    bindViews(view);
    return view;
  }

  /**
   * Detaches the presenter, disposes the event-bus subscription and drops the host reference so
   * callbacks arriving after destruction cannot reach the activity.
   */
  @Override
  public void onDestroy() {
    BasePresenter basePresenter = this.presenter;
    if (basePresenter != null) {
      basePresenter.detachView();
    }
    if (!this.disposable.isDisposed()) {
      this.disposable.dispose();
    }
    this.listener = null;
    super.onDestroy();
  }

  /**
   * Archived batches only get a toast. A non-owner may continue only when coownerSettings exists
   * and grants edit permission; otherwise the method returns early with an access error. The
   * finally block opens the batch update screen even if building or sending the log event throws.
   */
  @OnClick(R.id.ctwib_edit_batch_details)
  public void onEditBatchDetailsClicked() {
    if (!this.listener.isBatchArchived()) {
      if (!this.presenter.isBatchOwner(this.batchList.getOwnerId())) {
        BatchCoownerSettings settings = this.coownerSettings;
        if (settings == null || settings.getBatchEditPermission() != Analytics.YesNo.YES.getValue()) {
          showToastRes(R.string.faculty_access_error);
          return;
        }
      }
      try {
        HashMap<String, Object> map = new HashMap<>();
        map.put("batchId", this.batchList.getBatchId());
        map.put("batchCode", this.batchList.getBatchCode());
        EventLogger.INSTANCE.logEditBatchClick(getContext(), map);
      } catch (Exception exception) {
        ErrorLogger.log(exception);
      } finally {
        this.listener.openBatchUpdate(12311, false);
      }
    } else {
      showToastRes(R.string.archive_batch);
    }
  }

  /**
   * Logs the click, then routes by role. Tutors go to the timings screen only when the batch has
   * subjects; without subjects, an owner or an edit-permitted co-owner is shown a dialog leading
   * to the batch details screen, and everyone else gets an access error. Non-tutors go straight to
   * timings. If getSubjects() is null, toString() throws inside the try, which is caught and
   * logged.
   */
  @OnClick(R.id.ctwib_add_batch_timings)
  public void onEditBatchTimingsClicked() {
    if (!this.listener.isBatchArchived()) {
      try {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ACTION", "Batch edit timing icon click");
        map.put("batchId", this.batchList.getBatchId());
        map.put("batchCode", this.batchList.getBatchCode());
        map.put("batchName", this.batchList.getName());
        map.put("batchCategory", this.batchList.getSubjects().toString());
        map.put("batchCourse", this.batchList.getCourseName());
        EventTracker.INSTANCE.track(map, requireContext());
      } catch (Exception exception) {
        ErrorLogger.log(exception);
      }
      if (this.presenter.isTutor()) {
        if (this.batchList.getSubjects() != null && this.batchList.getSubjects().size() > 0) {
          this.listener.openTimings();
        } else {
          if (!this.presenter.isBatchOwner(this.batchList.getOwnerId())) {
            BatchCoownerSettings settings = this.coownerSettings;
            if (settings == null || settings.getBatchEditPermission() != Analytics.YesNo.YES.getValue()) {
              showToastRes(R.string.faculty_access_error);
              return;
            }
          }
          // The dialog's positive button opens the batch update screen with its own action code,
          // distinct from the 12311 used by the edit button.
          new MessageDialog(requireContext(), 4, R.drawable.ic_delete_dialog, "Missing Information",
              "We require few details regarding what subjects you teach to help you create classes.",
              "ADD BATCH DETAILS", new MessageDialog.ConfirmListener() {
                @Override
                public void positiveBtnClick(int which) {
                  OverviewFragment.getListener(OverviewFragment.this).openBatchUpdate(1231190, false);
                }

                @Override
                public void negativeBtnClick(int which) {}
              }, true, "CANCEL", true).show();
        }
      } else {
        this.listener.openTimings();
      }
    } else {
      showToastRes(R.string.archive_batch);
    }
  }

  /**
   * Shared by the done button and the mark/review text. For an unarchived batch in an active
   * fragment: with students, it opens attendance if the user may update it; with none, it opens
   * add-students if the user may manage students; otherwise it shows an access error. For an
   * archived batch, the owner is asked to confirm unarchiving and everyone else is told to ask the
   * owner.
   */
  @OnClick({R.id.b_done, R.id.tv_mark_review_attendance})
  public void onOpenAttendanceClicked() {
    if (!this.listener.isBatchArchived()) {
      if (this.listener.isFragmentActive()) {
        try {
          HashMap<String, Object> map = new HashMap<>();
          map.put("batchId", this.batchList.getBatchId());
          map.put("batchCode", this.batchList.getBatchCode());
          map.put("batchName", this.batchList.getName());
          EventLogger.INSTANCE.logAttendanceClick(requireContext(), map);
        } catch (Exception exception) {
          ErrorLogger.log(exception);
        }
        if (this.studentCount > 0) {
          if (canUpdateAttendance()) {
            this.listener.openAttendanceTab();
          } else {
            showToastRes(R.string.faculty_access_error);
          }
        } else if (canManageStudents()) {
          this.listener.openAddStudents();
        } else {
          showToastRes(R.string.faculty_access_error);
        }
      }
    } else if (this.presenter.isBatchOwner(this.batchList.getOwnerId())) {
      new MessageDialog(requireContext(), 4, R.drawable.ic_unarchive_dialog, "Unarchive Confirmation",
          "You are about to unarchive this batch. It will be accessible through batch list for all users. Are you sure you want to proceed?",
          "YES, UNARCHIVE", new MessageDialog.ConfirmListener() {
            @Override
            public void positiveBtnClick(int which) {
              OverviewFragment fragment = OverviewFragment.this;
              OverviewFragment.logBatchActionFrom(fragment, "Unarchive batch click", OverviewFragment.getBatchList(fragment), false);
              OverviewFragment outer = OverviewFragment.this;
              // Sends the unarchive request through the presenter with the batch code and two
              // YesNo values; the screen reflects the result once the presenter calls back.
              outer.presenter.updateBatchArchive(OverviewFragment.getBatchList(outer).getBatchCode(),
                  Analytics.YesNo.NO.getValue(), Analytics.YesNo.YES.getValue());
            }

            @Override
            public void negativeBtnClick(int which) {}
          }, true, "CANCEL", true).show();
    } else {
      showToast("Ask batch owner to Unarchive Batch !!");
    }
  }

  /**
   * Reloads once after returning from a live-class screen, then clears the flag so later resumes
   * do not refetch.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (this.shouldRefreshOnResume) {
      refreshBatchDetails();
      this.shouldRefreshOnResume = false;
    }
  }

  /**
   * Tutors need an active fragment before the announcements tab opens; every other user opens it
   * unconditionally.
   */
  @OnClick(R.id.tv_recent_announcement)
  public void onViewAllAnnouncementsClicked() {
    if (this.presenter.isTutor()) {
      if (this.listener.isFragmentActive()) {
        this.listener.openAnnouncementTab();
      }
    } else {
      this.listener.openAnnouncementTab();
    }
  }

  @OnClick({R.id.tv_view_all, R.id.tv_view_all_batch})
  public void onViewAllTimingClick() {
    this.listener.openTimings();
  }

  /**
   * Opens the preview of the stored newest announcement only when storage write permission is held
   * and an announcement exists. Without the permission, the presenter filters the permission list
   * and a request with code 1 is made instead; the preview is not opened in that pass.
   */
  @OnClick(R.id.layout_recent_announcement)
  public void onViewAnnouncementClicked() {
    if (this.listener.isFragmentActive()) {
      if (getBaseActivity().hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
        NoticeHistoryItem item = this.announcement;
        if (item != null) {
          this.listener.openAnnouncementPreview(item);
        }
      } else {
        requestPermissions(this.presenter.filterPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }), 1);
      }
    }
  }

  /**
   * Logs the share click, then shares the batch's share message through WhatsApp; an empty or null
   * message skips sharing after the event is logged.
   */
  @OnClick(R.id.iv_share_whatsapp)
  public void onWhatsAppShare() {
    try {
      HashMap<String, Object> map = new HashMap<>();
      EventTracker eventTracker = EventTracker.INSTANCE;
      map.put("ACTION", "Batch share WhatsApp");
      map.put("batchId", this.batchList.getBatchId());
      map.put("batchCode", this.batchList.getBatchCode());
      map.put("batchName", this.batchList.getName());
      map.put("batchCategory", this.batchList.getSubjects().toString());
      map.put("batchCourse", this.batchList.getCourseName());
      EventTracker.INSTANCE.track(map, requireContext());
    } catch (Exception exception) {
      ErrorLogger.log(exception);
    }
    if (!TextUtils.isEmpty(this.batchList.getShareMessage())) {
      ShareHelper.Companion.getInstance().shareViaWhatsApp(this.batchList.getShareMessage(), requireContext());
    }
  }

  /**
   * Owner, or a co-owner whose settings mark attendance as YES; null settings leave only the
   * owner.
   */
  public final boolean canUpdateAttendance() {
    return this.presenter.isBatchOwner(this.batchList.getOwnerId())
        || (this.coownerSettings != null && this.coownerSettings.getAttendancePermission() == Analytics.YesNo.YES.getValue());
  }

  /**
   * Same rule as canUpdateAttendance but for the student-management flag.
   */
  public final boolean canManageStudents() {
    return this.presenter.isBatchOwner(this.batchList.getOwnerId())
        || (this.coownerSettings != null && this.coownerSettings.getStudentManagementPermission() == Analytics.YesNo.YES.getValue());
  }

  /**
   * Used for students: hides the student, attendance, faculty and share parts that only make sense
   * for tutors. 8 is View.GONE.
   */
  public final void hideBatchSections() {
    this.ll_students.setVisibility(8);
    this.ll_btn_done.setVisibility(8);
    this.ll_attendance.setVisibility(8);
    this.ll_faculties.setVisibility(8);
    this.iv_share_whatsapp.setVisibility(8);
  }

  /**
   * Renders the header fields from batchList. Subjects show as text when present; tutors without
   * subjects see a coloured "Add Subjects" prompt, while students without subjects lose the
   * subject row and see the no-timings block. The course works the same way. For STUDENT users it
   * also rebinds the timings from the arguments.
   */
  public void bindBatchDetails() {
    this.ll_subjects.setVisibility(0);
    this.ll_course.setVisibility(0);
    this.tv_batch_name.setText(this.batchList.getName().trim());
    if (this.batchList.getSubjects() != null && this.batchList.getSubjects().size() > 0) {
      // singletonList wraps the subject list as one element, so the join yields that list's
      // toString, e.g. "[Maths, Physics]"; stripping the brackets gives "Maths, Physics".
      this.tv_subject.setText(TextUtils.join(", ", Collections.singletonList(this.batchList.getSubjects())).replace("[", "")
          .replace("]", "").trim());
      this.ll_batch_timings.setVisibility(0);
      this.ll_batch_no_timings.setVisibility(8);
      this.tv_subject.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
    } else if (this.presenter.isTutor()) {
      this.tv_subject.setText("Add Subjects");
      this.tv_subject.setTextColor(ContextCompat.getColor(requireContext(), R.color.progress_front));
      this.ll_batch_timings.setVisibility(0);
      this.ll_batch_no_timings.setVisibility(8);
    } else {
      this.ll_subjects.setVisibility(8);
      this.ll_batch_timings.setVisibility(8);
      this.ll_batch_no_timings.setVisibility(0);
    }
    if (this.batchList.getCourseName() != null && !this.batchList.getCourseName().isEmpty()) {
      this.tv_class.setText(this.batchList.getCourseName());
      this.tv_class.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
    } else if (this.presenter.isTutor()) {
      this.tv_class.setText("Add Course");
      this.tv_class.setTextColor(ContextCompat.getColor(requireContext(), R.color.progress_front));
    } else {
      this.ll_course.setVisibility(8);
    }
    this.tv_batch_code.setText(this.batchList.getBatchCode());
    // Shows the batch creation date converted from the GMT format in resources to dd/MM/yyyy.
    this.tv_timings.setText(DateUtils2.convertDateFormat(this.batchList.getCreatedDate(), getContext().getString(R.string.date_format_Z_gmt), "dd/MM/yyyy"));
    if (this.userType == Analytics.UserType2.STUDENT) {
      bindTimings(this.timings);
    }
    // The prompts are tappable only for tutors and only while the field is still empty; they open
    // the same permission-checked edit flow as the edit button.
    this.tv_class.setOnClickListener(v -> {
      if (this.presenter.isTutor() && TextUtils.isEmpty(this.batchList.getCourseName())) {
        onEditBatchDetailsClicked();
      }
    });
    this.tv_subject.setOnClickListener(v -> {
      if (this.presenter.isTutor() && (this.batchList.getSubjects() == null || this.batchList.getSubjects().size() <= 0)) {
        onEditBatchDetailsClicked();
      }
    });
  }

  /**
   * Launches the contact picker in faculty mode with request code 435, so a successful return
   * triggers a refetch in onActivityResult.
   */
  public final void openAddFacultyFromContacts() {
    startActivityForResult(new Intent(getContext(), AddStudentFromContactsActivity.class)
        .putExtra("PARAM_BATCH_CODE", this.batchList.getBatchCode())
        .putExtra("PARAM_ADD_FACULTY", true)
        .putExtra("PARAM_BATCH_ID", this.batchList.getBatchId()), 435);
  }

  /**
   * Reads the archive state from the host, so onArchiveChanged must have run first. Archived
   * batches dim the four action buttons to half opacity and relabel the done button; otherwise it
   * reads "Mark Attendance" with at least one student and "Add Students" with zero, which depends
   * on studentCount being set beforehand.
   */
  public final void updateArchiveUi() {
    if (this.listener.isBatchArchived()) {
      this.tv_archive_status.setVisibility(0);
      this.b_done.setText("Unarchive Batch");
      this.ctwib_edit_batch_details.setAlpha(0.5F);
      this.ctwib_add_batch_timings.setAlpha(0.5F);
      this.tv_add_faculty.setAlpha(0.5F);
      this.tv_add_student.setAlpha(0.5F);
    } else {
      this.tv_archive_status.setVisibility(8);
      this.ctwib_edit_batch_details.setAlpha(1.0F);
      this.ctwib_add_batch_timings.setAlpha(1.0F);
      this.tv_add_faculty.setAlpha(1.0F);
      this.tv_add_student.setAlpha(1.0F);
      if (this.studentCount > 0) {
        this.b_done.setText("Mark Attendance");
      } else {
        this.b_done.setText("Add Students");
      }
    }
  }

  /**
   * Listens to the application's primary event bus. A BatchCodeEvent first replaces the batch code
   * so the refresh queries the new code; a BatchUpdatedEvent just refreshes. The two checks are
   * independent, so an event matching both types refreshes twice.
   */
  public final void subscribeToEvents() {
    this.disposable = ((ValmeraApplication) requireActivity().getApplicationContext()).getPrimaryEventBus().toObservable().subscribe(event -> {
      if (event instanceof BatchCodeEvent) {
        this.batchList.setBatchCode(((BatchCodeEvent) event).getBatchCode());
        refreshBatchDetails();
      }
      if (event instanceof BatchUpdatedEvent) {
        refreshBatchDetails();
      }
    });
  }

  /**
   * Static bridge so anonymous listener classes can log through the outer fragment's
   * logBatchAction.
   */
  public static void logBatchActionFrom(OverviewFragment fragment, String action, BatchList list, boolean withScreenName) {
    fragment.logBatchAction(action, list, withScreenName);
  }

  /**
   * Tutor entry point: bundles the batch and co-owner settings and fixes the user type to TUTOR,
   * which makes setUp read the settings and fetch with the tutor endpoint.
   */
  public static OverviewFragment newInstance(BatchList list, BatchCoownerSettings settings) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("param_batch_details", list);
    bundle.putParcelable("param_coowner_settings", settings);
    bundle.putSerializable("param_user_type", Analytics.UserType2.TUTOR);
    OverviewFragment fragment = new OverviewFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Shows up to three student avatars from the first entries of the list, with the summary text
   * built from the list and the total count. For a list of two, avatars one and two show and the
   * third is hidden; a null second entry hides both the second and third. A null or empty list
   * hides the whole block.
   */
  public final void bindStudents(ArrayList<StudentBaseModel> list, int count) {
    if (list != null && list.size() > 0) {
      this.layout_students.setVisibility(0);
      this.tv_students.setText(this.presenter.getStudentsText(list, count));
      UserBaseModel firstStudent = list.get(0);
      ImageLoader.loadAvatar(this.iv_student_1, firstStudent.getImageUrl(), firstStudent.getName());
      this.iv_student_1.setVisibility(0);
      if (list.size() >= 2 && list.get(1) != null) {
        UserBaseModel secondStudent = list.get(1);
        ImageLoader.loadAvatar(this.iv_student_2, secondStudent.getImageUrl(), secondStudent.getName());
        this.iv_student_2.setVisibility(0);
        if (list.size() >= 3 && list.get(2) != null) {
          UserBaseModel thirdStudent = list.get(2);
          ImageLoader.loadAvatar(this.iv_student_3, thirdStudent.getImageUrl(), thirdStudent.getName());
          this.iv_student_3.setVisibility(0);
        } else {
          this.iv_student_3.setVisibility(8);
        }
      } else {
        this.iv_student_2.setVisibility(8);
        this.iv_student_3.setVisibility(8);
      }
    } else {
      this.layout_students.setVisibility(8);
    }
  }

  /**
   * Bottom sheet shown when the live card says the batch is not eligible for live classes. When
   * showRechargeButton is 1, the main button opens the recharge screen in live mode and a second
   * button lets the user postpone; otherwise a single OK button just closes the sheet.
   */
  public final void showRechargeDialog(BatchList.LiveCard card) {
    BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
    View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_video_course_buy, null);
    Button button = (Button) view.findViewById(R.id.btn_purchase);
    TextView goBackView = (TextView) view.findViewById(R.id.btn_go_back);
    TextView titleView = (TextView) view.findViewById(R.id.title_tv);
    TextView descriptionView = (TextView) view.findViewById(R.id.description_tv);
    titleView.setText("Live Classes");
    descriptionView.setText(card.getEligibilityText());
    if (card.getShowRechargeButton() == 1) {
      button.setText("Recharge Now");
      goBackView.setText("Do it Later");
      goBackView.setVisibility(0);
      button.setVisibility(0);
    } else {
      button.setText("OK");
      goBackView.setVisibility(8);
      button.setVisibility(0);
    }
    goBackView.setOnClickListener(v -> dialog.dismiss());
    button.setOnClickListener(v -> {
      if (card.getShowRechargeButton() == 1) {
        Intent intent = new Intent(requireContext(), SmsRechargeActivity.class);
        intent.putExtra("live", true);
        startActivity(intent);
      }
      dialog.dismiss();
    });
    dialog.setContentView(view);
    dialog.show();
  }

  /**
   * Same three-avatar layout as bindStudents. Both the summary text and the header count use
   * list.size(), e.g. "Faculties (2)" for two entries. The click handler is set even when the
   * block is hidden and opens batch settings through the host.
   */
  public final void bindFaculties(ArrayList<BatchOwner> list, int count) {
    if (list != null && list.size() > 0) {
      this.layout_faculties.setVisibility(0);
      this.tv_faculties.setText(this.presenter.getFacultiesText(list, list.size()));
      this.tv_faculties_header.setText("Faculties (" + list.size() + ")");
      UserBaseModel firstFaculty = list.get(0);
      ImageLoader.loadAvatar(this.iv_faculty_1, firstFaculty.getImageUrl(), firstFaculty.getName());
      this.iv_faculty_1.setVisibility(0);
      if (list.size() >= 2 && list.get(1) != null) {
        UserBaseModel secondFaculty = list.get(1);
        ImageLoader.loadAvatar(this.iv_faculty_2, secondFaculty.getImageUrl(), secondFaculty.getName());
        this.iv_faculty_2.setVisibility(0);
        if (list.size() >= 3 && list.get(2) != null) {
          UserBaseModel thirdFaculty = list.get(2);
          ImageLoader.loadAvatar(this.iv_faculty_3, thirdFaculty.getImageUrl(), thirdFaculty.getName());
          this.iv_faculty_3.setVisibility(0);
        } else {
          this.iv_faculty_3.setVisibility(8);
        }
      } else {
        this.iv_faculty_2.setVisibility(8);
        this.iv_faculty_3.setVisibility(8);
      }
    } else {
      this.layout_faculties.setVisibility(8);
    }
    this.layout_faculties.setOnClickListener(v -> this.listener.openBatchSettings());
  }

  /**
   * Fills the horizontal timings list with a read-only adapter and tells the host which days are
   * covered. Students see one "view all" link and tutors the other. With no timings, students and
   * parents get the no-timings block while tutors keep the timings section, and the adapter is
   * replaced with an empty list so earlier items disappear.
   */
  public void bindTimings(ArrayList<Timing> list) {
    Boolean editable = false;
    if (list != null && list.size() > 0) {
      this.ll_batch_timings.setVisibility(0);
      this.ll_batch_no_timings.setVisibility(8);
      TimingsAdapter timingsAdapter = new TimingsAdapter(getContext(), list, 0, editable);
      this.rv_batches.setAdapter(timingsAdapter);
      this.listener.onBatchDaysUpdated(this.presenter.getTimingDays(list), false);
      if (!this.presenter.isTutor()) {
        this.tv_view_all_batch.setVisibility(0);
        this.tv_view_all.setVisibility(8);
      } else {
        this.tv_view_all_batch.setVisibility(8);
        this.tv_view_all.setVisibility(0);
      }
    } else {
      this.tv_view_all.setVisibility(8);
      if (this.presenter.isStudent() || this.presenter.isParent()) {
        this.ll_batch_timings.setVisibility(8);
        this.ll_batch_no_timings.setVisibility(0);
      }
      this.tv_view_all_batch.setVisibility(8);
      TimingsAdapter timingsAdapter = new TimingsAdapter(getContext(), new ArrayList<>(), 0, editable);
      this.rv_batches.setAdapter(timingsAdapter);
    }
  }

  /**
   * Student entry point: bundles the batch and its timings with the STUDENT type; no co-owner
   * settings are passed, so setUp reads the timings and hides the tutor-only sections instead.
   */
  public static OverviewFragment newInstance(BatchList list, ArrayList<Timing> timings) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("param_batch_details", list);
    bundle.putParcelableArrayList("param_timings", timings);
    bundle.putSerializable("param_user_type", Analytics.UserType2.STUDENT);
    OverviewFragment fragment = new OverviewFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Runs after the views are bound. It hides the edit controls for students and parents and sets
   * the timings list to horizontal (orientation 0) with spacing. It then reads the arguments,
   * renders the header, wires pull-to-refresh and signals readiness to the host. Finally it
   * renders the parceled batch through onBatchLoaded and subscribes to events. bindBatchDetails
   * needs batchList, so the arguments must be read before it.
   */
  @Override
  public void setUp(View view) {
    if (this.presenter.isStudent() || this.presenter.isParent()) {
      this.ctwib_edit_batch_details.setVisibility(8);
      this.ctwib_add_batch_timings.setVisibility(8);
    }
    this.rv_batches.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
    this.rv_batches.addItemDecoration(new SpacingItemDecoration((int) getContext().getResources()
        .getDimension(R.dimen.ayp_16dp), 0));
    this.batchList = (BatchList) getArguments().getParcelable("param_batch_details");
    if ((this.userType = (Analytics.UserType2) getArguments().getSerializable("param_user_type")) == Analytics.UserType2.TUTOR) {
      this.coownerSettings = (BatchCoownerSettings) getArguments().getParcelable("param_coowner_settings");
    } else {
      this.timings = getArguments().getParcelableArrayList("param_timings");
      hideBatchSections();
    }
    bindBatchDetails();
    this.swipe_refresh_layout.setOnRefreshListener(() -> {
      if (!isLoading()) {
        if (this.userType == Analytics.UserType2.TUTOR) {
          this.presenter.fetchBatchDetails(this.batchList.getBatchCode());
        } else {
          this.presenter.fetchStudentBatchDetails(this.batchList.getBatchCode());
        }
      }
    });
    this.listener.onFragmentReady();
    onBatchLoaded(this.batchList);
    subscribeToEvents();
  }

  /**
   * Options sheet for a live card's overflow icon. Each option is made visible only when its card
   * flag is YES. Edit and start-new open live-class screens and set shouldRefreshOnResume so the
   * card is reloaded on return. Delete asks for confirmation and hands the card to
   * CancelLiveSessionListener.
   */
  public final void showLiveCardOptions(BatchList.LiveCard card) {
    BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
    View view = getActivity().getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
    TextView editOption = (TextView) view.findViewById(R.id.tv_option_1);
    TextView deleteOption = (TextView) view.findViewById(R.id.tv_option_2);
    TextView startNewOption = (TextView) view.findViewById(R.id.tv_option_3);
    TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
    editOption.setText("Edit Live Class");
    deleteOption.setText("Delete Live Class");
    startNewOption.setText("Start New Live Class");
    editOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_pencil_grey, 0, 0, 0);
    deleteOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new2, 0, 0, 0);
    startNewOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_go_live_bottom_sheet, 0, 0, 0);
    if (card.getCanEdit() == Analytics.YesNo.YES.getValue()) {
      editOption.setVisibility(0);
    }
    if (card.getCanDelete() == Analytics.YesNo.YES.getValue()) {
      deleteOption.setVisibility(0);
    }
    if (card.getCanStartnew() == Analytics.YesNo.YES.getValue()) {
      startNewOption.setVisibility(0);
    }
    editOption.setOnClickListener(v -> {
      dialog.dismiss();
      this.shouldRefreshOnResume = true;
      startActivity(AgoraLiveClassesActivity.Launcher.sessionIntent(requireContext(), String.valueOf(card.getLiveSessionId())));
    });
    deleteOption.setOnClickListener(v -> {
      dialog.dismiss();
      new MessageDialog(requireContext(), 3, R.drawable.ic_delete_dialog, "Remove Confirmation",
          "Are you sure you want to cancel this live session?", "YES,REMOVE", new CancelLiveSessionListener(this, card), true,
          "CANCEL", true).show();
    });
    startNewOption.setOnClickListener(v -> {
      dialog.dismiss();
      this.shouldRefreshOnResume = true;
      // The new session is tied to this batch through the BATCH entity type value and the batch
      // id.
      startActivity(AgoraLiveClassesActivity.Launcher.batchIntent(requireContext(), String.valueOf(Analytics.EntityType.BATCH.getValue()),
          String.valueOf(this.batchList.getBatchId())));
    });
    cancelView.setOnClickListener(v -> dialog.dismiss());
    dialog.setContentView(view);
    dialog.show();
  }

  /**
   * Full rebind from a loaded batch. The presenter gets the batch first and the host learns the
   * archive state (1 means archived) before updateArchiveUi reads it. studentCount is set just
   * before updateArchiveUi, which uses it for the button label. For students, bindBatchDetails
   * runs after bindTimings and rebinds the timings taken from the arguments.
   */
  @Override
  public void onBatchLoaded(BatchList list) {
    this.presenter.setBatch(list);
    setBatchList(list);
    bindTimings(list.getTimings());
    this.listener.onArchiveChanged(Boolean.valueOf(list.getIsArchive().intValue() == 1));
    // With 0 present and 0 absent, the row shows "No attendance marked" and "Mark"; with any count
    // above zero, e.g. 5 present, it shows the presenter's text and "Update".
    if (list.getPresentStudents() <= 0 && list.getAbsentStudents() <= 0) {
      this.tv_attendance.setText("No attendance marked");
      this.tv_mark_review_attendance.setText("Mark");
    } else {
      this.tv_attendance.setText(this.presenter.getAttendanceText(list.getPresentStudents(), list.getAbsentStudents()));
      this.tv_mark_review_attendance.setText("Update");
    }
    if (this.presenter.isAddFacultyHidden()) {
      this.tv_add_faculty.setVisibility(8);
    }
    bindBatchDetails();
    bindLiveCard(list.getLiveCard());
    bindZoomLiveCard(list.getZoomLiveCard());
    bindAnnouncements(list.getAnnouncements());
    bindStudents(list.getStudents(), list.getCurrentStudentsCount().intValue());
    bindFaculties(list.getFaculties(), list.getCurrentFacultiesCount().intValue());
    this.studentCount = list.getCurrentStudentsCount();
    updateArchiveUi();
    this.tv_total_students.setText(String.format(Locale.ENGLISH, "Students (%d)", list.getCurrentStudentsCount()));
    // A count of 3 shows "3 new join requests", and a tap opens the students tab on the requests
    // view; zero or less hides the row.
    if (list.getRequestedStudentsCount().intValue() > 0) {
      this.llJoinRequests.setVisibility(0);
      this.tv_join_requests.setText(String.format(Locale.ENGLISH, "%d new join requests",
          list.getRequestedStudentsCount()));
      this.tv_join_requests.setOnClickListener(v -> this.listener.openStudentsTab(true));
    } else {
      this.llJoinRequests.setVisibility(8);
    }
    this.layout_students.setOnClickListener(v -> this.listener.openStudentsTab(false));
    // Archived batches never show the share icon; otherwise only tutors see it, and only when
    // there is a share message.
    if (this.batchList.getIsArchive().intValue() == Analytics.YesNo.YES.getValue()) {
      this.iv_share_whatsapp.setVisibility(8);
    } else if (this.presenter.isTutor() && !TextUtils.isEmpty(this.batchList.getShareMessage())) {
      this.iv_share_whatsapp.setVisibility(0);
    } else {
      this.iv_share_whatsapp.setVisibility(8);
    }
  }

  /**
   * Shows the challenges section only for a non-null summary; a summary without a card keeps the
   * title but leaves the card views as they were. Rank and points blocks update only when their
   * info objects exist. The CTA and the optional footer each log a click and follow their deeplink
   * when one is set.
   */
  public final void bindScoreboard(ScoreBoardSummary summary) {
    if (summary != null) {
      this.tv_challenges.setVisibility(0);
      this.ll_challenges.setVisibility(0);
      this.tv_challenges.setText(summary.getTitle());
      ScoreBoardCard scoreBoardCard = summary.getScoreboardCard();
      if (scoreBoardCard != null) {
        if (scoreBoardCard.getInfo() != null) {
          ImageLoader.loadImage(this.ivRank, scoreBoardCard.getInfo().getIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_rank));
          this.tvRank.setText(scoreBoardCard.getInfo().getSubHeading());
          this.textRank.setText(scoreBoardCard.getInfo().getHeading());
        }
        if (scoreBoardCard.getInfo2() != null) {
          ImageLoader.loadImage(this.ivPoints, scoreBoardCard.getInfo2().getIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_price_cut));
          this.tvPoints.setText(scoreBoardCard.getInfo2().getSubHeading());
          this.textPoints.setText(scoreBoardCard.getInfo2().getHeading());
        }
        ImageLoader.loadBackground(this.rlBackgroundImage, scoreBoardCard.getBackgroundUrl());
        this.tvScoreboard.setText(scoreBoardCard.getCta().getText());
        ImageLoader.setTextColor(this.tvScoreboard, scoreBoardCard.getCta().getTextColor(), "#009AE0");
        this.tvScoreboard.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            OverviewFragment fragment = OverviewFragment.this;
            OverviewFragment.logBatchActionFrom(fragment, "Scoreboard click", OverviewFragment.getBatchList(fragment), true);
            if (scoreBoardCard.getCta().getDeeplink() != null) {
              DeeplinkModel deeplink = scoreBoardCard.getCta().getDeeplink();
              DeeplinkRouter.DeeplinkNavigator.navigate(OverviewFragment.this.requireContext(), deeplink, null);
            }
          }
        });
        if (scoreBoardCard.getFooter() != null) {
          this.rlWinPoints.setVisibility(0);
          ImageLoader.loadImage(this.ivBottomPoints, scoreBoardCard.getFooter().getLeftIcon(),
              ContextCompat.getDrawable(requireContext(), R.drawable.ic_win_points));
          ImageLoader.loadImage(this.ivNext, scoreBoardCard.getFooter().getRightIcon(),
              ContextCompat.getDrawable(requireContext(), R.drawable.ic_navigate_next_black));
          this.tvWinPoints.setText(scoreBoardCard.getFooter().getText());
          ImageLoader.setTextColor(this.tvWinPoints, scoreBoardCard.getFooter().getTextColor(), "#000000");
          this.rlWinPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              OverviewFragment fragment = OverviewFragment.this;
              OverviewFragment.logBatchActionFrom(fragment, "View all challenges click", OverviewFragment.getBatchList(fragment), true);
              if (scoreBoardCard.getFooter().getDeeplink() != null) {
                DeeplinkRouter.DeeplinkNavigator.navigate(OverviewFragment.this.requireContext(), scoreBoardCard.getFooter().getDeeplink(), null);
              }
            }
          });
        } else {
          this.rlWinPoints.setVisibility(8);
        }
      }
    } else {
      this.tv_challenges.setVisibility(8);
      this.ll_challenges.setVisibility(8);
    }
  }

  /**
   * Binds the live-class card, hiding it when card is null. The no-students dialog is created on
   * each call, before the null check, and is shared by the CTA and card click handlers. Each text
   * and image part shows only when its value is non-empty. The scheduled-session timer, the
   * eligibility check and the recharge fallback apply only to this card, not the Zoom one.
   */
  public final void bindLiveCard(BatchList.LiveCard card) {
    MessageDialog noStudentsDialog = new MessageDialog(requireContext(), 4, R.drawable.ic_delete_dialog,
        "No Students Added", "There are no students in the batch. Please add students to go live",
        "ADD STUDENTS", new MessageDialog.ConfirmListener() {
          @Override
          public void positiveBtnClick(int which) {
            OverviewFragment.getListener(OverviewFragment.this).openAddStudents();
          }

          @Override
          public void negativeBtnClick(int which) {}
        }, true, "CANCEL", true);
    if (card != null) {
      this.ll_live_stream.setVisibility(0);
      ImageView thumbnail = (ImageView) this.ll_live_stream.findViewById(R.id.iv_thumbnail);
      TextView liveText = (TextView) this.ll_live_stream.findViewById(R.id.tv_live_text);
      TextView goLive = (TextView) this.ll_live_stream.findViewById(R.id.tv_go_live);
      TextView bottomText = (TextView) this.ll_live_stream.findViewById(R.id.tv_bottom_text);
      ImageView bottomIcon = (ImageView) this.ll_live_stream.findViewById(R.id.iv_bottom_text);
      TextView centerText = (TextView) this.ll_live_stream.findViewById(R.id.tv_center);
      TextView labelText = (TextView) this.ll_live_stream.findViewById(R.id.tv_label);
      LinearLayout labelLayout = (LinearLayout) this.ll_live_stream.findViewById(R.id.llLabel);
      LinearLayout rightAction = (LinearLayout) this.ll_live_stream.findViewById(R.id.ll_right_action);
      ImageView dots = (ImageView) this.ll_live_stream.findViewById(R.id.iv_dots);
      if (!TextUtils.isEmpty(card.getImageUrl())) {
        thumbnail.setVisibility(0);
        ImageLoader.loadImage(thumbnail, card.getImageUrl(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_go_live));
      } else {
        thumbnail.setVisibility(8);
      }
      if (!TextUtils.isEmpty(card.getText())) {
        liveText.setVisibility(0);
        liveText.setText(card.getText());
      } else {
        liveText.setVisibility(8);
      }
      if (card.getCanEdit() == Analytics.YesNo.YES.getValue()) {
        dots.setVisibility(0);
      } else {
        dots.setVisibility(8);
      }
      if (!TextUtils.isEmpty(card.getText2())) {
        centerText.setVisibility(0);
        centerText.setText(card.getText2());
      } else {
        centerText.setVisibility(8);
      }
      if (card.getCta() != null) {
        if (!TextUtils.isEmpty(card.getCta().getText())) {
          goLive.setVisibility(0);
          goLive.setText(card.getCta().getText());
          if (card.getCta().getDeeplink() != null
              && card.getCta().getDeeplink().getScreen().equals("AGORA_SCHEDULED")) {
            try {
              Long currentTime = Calendar.getInstance().getTimeInMillis();
              // paramOne is read as the start time in epoch milliseconds; a start 60000 ms from
              // now gives a 60 s delay, and a time already passed is clamped to 1 ms so the switch
              // happens almost at once. A non-numeric value throws NumberFormatException, which is
              // caught and logged.
              Long delay = Long.valueOf(card.getCta().getDeeplink().getParamOne()) - currentTime;
              if (delay < 0L) {
                delay = 1L;
              }
              // Switch the call to action to its live wording once the scheduled start time is reached.
              new Handler().postDelayed(() -> {
                goLive.setVisibility(0);
                liveText.setVisibility(0);
                if (this.presenter.isStudent()) {
                  goLive.setText("JOIN NOW");
                  liveText.setText("Click on Join Now to join the Live class");
                } else if (this.presenter.isTutor()) {
                  goLive.setText("GO LIVE");
                  liveText.setText("Click on Go Live to start your online class");
                }
              }, delay.longValue());
            } catch (Exception exception) {
              ErrorLogger.log(exception);
            }
          }
        }
        // Tutors log the tap to UX tracking. A non-student user with no students sees the
        // add-students dialog if allowed, or an error message. An eligible card (flag 1) follows
        // its deeplink, marking the link's third parameter when the CTA refers to an existing
        // session. An ineligible card opens the recharge sheet.
        goLive.setOnClickListener(v -> {
          if (this.presenter.isTutor()) {
            logUxCamEvent("Go Live Overview Click", this.batchList);
          }
          if (!this.presenter.isStudent() && this.studentCount <= 0) {
            if (canManageStudents()) {
              if (!noStudentsDialog.isShowing()) {
                noStudentsDialog.show();
              }
            } else {
              onError("Please Add students to batch first");
            }
          } else if (card.getIsLiveClassEligible() == 1) {
            if (card.getCta().getDeeplink() != null) {
              if (card.getCta().isExistingSession() == Analytics.YesNo.YES.getValue()) {
                card.getCta().getDeeplink()
                    .setParamThree(String.valueOf(card.getCta().isExistingSession()));
              }
              this.shouldRefreshOnResume = true;
              DeeplinkRouter.DeeplinkNavigator.navigate(requireContext(), card.getCta().getDeeplink(), null);
            }
          } else {
            showRechargeDialog(card);
          }
        });
      } else {
        goLive.setVisibility(8);
      }
      // Same gating as the CTA, but a blocked user gets a toast instead of an error, and the
      // existing-session marker is not set.
      this.ll_live_stream.setOnClickListener(v -> {
        if (!this.presenter.isStudent() && this.studentCount <= 0) {
          if (canManageStudents()) {
            if (!noStudentsDialog.isShowing()) {
              noStudentsDialog.show();
            }
          } else {
            showToastRes(R.string.faculty_access_error);
          }
        } else if (card.getCta() != null) {
          if (card.getIsLiveClassEligible() == 1) {
            if (card.getCta().getDeeplink() != null) {
              this.shouldRefreshOnResume = true;
              DeeplinkRouter.DeeplinkNavigator.navigate(requireContext(), card.getCta().getDeeplink(), null);
            }
          } else {
            showRechargeDialog(card);
          }
        }
      });
      if (card.getEmblem() != null && !TextUtils.isEmpty(card.getEmblem().getText())) {
        bottomText.setVisibility(0);
        bottomText.setText(card.getEmblem().getText());
        if (!TextUtils.isEmpty(card.getEmblem().getIconUrl())) {
          bottomIcon.setVisibility(0);
          ImageLoader.loadImageWithPlaceholder(bottomIcon, card.getEmblem().getIconUrl(),
              Integer.valueOf(R.drawable.ic_clock_time_colorsecondarytext));
        } else {
          bottomIcon.setVisibility(8);
        }
      } else {
        bottomText.setVisibility(8);
        bottomIcon.setVisibility(8);
      }
      if (card.getEmblem2() != null && !TextUtils.isEmpty(card.getEmblem2().getText())) {
        labelLayout.setVisibility(0);
        labelText.setText(card.getEmblem2().getText());
        ImageLoader.setTextColor(labelText, card.getEmblem2().getColor(), "#FFFFFF");
        try {
          // Color.parseColor throws IllegalArgumentException for a malformed colour string; the
          // exception is logged and the label keeps its untinted background.
          ImageLoader.tintDrawable(labelLayout.getBackground(), Color.parseColor(card.getEmblem2().getBgColor()));
        } catch (Exception exception) {
          ErrorLogger.log(exception);
        }
      } else {
        labelLayout.setVisibility(8);
      }
      // The right-hand area hides only when the card is not editable and has no second emblem.
      if (card.getCanEdit() != Analytics.YesNo.YES.getValue() && card.getEmblem2() == null) {
        rightAction.setVisibility(8);
      } else {
        rightAction.setVisibility(0);
      }
      // This check overrides the earlier canEdit-only visibility: the overflow icon shows when any
      // one of edit, delete or start-new is allowed.
      if (card.getCanEdit() != Analytics.YesNo.YES.getValue() && card.getCanDelete() != Analytics.YesNo.YES.getValue()
          && card.getCanStartnew() != Analytics.YesNo.YES.getValue()) {
        dots.setVisibility(8);
      } else {
        dots.setVisibility(0);
      }
      dots.setOnClickListener(v -> showLiveCardOptions(card));
    } else {
      this.ll_live_stream.setVisibility(8);
    }
  }

  /**
   * Binds the Zoom card the same way as bindLiveCard, without the scheduled-start timer,
   * eligibility check or recharge sheet; a permitted tap simply follows the CTA deeplink. Both
   * click handlers also log the current CTA text as the action, including taps that were blocked
   * for lack of students.
   */
  public final void bindZoomLiveCard(BatchList.LiveCard card) {
    MessageDialog noStudentsDialog = new MessageDialog(requireContext(), 4, R.drawable.ic_delete_dialog,
        "No Students Added", "There are no students in the batch. Please add students to go live",
        "ADD STUDENTS", new MessageDialog.ConfirmListener() {
          @Override
          public void positiveBtnClick(int which) {
            OverviewFragment.getListener(OverviewFragment.this).openAddStudents();
          }

          @Override
          public void negativeBtnClick(int which) {}
        }, true, "CANCEL", true);
    if (card != null) {
      this.ll_zoom_live.setVisibility(0);
      ImageView thumbnail = (ImageView) this.ll_zoom_live.findViewById(R.id.iv_thumbnail);
      TextView liveText = (TextView) this.ll_zoom_live.findViewById(R.id.tv_live_text);
      TextView goLive = (TextView) this.ll_zoom_live.findViewById(R.id.tv_go_live);
      TextView bottomText = (TextView) this.ll_zoom_live.findViewById(R.id.tv_bottom_text);
      ImageView bottomIcon = (ImageView) this.ll_zoom_live.findViewById(R.id.iv_bottom_text);
      TextView centerText = (TextView) this.ll_zoom_live.findViewById(R.id.tv_center);
      TextView labelText = (TextView) this.ll_zoom_live.findViewById(R.id.tv_label);
      LinearLayout labelLayout = (LinearLayout) this.ll_zoom_live.findViewById(R.id.llLabel);
      LinearLayout rightAction = (LinearLayout) this.ll_zoom_live.findViewById(R.id.ll_right_action);
      ImageView dots = (ImageView) this.ll_zoom_live.findViewById(R.id.iv_dots);
      if (!TextUtils.isEmpty(card.getImageUrl())) {
        thumbnail.setVisibility(0);
        ImageLoader.loadImage(thumbnail, card.getImageUrl(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_go_live));
      } else {
        thumbnail.setVisibility(8);
      }
      if (!TextUtils.isEmpty(card.getText())) {
        liveText.setVisibility(0);
        liveText.setText(card.getText());
      } else {
        liveText.setVisibility(8);
      }
      if (card.getCanEdit() == Analytics.YesNo.YES.getValue()) {
        dots.setVisibility(0);
      } else {
        dots.setVisibility(8);
      }
      if (!TextUtils.isEmpty(card.getText2())) {
        centerText.setVisibility(0);
        centerText.setText(card.getText2());
      } else {
        centerText.setVisibility(8);
      }
      if (card.getCta() != null) {
        if (!TextUtils.isEmpty(card.getCta().getText())) {
          goLive.setVisibility(0);
          goLive.setText(card.getCta().getText());
        }
        goLive.setOnClickListener(v -> {
          if (!this.presenter.isStudent() && this.studentCount <= 0) {
            if (canManageStudents()) {
              if (!noStudentsDialog.isShowing()) {
                noStudentsDialog.show();
              }
            } else {
              onError("Please Add students to batch first");
            }
          } else if (card.getCta().getDeeplink() != null) {
            this.shouldRefreshOnResume = true;
            DeeplinkRouter.DeeplinkNavigator.navigate(requireContext(), card.getCta().getDeeplink(), null);
          }
          if (!TextUtils.isEmpty(goLive.getText())) {
            logBatchAction(goLive.getText().toString(), this.batchList, false);
          }
        });
      } else {
        goLive.setVisibility(8);
      }
      this.ll_zoom_live.setOnClickListener(v -> {
        if (!this.presenter.isStudent() && this.studentCount <= 0) {
          if (canManageStudents()) {
            if (!noStudentsDialog.isShowing()) {
              noStudentsDialog.show();
            }
          } else {
            showToastRes(R.string.faculty_access_error);
          }
        } else if (card.getCta() != null && card.getCta().getDeeplink() != null) {
          this.shouldRefreshOnResume = true;
          DeeplinkRouter.DeeplinkNavigator.navigate(requireContext(), card.getCta().getDeeplink(), null);
        }
        if (!TextUtils.isEmpty(goLive.getText())) {
          logBatchAction(goLive.getText().toString(), this.batchList, false);
        }
      });
      if (card.getEmblem() != null && !TextUtils.isEmpty(card.getEmblem().getText())) {
        bottomText.setVisibility(0);
        bottomText.setText(card.getEmblem().getText());
        if (!TextUtils.isEmpty(card.getEmblem().getIconUrl())) {
          bottomIcon.setVisibility(0);
          ImageLoader.loadImageWithPlaceholder(bottomIcon, card.getEmblem().getIconUrl(),
              Integer.valueOf(R.drawable.ic_clock_time_colorsecondarytext));
        } else {
          bottomIcon.setVisibility(8);
        }
      } else {
        bottomText.setVisibility(8);
        bottomIcon.setVisibility(8);
      }
      if (card.getEmblem2() != null && !TextUtils.isEmpty(card.getEmblem2().getText())) {
        labelLayout.setVisibility(0);
        labelText.setText(card.getEmblem2().getText());
        ImageLoader.setTextColor(labelText, card.getEmblem2().getColor(), "#FFFFFF");
        try {
          ImageLoader.tintDrawable(labelLayout.getBackground(), Color.parseColor(card.getEmblem2().getBgColor()));
        } catch (Exception exception) {
          ErrorLogger.log(exception);
        }
      } else {
        labelLayout.setVisibility(8);
      }
      if (card.getCanEdit() != Analytics.YesNo.YES.getValue() && card.getEmblem2() == null) {
        rightAction.setVisibility(8);
      } else {
        rightAction.setVisibility(0);
      }
      if (card.getCanEdit() != Analytics.YesNo.YES.getValue() && card.getCanDelete() != Analytics.YesNo.YES.getValue()
          && card.getCanStartnew() != Analytics.YesNo.YES.getValue()) {
        dots.setVisibility(8);
      } else {
        dots.setVisibility(0);
      }
      dots.setOnClickListener(v -> showLiveCardOptions(card));
    } else {
      this.ll_zoom_live.setVisibility(8);
    }
  }

  /**
   * Checks ownership again at the point of action. The manual path opens the co-owner details
   * screen in its new-entry mode with no owner; the other path opens the contact picker.
   */
  public void openAddFaculty(boolean manually) {
    if (this.presenter.isBatchOwner(this.batchList.getOwnerId())) {
      Analytics.logEvent(getContext(), "Add faculty click ");
      if (manually) {
        openCownerDetails((BatchOwner) null, true);
      } else {
        openAddFacultyFromContacts();
      }
    } else {
      showToast("This activity can be performed by the owner of the batch only");
    }
  }

  /**
   * Only a denial produces feedback; a grant does nothing here.
   */
  @Override
  public void onStoragePermissionResult(int requestCode, boolean granted) {
    if (!granted) {
      showToast("Storage permission required for viewing Announcements !!");
    }
  }

  /**
   * Sends the event with the batch id, code and name to the injected UX tracker; unlike
   * logBatchAction, failures are not caught here.
   */
  public final void logUxCamEvent(String event, BatchList list) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("batchId", list.getBatchId());
    map.put("batchCode", list.getBatchCode());
    map.put("batchName", list.getName());
    this.uxCamTracker.logEvent(event, map);
  }

  /**
   * Lighter rebind used for refreshes: only announcements, both live cards and the scoreboard are
   * redrawn. This is the only path that binds the scoreboard.
   */
  @Override
  public void onBatchRefreshed(BatchList list) {
    this.presenter.setBatch(list);
    bindAnnouncements(list.getAnnouncements());
    bindLiveCard(list.getLiveCard());
    bindZoomLiveCard(list.getZoomLiveCard());
    bindScoreboard(list.getScoreboardSummary());
  }

  /**
   * Copies each field of the session into a named extra for the go-live screen; isExisting is not
   * put into the intent.
   */
  @Override
  public void openGoLive(LiveSession session, Boolean isExisting) {
    Intent intent = new Intent(requireContext(), GoLiveActivity.class);
    intent.putExtra("EXTRA_USER_ID", session.getUid());
    intent.putExtra("EXTRA_CHANNEL_NAME", session.getChannelName());
    intent.putExtra("EXTRA_APP_ID", session.getAppId());
    intent.putExtra("EXTRA_RTC_TOKEN", session.getAgoraId());
    intent.putExtra("EXTRA_RTM_TOKEN", session.getChatId());
    intent.putExtra("EXTRA_TITLE", session.getTitle());
    intent.putExtra("EXTRA_NAME", session.getTutorName());
    intent.putExtra("EXTRA_DURATION", session.getExpectedDuration());
    intent.putExtra("EXTRA_LIVE_SESSION_ID", session.getLiveSessionId());
    intent.putExtra("EXTRA_ENTITY_TYPE", session.getEntityType());
    intent.putExtra("EXTRA_BATCH_CODE", session.getBatchCode());
    intent.putExtra("EXTRA_IS_LIVE_PRO", session.getShowVideo());
    intent.putExtra("EXTRA_ORIENTATION_MODE", session.getOrientationMode());
    intent.putExtra("EXTRA_LOW_QUALITY", session.getLowQuality());
    intent.putExtra("EXTRA_CAMERA_PROFILE_MOBILE", session.getCameraProfileMobile());
    startActivity(intent);
  }

  /**
   * A new entry is sent with type 78 and no owner; editing sends 79 plus the owner. Both go out
   * with request code 435, so a successful return leads onActivityResult to refetch.
   */
  public final void openCownerDetails(BatchOwner owner, boolean isNew) {
    Intent intent = new Intent(getContext(), CownerDetailsActivity.class);
    intent.putExtra("param_batch_details", this.batchList);
    if (isNew) {
      intent.putExtra("param_cowner_type", 78);
    } else {
      intent.putExtra("param_cowner_type", 79);
      intent.putExtra("param_cowner_details", owner);
    }
    startActivityForResult(intent, 435);
  }

  /**
   * Builds the common tracking payload for a batch action, adding the overview screen name when
   * asked. Any exception, including requireContext failing after the fragment is detached, is
   * caught and logged so tracking never interrupts the caller.
   */
  public final void logBatchAction(String action, BatchList list, boolean withScreenName) {
    try {
      HashMap<String, Object> map = new HashMap<>();
      map.put("ACTION", action);
      map.put("batchId", list.getBatchId());
      map.put("batchCode", list.getBatchCode());
      map.put("batchName", list.getName());
      map.put("batchCategory", list.getCategoryName());
      map.put("batchSubject", list.getSubjectName());
      map.put("batchCourse", list.getCourseName());
      if (withScreenName) {
        map.put("Screen name", "Batch_overview");
      }
      EventTracker.INSTANCE.track(map, requireContext());
    } catch (Exception exception) {
      ErrorLogger.log(exception);
    }
  }

  /** The batch's class days as the host formats them ("Mon, Wed"), shown with the timings. */
  public void setBatchDays(String batchDays) {
    ((TextView) requireView().findViewById(R.id.tv_batch_days)).setText(batchDays);
  }

  /**
   * Lets the host replace the co-owner permissions after creation; the permission checks read this
   * field at tap time, so the new values apply to the next tap.
   */
  public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
    this.coownerSettings = coownerSettings;
  }

  /**
   * Callbacks the host activity must provide: navigation to tabs and screens, and state such as
   * whether the batch is archived and whether this fragment is the active one. isBatchArchived
   * returns a boxed Boolean that callers unbox in conditions.
   */
  public interface Listener {
    Boolean isBatchArchived();

    /**
     * actionCode distinguishes the callers: 12311 from the edit button and 1231190 from the
     * missing-subjects dialog.
     */
    void openBatchUpdate(int actionCode, boolean flag);

    void onFragmentReady();

    void openAddStudents();

    void openAnnouncementTab();

    void openAnnouncementPreview(NoticeHistoryItem item);

    void openAttendanceTab();

    void openTimings();

    void openBatchSettings();

    void openStudentsTab(boolean joinRequests);

    void onArchiveChanged(boolean archived);

    /**
     * Receives the day list built by the presenter from the bound timings.
     */
    void onBatchDaysUpdated(ArrayList<Day> days, boolean flag);

    boolean isFragmentActive();
  }
}
