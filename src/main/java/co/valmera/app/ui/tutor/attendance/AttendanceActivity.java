/*
 * Shows and records attendance for one batch on one date, with or without a specific class timing.
 * onCreate reads the batch, co-owner settings, date and optional timing from the Intent.
 * initDependencies then wires the presenter and bound views, and setupViews builds the header,
 * search and list fragment and asks the presenter to load attendance. The presenter calls back
 * into onAttendanceLoaded, which chooses mark or update mode from the data and fills the fragment.
 * The action button opens a bottom-sheet summary, and its save button calls markAttendance. The
 * shared fields attendanceMode, topic, noEvent and timing decide which presenter request is made
 * and which class id is sent (-1 when there is no event).
 */
package co.valmera.app.ui.tutor.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.analytics.EventTracker;

import co.valmera.app.data.model.attendance.AttendanceItem;
import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonArray;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog;
import co.valmera.app.ui.common.widgets.listeners.LinkInputListener;
import co.valmera.app.ui.tutor.attendance.AttendanceView;
import co.valmera.app.ui.tutor.attendance.MvpPresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;

public class AttendanceActivity extends BaseActivity implements AttendanceView, AttendanceFragment.Listener {

    /**
     * Current topic name, where null means no topic yet; showTopic keeps this field and the header
     * views in step, and markAttendance sends it with mark-mode requests.
     */
    public String topic;
    /**
     * When true, the ll_data details are shown and the arrow is rotated; switchHeaderVisibilty
     * flips it only when a class timing exists.
     */
    public Boolean headerCollapsed = false;
    /**
     * Date string in the R.string.date_format pattern, taken from PARAM_DATE; it is sent to the
     * presenter unchanged and only reformatted for display.
     */
    public String date;
    /**
     * When true, timing is not used and every presenter call passes -1 as the class id; it is also
     * forced true in onCreate when the timing's class id is 0.
     */
    public Boolean noEvent = false;
    /**
     * One of the three grants checked by hasAttendancePermission, read from
     * PARAM_CAN_TAKE_ATTENDANCE with a default of false.
     */
    public Boolean canTakeAttendance = false;
    /**
     * Required Intent extra; onCreate finishes the activity if it is missing, so later code reads
     * it without a null check.
     */
    public BatchCoownerSettings coownerSettings;
    public AttendanceFragment attendanceFragment;
    /**
     * Set only when noEvent is false on entry, so every read of it is guarded by a noEvent check.
     */
    public Timing timing;
    public BatchBaseModel batch;
    // 90 = mark mode, 93 = update mode
    public int attendanceMode;

    /**
     * First help video of the mark-attendance type found by setupHelpVideo; it stays null when
     * there is none.
     */
    public HelpVideoData helpVideo = null;

    /**
     * Injected in initDependencies, so it is still null if onCreate finishes early, which is why
     * onDestroy checks it.
     */
    @Inject
    public MvpPresenter<AttendanceView> presenter;

    @BindView(R.id.layout_search)
    public LinearLayout layout_search;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.tv_add_topic)
    public TextView tv_add_topic;

    @BindView(R.id.iv_down_icon)
    public ImageView iv_down_icon;

    @BindView(R.id.tv_batch_name)
    public TextView tv_batch_name;

    @BindView(R.id.tv_students)
    public TextView tv_students;

    @BindView(R.id.tv_topic_label)
    public TextView tv_topic_label;

    @BindView(R.id.tv_topic)
    public TextView tv_topic;

    @BindView(R.id.tv_students_total)
    public TextView tv_students_total;

    @BindView(R.id.ll_data)
    public LinearLayout ll_data;

    @BindView(R.id.ll_topic)
    public LinearLayout ll_topic;

    @BindView(R.id.button_attendance)
    public Button button_attendance;

    /**
     * Hosts the AttendanceFragment; setupViews turns off its nested scrolling.
     */
    @BindView(R.id.frame_layout)
    public FrameLayout frameLayout;

    /**
     * Text typed here filters the fragment's adapter through the listener set in setupSearch.
     */
    @BindView(R.id.search_view)
    public SearchView search_view;

    @BindView(R.id.tv_rating)
    public TextView tv_rating;

    @BindView(R.id.iv_rating)
    public ImageView iv_rating;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    /**
     * Expands the search field only when it is collapsed, hiding the placeholder label first so
     * the two do not overlap.
     */
    @OnClick(R.id.iv_search)
    public void onSearchClicked() {
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @OnClick(R.id.tv_add_topic)
    public void onAddTopicClicked() {
        Analytics.logScreenEvent(this, "Add topic click");
        showAddTopicDialog();
    }

    /**
     * Needs attendance permission and a refreshed fragment, and shows a message if either is
     * missing. Otherwise it counts present and absent students, opens the summary sheet and logs
     * an event for the current mode. Nothing is sent to the server here.
     */
    @OnClick(R.id.button_attendance)
    public void onMarkUpdateClicked() {
        if (!hasAttendancePermission()) {
            showToastRes(R.string.faculty_access_error);
        } else {
            if (attendanceFragment.isRefreshed()) {
                Analytics.logScreenEvent(this, "Mark attendance click");

                int numPresent = 0, numAbsent = 0;
                // Any item whose isPresent is not YES counts as absent. For example, 5 items with
                // 3 marked YES give 3 present and 2 absent.
                for (AttendanceItem ai : attendanceFragment.getItems()) {
                    if (ai.getIsPresent() == Analytics.YesNo.YES.getValue()) {
                        numPresent++;
                    } else {
                        numAbsent++;
                    }
                }
                // The date is reshown as weekday, day, month name and year; the sheet's save
                // button later calls markAttendance.
                showAttendanceOverview(DateUtils2.convertDateFormat(date, getString(R.string.date_format), "EEEE, dd MMMM yyyy"), numPresent, numAbsent, topic);

                // Both modes send the same batch fields and differ only in the ACTION text. Any
                // exception while building or sending the event is logged, so the click flow still
                // completes.
                if (attendanceMode == 90) {
                    try {
                        HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("ACTION", "Batch Class mark attendance click");
                        eventMap.put("batchId", batch.getBatchId());
                        eventMap.put("batchCode", batch.getBatchCode());
                        eventMap.put("batchName", batch.getName());
                        eventMap.put("batchCategory", batch.getCategoryName());
                        eventMap.put("batchSubject", batch.getSubjects().toString());
                        eventMap.put("batchCourse", batch.getCourseName());

                        EventTracker.INSTANCE.track(eventMap, this);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                } else if (attendanceMode == 93) {
                    try {
                        HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("ACTION", "Batch update attendance click");
                        eventMap.put("batchId", batch.getBatchId());
                        eventMap.put("batchCode", batch.getBatchCode());
                        eventMap.put("batchName", batch.getName());
                        eventMap.put("batchCategory", batch.getCategoryName());
                        eventMap.put("batchSubject", batch.getSubjects().toString());
                        eventMap.put("batchCourse", batch.getCourseName());

                        EventTracker.INSTANCE.track(eventMap, this);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }

            } else {
                showMessage("Refresh attendance first !!");
            }
        }
    }

    @OnClick(R.id.ll_class_info)
    public void switchHeaderVisibilty() {
        if (!noEvent) {
            headerCollapsed = !headerCollapsed;
            if (headerCollapsed) {
                ll_data.setVisibility(View.VISIBLE);
                iv_down_icon.setRotation(180);
            } else {
                ll_data.setVisibility(View.GONE);
                iv_down_icon.setRotation(0);
            }
        }
    }

    @Override
    public void logTopicMarked() {
        AnalyticsManager.getInstance().init(this);
        Analytics.logEvent("Attendance Topic Mark");
    }

    @Override
    public void onAttendanceMarked(boolean sendSms) {
        AnalyticsManager.getInstance().init(this);
        Analytics.logEvent("Attendance Mark");
        if (!sendSms) {
            Analytics.logEvent("Attendance mark non sms");
            Analytics.logUserEvent(this, "Attendance mark non sms");
        }
        try {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("ACTION", "Batch attendance marked");
            eventMap.put("batchId", batch.getBatchId());
            eventMap.put("batchCode", batch.getBatchCode());
            eventMap.put("batchName", batch.getName());
            eventMap.put("batchCategory", batch.getCategoryName());
            eventMap.put("batchSubject", batch.getSubjects().toString());
            eventMap.put("batchCourse", batch.getCourseName());

            EventTracker.INSTANCE.track(eventMap, this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onAttendanceUpdated(boolean sendSms) {
        AnalyticsManager.getInstance().init(this);
        Analytics.logEvent("Attendance Update");
        if (!sendSms) {
            Analytics.logEvent("Attendance update non sms");
            Analytics.logUserEvent(this, "Attendance update non sms");
        }
        try {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("ACTION", "Batch attendance updated");
            eventMap.put("batchId", batch.getBatchId());
            eventMap.put("batchCode", batch.getBatchCode());
            eventMap.put("batchName", batch.getName());
            eventMap.put("batchCategory", batch.getCategoryName());
            eventMap.put("batchSubject", batch.getSubjects().toString());
            eventMap.put("batchCourse", batch.getCourseName());

            EventTracker.INSTANCE.track(eventMap, this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onTopicUpdated() {
        AnalyticsManager.getInstance().init(this);
        Analytics.logEvent("Attendance Topic Updated");
    }

    @Override
    public void onRefreshRequested() {
        loadAttendance();
        attendanceFragment.refresh();
    }

    @Override
    public void loadAttendance() {
        presenter.loadAttendance(batch.getBatchId(), date, noEvent ? -1 : timing.getClassId());
    }

    @Override
    public void onNoAttendanceData() {
        attendanceFragment.setItems(new ArrayList<>(), false);
        resetSearch();
    }

    @Override
    public void onAttendanceLoaded(AttendanceItemModel attendanceItemModel) {
        tv_batch_name.setText(attendanceItemModel.getBatchName());
        tv_students_total.setText(String.valueOf(attendanceItemModel.getTotalStudents()));
        // tv_students shows the present count, next to the total in tv_students_total.
        tv_students.setText(String.valueOf(attendanceItemModel.getPresentCount()));
        topic = attendanceItemModel.getTopicName();
        showTopic(topic);

        if (attendanceItemModel.getAverageRating() == null) {
            tv_rating.setText("Not Updated");
            iv_rating.setVisibility(View.GONE);
        } else {
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale; for
            // example, an average of 4.26 is shown as "4.3".
            tv_rating.setText(String.format(Locale.ENGLISH, "%.1f", attendanceItemModel.getAverageRating()));
            iv_rating.setVisibility(View.VISIBLE);
        }

        // The mode depends only on the first item's isMarked flag. The action button is shown only
        // when there is at least one item, and a null or empty list hides it.
        if (attendanceItemModel.getAttendanceItems() != null && attendanceItemModel.getAttendanceItems().size() > 0) {
            // check the first element if it is marked, switch to update mode
            if (attendanceItemModel.getAttendanceItems().get(0).getIsMarked() == Analytics.YesNo.YES.getValue()) {
                // switch to update mode
                setUpdateModeItems(attendanceItemModel.getAttendanceItems());
            } else {
                setMarkModeItems(attendanceItemModel.getAttendanceItems());
            }
            button_attendance.setVisibility(View.VISIBLE);
        } else {
            attendanceFragment.setItems(new ArrayList<>(), false);
            button_attendance.setVisibility(View.GONE);
        }

        // Clears any leftover filter query so the newly loaded list is shown in full.
        resetSearch();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void showCurrentTopic() {
        showTopic(topic);
    }

    @Override
    public void switchToUpdateMode() {
        button_attendance.setText("Update attendance");
        attendanceMode = 93;

        loadAttendance();
        attendanceFragment.refresh();
    }

    /**
     * True if the intent flag, batch ownership or the co-owner setting allows it. Evaluation stops
     * at the first true value, so coownerSettings is read only when the first two fail; presenter
     * must already be injected.
     */
    public final boolean hasAttendancePermission() {
        return (canTakeAttendance || presenter.isOwner(batch.getOwnerId()) ||
                coownerSettings.getAttendancePermission() == Analytics.YesNo.YES.getValue());
    }

    /**
     * In mark mode the topic is only stored and shown, and it is sent later with markAttendance.
     * In update mode it is saved at once through the presenter. With any other mode value,
     * including 0 before the first load, only the field changes.
     */
    public final void saveTopic(String topic) {
        this.topic = topic;
        /*
            if topic changes while attendance of current batch has already been marked
              - save topic
            else
              - show topic
         */
        if (attendanceMode == 90) {
            showCurrentTopic();
        } else if (attendanceMode == 93) {
            presenter.saveTopic(batch.getBatchId(), date, topic, noEvent ? -1 : timing.getClassId());
        }
    }

    /**
     * Only null counts as no topic; an empty string still shows the topic row with empty text.
     */
    public final void showTopic(String topic) {
        this.topic = topic;
        if (topic == null) {
            tv_add_topic.setVisibility(View.VISIBLE);
            ll_topic.setVisibility(View.GONE);
        } else {
            tv_add_topic.setVisibility(View.GONE);
            ll_topic.setVisibility(View.VISIBLE);
            tv_topic.setText(topic);
        }
    }

    /**
     * The caller always receives RESULT_OK with an empty Intent, whether the user leaves by back
     * or by the toolbar home button.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Mark mode passes true to the fragment's setItems, while update mode and empty lists pass
     * false.
     */
    public final void setMarkModeItems(ArrayList<AttendanceItem> items) {
        attendanceFragment.setItems(items, true);
        button_attendance.setText("Mark attendance");
        attendanceMode = 90;
    }

    public final void setUpdateModeItems(ArrayList<AttendanceItem> items) {
        attendanceFragment.setItems(items, false);
        button_attendance.setText("Update attendance");
        attendanceMode = 93;
    }

    /**
     * setQuery with false clears the text without submitting it, and setIconified(true) collapses
     * the field again.
     */
    public final void resetSearch() {
        search_view.setQuery("", false);
        search_view.clearFocus();
        search_view.setIconified(true);
    }

    /**
     * Mark mode sends the fragment's selected items together with the topic. Update mode sends
     * only the changed items, without a topic, since saveTopic saves topics itself. An empty array
     * shows a message instead of sending a request; for example, pressing save in update mode with
     * no changes shows "Update at least one attendance !!".
     */
    public final void markAttendance(boolean sendSms) {
        if (attendanceMode == 90) {
            JsonArray selectedItems = attendanceFragment.getSelectedItems();
            if (selectedItems.size() > 0) {
                presenter.markAttendance(batch.getBatchId(), date, selectedItems, sendSms, noEvent ? -1 : timing.getClassId(), topic);
            } else {
                showMessage("Error marking attendance !!");
            }
        } else if (attendanceMode == 93) {
            JsonArray updatedItems = attendanceFragment.getUpdatedItems();
            if (updatedItems.size() > 0) {
                presenter.updateAttendance(batch.getBatchId(), date, updatedItems, sendSms, noEvent ? -1 : timing.getClassId());
            } else {
                showMessage("Update at least one attendance !!");
            }
        }
    }

    /**
     * The fragment receives timing.getId(), not the class id, or -1 when there is no event. It
     * replaces whatever is in frame_layout and is added to the back stack.
     */
    public final void setupFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // hasAttendancePermission reads presenter, so this must run after initDependencies.
        attendanceFragment = AttendanceFragment.newInstance(hasAttendancePermission(), batch.getBatchId(), noEvent ? -1 : timing.getId());
        fragmentTransaction.replace(R.id.frame_layout, attendanceFragment, AttendanceFragment.TAG);
        fragmentTransaction.addToBackStack(AttendanceFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Order matters here: the fragment is created before the load request so that the presenter
     * callbacks have a fragment to fill.
     */
    public final void setupViews() {
        setupToolbar();
        if (!noEvent) {
            showClassInfo();
        } else {
            iv_down_icon.setVisibility(View.GONE);
        }
        setupSearch();
        setupFragment();

        ViewCompat.setNestedScrollingEnabled(frameLayout, false);
        // Same request as loadAttendance, built inline.
        presenter.loadAttendance(batch.getBatchId(), date, noEvent ? -1 : timing.getClassId());

        if (!hasAttendancePermission()) {
            showErrorSnackbarRes(R.string.faculty_access_error, true);
        }
        setupHelpVideo();

    }

    /**
     * Picks the first non-null help video whose type matches MARK_ATTENDANCE. The row is shown
     * only if one was found and the presenter reports videos as available. When getHelpVideos
     * returns null, the row is left untouched.
     */
    public final void setupHelpVideo() {
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData helpVideoData : presenter.getHelpVideos()) {
                if (helpVideoData != null && helpVideoData.getType().equals(Analytics.HelpVideoType.MARK_ATTENDANCE.getValue())) {
                    helpVideo = helpVideoData;
                    break;
                }
            }

            if (helpVideo != null && presenter.isHelpVideoAvailable()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView tv_help_text = ll_help_videos.findViewById(R.id.tv_help_text);
                tv_help_text.setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }

            // The click listener is set even when the row is hidden.
            ll_help_videos.setOnClickListener(v -> {
                DeeplinkRouter.DeeplinkNavigator.openHelpVideo(this, helpVideo);
            });
        }
    }

    /**
     * Paints the search plate white and keeps the placeholder label hidden while the field is
     * open. Closing the field shows the label again, and returning false there lets SearchView run
     * its normal close handling.
     */
    public final void setupSearch() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        search_view.setOnSearchClickListener(v -> tv_search.setVisibility(View.GONE));

        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            return false;
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView; filtering already happens
                // as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // TextUtils.isEmpty also treats null as empty, so a null query filters with "" and
                // shows every item.
                if (TextUtils.isEmpty(newText)) {
                    attendanceFragment.getAdapter().getFilter().filter("");
                } else {
                    attendanceFragment.getAdapter().getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    /**
     * Enables the home-as-up arrow; onOptionsItemSelected handles it by calling finishWithResult.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Class Attendance");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Fills the subject, faculty and timing rows. Each time is prefixed with the reformatted date
     * and a comma. A missing start or end becomes an empty string, so the text can read " - "
     * followed by only one side.
     */
    public final void showClassInfo() {
        iv_down_icon.setVisibility(View.VISIBLE);
        TextView tv_subject = findViewById(R.id.tv_subject);
        tv_subject.setText(timing.getSubjectName());

        TextView tv_faculty = findViewById(R.id.tv_faculty);
        tv_faculty.setText(timing.getFacultyName());

        // This local date shadows the field; this.date is the raw Intent value.
        String date = DateUtils2.convertDateFormat(this.date, getString(R.string.date_format), getString(R.string.date_format_mount_day));
        String tStart = timing.getStart() != null ? date + "," + DateUtils.formatTime(timing.getStart()) : "";
        String tEnd = timing.getEnd() != null ? date + "," + DateUtils.formatTime(timing.getEnd()) : "";
        TextView tv_timings = findViewById(R.id.id_tv_timimgs);
        tv_timings.setText(tStart + " - " + tEnd);
    }

    /**
     * Injection must come first so presenter exists; binding then fills the view fields, and
     * setView routes presenter callbacks to this activity.
     */
    public final void initDependencies() {
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    /**
     * Checks the required extras and finishes early on failure, before injection and view setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        // Batch details and co-owner settings are both required; without either, an error is shown
        // and the activity finishes.
        if (getIntent() == null || getIntent().getParcelableExtra("param_batch_details") == null || getIntent().getParcelableExtra("param_coowner_settings") == null) {
            showError("Error in displaying Attendance !!");
            finish();
            return;
        }

        noEvent = getIntent().getBooleanExtra("PARAM_NO_EVENT_ATTENDANCE", false);
        coownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
        batch = getIntent().getParcelableExtra("param_batch_details");
        date = getIntent().getStringExtra("PARAM_DATE");
        canTakeAttendance = getIntent().getBooleanExtra("PARAM_CAN_TAKE_ATTENDANCE", false);

        // With an event, PARAM_EVENT is required; a timing whose class id is 0 is then treated as
        // having no event.
        if (!noEvent) {
            if (getIntent().getParcelableExtra("PARAM_EVENT") == null) {
                showError("Error in displaying Attendance !!");
                finish();
                return;
            }

            timing = getIntent().getParcelableExtra("PARAM_EVENT");
            if (timing.getClassId() == 0) {
                noEvent = true;
            }
        }

        String batchCreatedDate = DateUtils2.convertDateFormat(batch.getCreatedDate(), getString(R.string.date_format_Z_gmt), getString(R.string.valmera_date_format));
        DateUtils2.validateDateFormat(batchCreatedDate, getString(R.string.valmera_date_format));

        initDependencies();
        setupViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetSearch();
    }


    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finishWithResult();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    /**
     * Logs an event, then opens a text dialog prefilled with the current topic.
     */
    public final void showAddTopicDialog() {

        try {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("ACTION", "Batch add topic click");
            eventMap.put("batchId", batch.getBatchId());
            eventMap.put("batchCode", batch.getBatchCode());
            eventMap.put("batchName", batch.getName());
            eventMap.put("batchCategory", batch.getCategoryName());
            eventMap.put("batchSubject", batch.getSubjects().toString());
            eventMap.put("batchCourse", batch.getCourseName());

            EventTracker.INSTANCE.track(eventMap, this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        final LinkInputDialog dialog = LinkInputDialog.newInstance("Topic for today's class", "Cancel", "Done", "Enter the topic", false, topic);
        dialog.setListener(new LinkInputListener() {

            @Override
            public void onCancel(String selectedType) {
                dialog.dismiss();
            }

            // An empty entry shows an error and leaves the dialog open. Otherwise the dialog
            // closes, an event is logged, and the topic is saved only if it changed.
            @Override
            public void onSubmit(String topic) {
                if (TextUtils.isEmpty(topic)) {
                    showError("Empty topic name !!");
                } else {
                    dialog.dismiss();
                    hideKeyboard();

                    try {
                        HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("ACTION", "Batch add topic saved");
                        eventMap.put("batchId", batch.getBatchId());
                        eventMap.put("batchCode", batch.getBatchCode());
                        eventMap.put("batchName", batch.getName());
                        eventMap.put("batchCategory", batch.getCategoryName());
                        eventMap.put("batchSubject", batch.getSubjects().toString());
                        eventMap.put("batchCourse", batch.getCourseName());

                        EventTracker.INSTANCE.track(eventMap, AttendanceActivity.this);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }

                    // Topic is checked for null first. For example, if the current topic is
                    // "Algebra" and "Algebra" is submitted, only "Topic updated" is shown and
                    // saveTopic is not called.
                    if (null != AttendanceActivity.this.topic && AttendanceActivity.this.topic.equals(topic)) {
                        showError("Topic updated");
                    } else {
                        saveTopic(topic);
                    }
                }
            }
        });

        //Load dialog
        dialog.show(getSupportFragmentManager(), LinkInputDialog.TAG);
    }

    /**
     * Builds the summary sheet with the date, counts and topic. Save passes the SMS checkbox state
     * to markAttendance and closes the sheet; the close icon only dismisses it.
     */
    public final void showAttendanceOverview(String date, int numPresent, int numAbsent, String topic) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attendance_overview, null);

        TextView tvDate = sheetView.findViewById(R.id.tv_bottom_sheet_date);
        CheckBox cbSendSms = sheetView.findViewById(R.id.cb_send_sms);
        TextView tvNumPresent = sheetView.findViewById(R.id.tv_num_present);
        TextView tvNumAbsent = sheetView.findViewById(R.id.tv_num_absent);
        TextView tvTopic = sheetView.findViewById(R.id.tv_bottom_sheet_topic);
        Button btnSave = sheetView.findViewById(R.id.btn_bottom_sheet_save);

        sheetView.findViewById(R.id.iv_close).setOnClickListener(v -> bottomSheetDialog.dismiss());

        tvDate.setText(date);
        tvNumPresent.setText(String.valueOf(numPresent));
        tvNumAbsent.setText(String.valueOf(numAbsent));

        if (topic == null) {
            // A null topic is shown as "N/A", while the topic field itself stays null.
            tvTopic.setText("N/A");
        } else {
            tvTopic.setText(topic);
        }

        btnSave.setOnClickListener(v -> {
            markAttendance(cbSendSms.isChecked());
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
        // After the content is set and the dialog shown, the dialog's own design_bottom_sheet
        // container is found and forced to expanded, so the whole summary and save button appear
        // without dragging.
        BottomSheetBehavior.from((FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);

    }
}
