/*
 * Runs the form a tutor uses to create or edit a homework assignment for one batch, covering
 * topic, notes, deadline, recipients, notification and late-submission flags, and photo, document
 * and voice-note attachments. setUp reads the arguments that newInstance packed, sets up the
 * calendars, the three attachment lists and the attach sheet, and in edit mode fills the form from
 * the passed AssignmentDetail. Attachments arrive from the file picker through onActivityResult
 * and from a hold-to-record MediaRecorder dialog, and recipients come back from
 * SelectHomeworkStudentActivity. Permission requests resume the step that asked for them through
 * request codes that onPermissionResult dispatches. On Done, validation and a deadline check gate
 * saveHomework, which passes a new AssignmentDetail to the host activity's
 * OnHomeworkSubmitListener, while the attachment lists are read separately through
 * getAllAttachments and getAllLocalPaths.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.createupdate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.homework.AssignmentDetail;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkAttachmentAdapter;
import co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity;
import co.valmera.gca.R;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.helpers.StringUtils2;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.ui.common.components.dialogs.TimePickerFragment;
import co.valmera.app.ui.tutor.batch.homework.create.HomeworkCreateUpdatePresenter;
import co.valmera.app.ui.tutor.batch.homework.create.HomeworkCreateUpdateView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.AppConstants.YesNo;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DownloadManager;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FileUtils;

public class HomeworkCreateUpdateFragment extends BaseFragment implements HomeworkCreateUpdateView {

    public static final String TAG = HomeworkCreateUpdateFragment.class.getSimpleName();

    @BindView(R.id.cb_send_sms_homework)
    public CheckBox cb_send_sms_homework;

    @BindView(R.id.cb_send_sms_deadline)
    public CheckBox cb_send_sms_deadline;
    /**
     * Not bound by ButterKnife: showRecordDialog assigns it from each new record dialog, so
     * startRecording and stopRecording rely on that dialog having been opened first.
     */
    public LottieAnimationView recordingAnimation;
    @BindView(R.id.cb_late_submission)
    public CheckBox cb_late_submission;
    @BindView(R.id.et_topic)
    public EditText et_topic;
    @BindView(R.id.ll_students)
    public LinearLayout ll_students;
    @BindView(R.id.et_notes)
    public EditText et_notes;
    @BindView(R.id.rv_attachments_photos)
    public RecyclerView rv_attachments_photos;
    @BindView(R.id.rv_attachments_docs)
    public RecyclerView rv_attachments_docs;
    @BindView(R.id.rv_attachments_audio)
    public RecyclerView rv_attachments_audio;
    @BindView(R.id.tv_submission_date_time)
    public TextView tv_submission_date_time;
    @BindView(R.id.tv_change_deadline)
    public TextView tv_change_deadline;
    /**
     * Its visibility doubles as the "recipients chosen" flag that validateForm checks;
     * updateStudentSelectionLabel and populateFromDetail set it VISIBLE.
     */
    @BindView(R.id.tv_selected)
    public TextView tv_selected;
    @BindView(R.id.b_done)
    public Button b_done;
    /**
     * This label and the two below toggle their matching checkbox when tapped, as wired at the end
     * of setUp.
     */
    @BindView(R.id.tv_send_sms_homework)
    public TextView tv_send_sms_homework;
    @BindView(R.id.tv_send_sms_deadline)
    public TextView tv_send_sms_deadline;
    @BindView(R.id.tv_late_submission)
    public TextView tv_late_submission;


    /**
     * Injected in bindViews through the activity component, then handed to all three attachment
     * adapters.
     */
    @Inject
    public HomeworkCreateUpdatePresenter<HomeworkCreateUpdateView> presenter;

    /**
     * Read from the arguments only in edit mode; it stays null when creating, so saveHomework
     * copies no id and populateFromDetail does nothing.
     */
    public AssignmentDetail assignmentDetail;
    public OnHomeworkSubmitListener listener;

    /**
     * These three lists are created in setupAttachmentLists and passed by reference to their
     * adapters, so every change here must be followed by notifyDataSetChanged on the matching
     * adapter.
     */
    public ArrayList<Attachment> photoAttachments;
    public ArrayList<Attachment> docAttachments;
    public ArrayList<Attachment> audioAttachments;

    /**
     * Upper bound on the combined size of the three lists, checked before the attach sheet, the
     * voice note and both pickers open.
     */
    public int maxAttachments = 20;
    /**
     * Running count kept apart from the list sizes: set from the adapter counts after edit-mode
     * loading, raised by each kept voice recording, and lowered by removals; the pickers use it
     * only when attachmentsLoaded is true.
     */
    public int attachmentCount=0;
    public boolean isEditMode = false;
    /**
     * True means the recipients are everyone except unselectedStudentIds; false means exactly
     * selectedStudentIds.
     */
    public boolean allStudentsSelected = true;
    public boolean isRecording;
    public int totalStudents = 0;
    public int batchId;


    /**
     * submissionCalendar holds the deadline being edited; currentCalendar seeds both pickers and
     * is the date picker's minimum.
     */
    public Calendar submissionCalendar, currentCalendar;

    public ArrayList<Integer> selectedStudentIds = new ArrayList<>();
    public ArrayList<Integer> unselectedStudentIds = new ArrayList<>();

    public HomeworkAttachmentAdapter photoAdapter;
    public HomeworkAttachmentAdapter docAdapter;
    public HomeworkAttachmentAdapter audioAdapter;
    public BottomSheetDialog attachSheet;

    public String batchCode;
    /**
     * Set only when an edit-mode detail brought attachments; it decides which max-count formula
     * the pickers use.
     */
    public boolean attachmentsLoaded;
    public MediaRecorder mediaRecorder;
    /**
     * Compared with the stop time so that recordings of 1000 ms or less are discarded.
     */
    public long recordingStartTime = 0;


    /**
     * Reset to null when a recording is too short, so stopRecording adds it only while it is still
     * non-null.
     */
    public Attachment voiceAttachment; // store while recording

    /**
     * Packs the arguments under the keys setUp reads back; the detail is always stored, but setUp
     * only reads it when isEditMode is true.
     */
    public static HomeworkCreateUpdateFragment newInstance(AssignmentDetail assignmentDetail, String batchCode,
                                                           boolean isEditMode, int totalStudents,int batchId) {
        HomeworkCreateUpdateFragment homeworkCreateUpdateFragment = new HomeworkCreateUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("PARAM_HOMEWORK", assignmentDetail);
        bundle.putString("PARAM_BATCH_CODE", batchCode);
        bundle.putBoolean("PARAM_EDIT", isEditMode);
        bundle.putInt("PARAM_BATCH_ID", batchId);
        bundle.putInt("PARAM_TOTAL_STUDENTS", totalStudents);
        homeworkCreateUpdateFragment.setArguments(bundle);
        return homeworkCreateUpdateFragment;
    }

    /**
     * The host must implement OnHomeworkSubmitListener; otherwise attaching throws right away,
     * before any submit is attempted.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeworkCreateUpdateFragment.OnHomeworkSubmitListener) {
            listener = (HomeworkCreateUpdateFragment.OnHomeworkSubmitListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * bindViews runs before the view is returned, so the presenter and the bound views exist by
     * the time setUp uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_create, container, false);

        bindViews(view);

        return view;
    }

    @OnClick(R.id.ll_select_students)
    public void onAddRecipientsClicked() {
        openStudentSelection();
    }

    /**
     * Logs the click with the current topic (trackEvent drops an empty topic) and hides the
     * keyboard before the sheet can cover it.
     */
    @OnClick(R.id.iv_attach)
    public void onAttachClicked() {
        String topic;
        if (et_topic.getText() != null) {
            topic = et_topic.getText().toString();
            trackEvent("Assignment add attachment click",batchCode,batchId,topic,null,null,-1);
        } else {
            topic = null;
            trackEvent("Assignment add attachment click",batchCode,batchId,topic,null,null,-1);
        }

        clearFocusAndHideKeyboard();
        // The cap uses the live list sizes: for example, 12 photos + 6 documents + 2 audio = 20,
        // which is at least 20, so the toast shows and the sheet stays closed.
        if (photoAttachments.size() + docAttachments.size() + audioAttachments.size() >= maxAttachments) {
            showToast("Can not add more than 20 files");
        } else {
            attachSheet.show();
        }
    }

    /**
     * Validation runs first, and only in create mode is a deadline earlier than now rejected, so
     * an edited assignment can keep a deadline that has already passed.
     */
    @OnClick(R.id.b_done)
    public void onDoneClicked() {
        Calendar calendar = Calendar.getInstance();
        if (validateForm()) {
            // Example: at 10:30 a deadline of 10:00 the same day gives 10:30 > 10:00 in millis, so
            // the toast shows and nothing is saved.
            if (!isEditMode && (calendar.getTimeInMillis() > submissionCalendar.getTimeInMillis())) {
                showToast("Submission date can't be current date and time.");
            } else {
                saveHomework();
            }
        }
    }

    /**
     * Picks the deadline in two steps: the date here, then the time in showDeadlineTimePicker,
     * which is chained from the date listener.
     */
    @OnClick(R.id.ll_select_date_time)
    public void onSelectDateTimeClicked() {
        clearFocusAndHideKeyboard();
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setDate(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is currentCalendar, which is now unless populateFromDetail moved it back to
        // an already-passed deadline.
        datePicker.setMinDate(currentCalendar.getTimeInMillis());
        // Only the year, month and day of submissionCalendar change here; hour and minute keep
        // their previous values until the time step succeeds.
        datePicker.setListener((year, month, date) -> {
            submissionCalendar.set(Calendar.YEAR, year);
            submissionCalendar.set(Calendar.MONTH, month);
            submissionCalendar.set(Calendar.DATE, date);

            showDeadlineTimePicker();
        });
        datePicker.show(getChildFragmentManager(), DatePickerFragment.TAG);
    }

    @OnClick(R.id.iv_info)
    public void onLateInfo() {
        // A new info sheet is built on each tap; its cancel button only dismisses it.
        BottomSheetDialog infoSheet = new BottomSheetDialog(getBaseActivity());
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_late_submission, null);
        ((Button) sheetView.findViewById(R.id.tv_cancel)).setOnClickListener(v -> infoSheet.dismiss());
        infoSheet.setContentView(sheetView);
        infoSheet.show();
    }

    /**
     * Sends the current selection state to the selection screen; the result comes back to
     * onActivityResult under request code 12345 and replaces these fields.
     */
    public final void openStudentSelection() {
        Intent intent = new Intent(getActivity(), SelectHomeworkStudentActivity.class);
        intent.putExtra("EXTRA_BATCH_CODE", batchCode);
        intent.putExtra("EXTRA_IS_ALL_SELECTED", allStudentsSelected);
        intent.putExtra("EXTRA_SELECTED_ITEMS", selectedStudentIds);
        intent.putExtra("EXTRA_UNSELECTED_ITEMS", unselectedStudentIds);
        intent.putExtra("EXTRA_TOTAL_STUDENTS_COUNT", totalStudents);

        startActivityForResult(intent, 12345);
    }

    /**
     * Meant to run after setupAttachmentLists, because it appends to the attachment lists and
     * notifies their adapters.
     */
    public final void populateFromDetail() {
        if (assignmentDetail != null) {
            et_topic.setText(assignmentDetail.getTopic() == null ? "" : assignmentDetail.getTopic());
            et_notes.setText((assignmentDetail.getNotes() != null) ? assignmentDetail.getNotes() : "");

            // A submission date of -1 means none is stored, so submissionCalendar keeps the
            // current time.
            if (assignmentDetail.getSubmissionDate() != -1) {
                submissionCalendar.setTimeInMillis(assignmentDetail.getSubmissionDate());
                // A deadline in the past pulls currentCalendar back to it, so the date picker
                // starts on that day and does not refuse it as the minimum; for example, a
                // deadline of yesterday at 17:00 makes yesterday both the start and the minimum.
                if (assignmentDetail.getSubmissionDate() < System.currentTimeMillis()) {
                    currentCalendar.setTimeInMillis(assignmentDetail.getSubmissionDate());
                }
            }

            // The label is always filled here, so tv_change_deadline ends up visible.
            tv_submission_date_time.setText(DateUtils2.formatDate(submissionCalendar.getTime(), "dd MMM yyyy, hh:mm aa"));
            tv_change_deadline.setVisibility(TextUtils.isEmpty(tv_submission_date_time.getText()) ? View.GONE : View.VISIBLE);
            totalStudents = assignmentDetail.getTotalStudentsInBatch();


            // Example in all-selected mode: 30 students in the batch with 4 unselected shows "26
            // Students"; no unselected students shows "All Students".
            if (assignmentDetail.getAllSelected() == 1) {
                allStudentsSelected = true;
                if (assignmentDetail.getUnselectedStudents() != null && assignmentDetail.getUnselectedStudents().size() > 0) {
                    int unselectedStudentCount = assignmentDetail.getUnselectedStudents().size();
                    tv_selected.setVisibility(View.VISIBLE);
                    tv_selected.setText((totalStudents - unselectedStudentCount) + " Students");
                } else {
                    tv_selected.setVisibility(View.VISIBLE);
                    tv_selected.setText("All Students");
                }
            } else {
                // In explicit mode the count is the selected size minus the unselected size, each
                // taken as 0 when its list is null or empty; for example, 10 and 0 gives "10
                // Students".
                allStudentsSelected = false;
                int unselectedStudentCount = assignmentDetail.getUnselectedStudents() != null && assignmentDetail.getUnselectedStudents().size() > 0 ? assignmentDetail.getUnselectedStudents().size() : 0;
                int selectedStudentCount = assignmentDetail.getSelectedStudents() != null && assignmentDetail.getSelectedStudents().size() > 0 ? assignmentDetail.getSelectedStudents().size() : 0;
                int totalSelected = selectedStudentCount - unselectedStudentCount;
                tv_selected.setVisibility(View.VISIBLE);
                tv_selected.setText(totalSelected + " Students");
            }

            // The fragment's lists are replaced by the detail's lists rather than copied into.
            selectedStudentIds = assignmentDetail.getSelectedStudents();
            unselectedStudentIds = assignmentDetail.getUnselectedStudents();


            // Each attachment is sorted by the file type the presenter derives from its URL:
            // images first, then documents, and anything else goes to the audio list.
            if (assignmentDetail.getAttachments() != null) {
                for (Attachment attachment : assignmentDetail.getAttachments()) {
                    String realPath = presenter.getFileType(attachment.getUrl());
                    if (FileUtils.isImage(realPath)) {
                        photoAttachments.add(attachment);
                        continue;
                    }
                    if (FileUtils.isDocument(realPath)) {
                        docAttachments.add(attachment);
                        continue;
                    }
                    audioAttachments.add(attachment);
                }
                // Switches both pickers to computing their remaining room from attachmentCount.
                attachmentsLoaded=true;
                photoAdapter.notifyDataSetChanged();
                docAdapter.notifyDataSetChanged();
                audioAdapter.notifyDataSetChanged();
                // Seeds attachmentCount with the total just loaded, for example 3 photos + 1
                // document + 0 audio = 4.
                attachmentCount = photoAdapter.getItemCount()+docAdapter.getItemCount()+audioAdapter.getItemCount();
            }

            // A value of -1 leaves the checkbox as the layout set it; any other value checks it
            // only when it equals YES.
            if (assignmentDetail.getNotifyAfterDeadline() != -1)
                cb_send_sms_deadline.setChecked(assignmentDetail.getNotifyAfterDeadline() == YesNo.YES.getValue());
            if (assignmentDetail.getLateSubmission() != -1)
                cb_late_submission.setChecked(assignmentDetail.getLateSubmission() == YesNo.YES.getValue());
            if (assignmentDetail.getSendSms() != -1)
                cb_send_sms_homework.setChecked(assignmentDetail.getSendSms() == YesNo.YES.getValue());

            b_done.setText("Save changes");

        }
    }


    /**
     * Builds a fresh AssignmentDetail from the form instead of changing the loaded one; the id is
     * copied only in edit mode, and no attachments are set here.
     */
    public final void saveHomework() {
        AssignmentDetail assignment = new AssignmentDetail();
        if (assignmentDetail != null)
            assignment.setId(assignmentDetail.getId());
        assignment.setTopic(String.valueOf(et_topic.getText()));
        assignment.setSubmissionDate(submissionCalendar.getTimeInMillis());
        // An empty notes field is sent as null rather than an empty string.
        assignment.setNotes(TextUtils.isEmpty(et_notes.getText()) ? null : String.valueOf(et_notes.getText()));
        assignment.setSendSms(cb_send_sms_homework.isChecked() ? YesNo.YES.getValue() : YesNo.NO.getValue());
        assignment.setNotifyAfterDeadline(cb_send_sms_deadline.isChecked() ? YesNo.YES.getValue() : YesNo.NO.getValue());
        assignment.setLateSubmission(cb_late_submission.isChecked() ? YesNo.YES.getValue() : YesNo.NO.getValue());

        assignment.setSelectedStudents(selectedStudentIds);
        assignment.setUnselectedStudents(unselectedStudentIds);
        // Stored as 1 or 0, the same encoding populateFromDetail tests with getAllSelected() == 1.
        assignment.setAllSelected(allStudentsSelected ? 1 : 0);

        // The formatted deadline label is what the event records as the due date.
        trackEvent("Assignment click",batchCode,batchId,assignment.getTopic(),tv_submission_date_time.getText().toString(),null,-1);

        // listener is set in onAttach and cleared in onDestroy, so this relies on being called
        // while the fragment is attached.
        listener.onSubmitHomework(assignment);
    }

    /**
     * Implemented by the host activity, which receives the assembled assignment from saveHomework.
     */
    public interface OnHomeworkSubmitListener {
        void onSubmitHomework(AssignmentDetail assignmentDetail);
    }

    /**
     * Resumes the action that requested the permission: 2131 comes from checkStoragePermission,
     * 2346 from requestImagePermission, 2345 from requestDocumentPermission and 101 from
     * startVoiceNote. A denial does nothing here.
     */
    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        super.onPermissionResult(requestCode, granted);
        if (granted) {
            switch (requestCode) {
                case 2131:
                    photoAdapter.setClickable(true);
                    docAdapter.setClickable(true);
                    audioAdapter.setClickable(true);
                    break;

                case 2346:
                    launchImagePicker();
                    break;
                case 2345:
                    launchDocumentPicker();
                    break;
                case 101:
                    showRecordDialog();
                    break;
            }
        }
    }

    @Override
    public void setUp(View view) {
        // Arguments are read before anything else, because the later steps depend on the edit
        // flag, the batch and the detail.
        isEditMode = getArguments().getBoolean("PARAM_EDIT");
        totalStudents = getArguments().getInt("PARAM_TOTAL_STUDENTS");
        if (isEditMode) {
            assignmentDetail = getArguments().getParcelable("PARAM_HOMEWORK");
        }
        batchCode = getArguments().getString("PARAM_BATCH_CODE");
        batchId = getArguments().getInt("PARAM_BATCH_ID");
        presenter.setBatchId(String.valueOf(batchId));
        // Both calendars must exist before the label is formatted and before populateFromDetail
        // may move them.
        submissionCalendar = Calendar.getInstance();
        currentCalendar = Calendar.getInstance();
        // The label starts as the current date and time, so the deadline text is never empty in
        // create mode.
        tv_submission_date_time.setText(DateUtils2.formatDate(submissionCalendar.getTime(), "dd MMM yyyy, hh:mm aa"));
        // Lets the notes field scroll its own text; nested scrolling is turned off for it and for
        // the three lists.
        et_notes.setMovementMethod(new ScrollingMovementMethod());

        ViewCompat.setNestedScrollingEnabled(et_notes, false);
        ViewCompat.setNestedScrollingEnabled(rv_attachments_photos, false);
        ViewCompat.setNestedScrollingEnabled(rv_attachments_docs, false);
        ViewCompat.setNestedScrollingEnabled(rv_attachments_audio, false);
        // The lists and adapters must exist before populateFromDetail fills them.
        setupAttachmentLists();

        // With the defaults (all selected, nothing unselected) this shows "All Students" and makes
        // the label visible.
        updateStudentSelectionLabel();

        // Built after the presenter is attached, because the sheet asks the presenter whether
        // voice notes are enabled.
        setupAttachSheet();

        if (isEditMode) {
            populateFromDetail();
        }

        // This watcher reacts to no events; all three callbacks are empty.
        et_topic.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        tv_late_submission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_late_submission.setChecked(!cb_late_submission.isChecked());
            }
        });

        tv_send_sms_deadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_send_sms_deadline.setChecked(!cb_send_sms_deadline.isChecked());
            }
        });

        tv_send_sms_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_send_sms_homework.setChecked(!cb_send_sms_homework.isChecked());
            }
        });


    }

    /**
     * Detaches the presenter, drops the host reference and releases a recorder that is still held,
     * for example when the fragment is destroyed while recording; the recorder is released without
     * being stopped.
     */
    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();

        listener = null;
        if (mediaRecorder != null) {
            isRecording = false;
            mediaRecorder.release();
            mediaRecorder = null;
        }
        super.onDestroy();
    }

    /**
     * Injection has to come first, because presenter.setView needs the injected presenter; the
     * ButterKnife unbinder is handed to the base class.
     */
    public final void bindViews(View view) {
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this, view));
        presenter.setView(this);
    }

    public final void clearFocusAndHideKeyboard() {
        et_topic.clearFocus();
        et_notes.clearFocus();
        hideKeyboard();
    }

    /**
     * Checks in order and stops at the first failure, so only one toast shows: recipients, then an
     * empty topic, then a topic shorter than 2 characters (for example "A"), then the deadline
     * label. Returns true only when every check passes.
     */
    public final boolean validateForm() {
        boolean error = false;
        if (tv_selected.getVisibility() == View.GONE) {
            error = true;
            showToast("Please select student(s)");
        }
        if (!error) {
            if (TextUtils.isEmpty(et_topic.getText())) {
                error = true;
                showToast("Topic name required");
            } else if (String.valueOf(et_topic.getText()).length() < 2) {
                error = true;
                showToast("Topic name should be more than 2 chars");
            } else if (TextUtils.isEmpty(tv_submission_date_time.getText())) {
                error = true;
                showToast("Please select submission date");
            }
        }
        return !error;
    }

    /**
     * Gives each list its own adapter; removal callbacks update both the shared list and
     * attachmentCount, and the fallback callback rechecks storage permission.
     */
    public final void setupAttachmentLists() {
        rv_attachments_photos.setHasFixedSize(true);
        rv_attachments_photos.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        photoAttachments = new ArrayList<>();
        photoAdapter = new HomeworkAttachmentAdapter(getBaseActivity(), photoAttachments, presenter, false, true);
        rv_attachments_photos.setAdapter(photoAdapter);
        photoAdapter.setListener(new HomeworkAttachmentAdapter.OnAttachmentActionListener() {
            @Override
            public void onAttachmentRemoved(Attachment attachment) {
                // Photo and document removals lower attachmentCount only when the attachment's id
                // is not -1.
                if(attachment.getId()!=-1)
                    attachmentCount--;
                photoAttachments.remove(attachment);
                photoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFallbackClicked() {
                checkStoragePermission();
            }
        });

        rv_attachments_docs.setHasFixedSize(true);
        rv_attachments_docs.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        docAttachments = new ArrayList<>();
        docAdapter = new HomeworkAttachmentAdapter(getBaseActivity(), docAttachments, presenter, false, true);
        rv_attachments_docs.setAdapter(docAdapter);
        docAdapter.setListener(new HomeworkAttachmentAdapter.OnAttachmentActionListener() {
            @Override
            public void onAttachmentRemoved(Attachment attachment) {
                if(attachment.getId()!=-1)
                    attachmentCount--;
                docAttachments.remove(attachment);
                docAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFallbackClicked() {
                checkStoragePermission();
            }
        });

        rv_attachments_audio.setHasFixedSize(true);
        rv_attachments_audio.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        audioAttachments = new ArrayList<>();
        audioAdapter = new HomeworkAttachmentAdapter(getBaseActivity(), audioAttachments, presenter, false, true);
        rv_attachments_audio.setAdapter(audioAdapter);
        audioAdapter.setListener(new HomeworkAttachmentAdapter.OnAttachmentActionListener() {
            @Override
            public void onAttachmentRemoved(Attachment attachment) {
                // Audio removals always lower the count, mirroring the increment stopRecording
                // makes for each kept recording.
                attachmentCount--;
                audioAttachments.remove(attachment);
                audioAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFallbackClicked() {
                checkStoragePermission();
            }
        });
    }

    /**
     * The sheet is built once in setUp, so the topic captured here is the text at setup time, not
     * what the user types later, and every event fired from the sheet carries that snapshot.
     */
    public final void setupAttachSheet() {
        attachSheet = new BottomSheetDialog(getBaseActivity());
        String topic;
        if (et_topic.getText() != null) {
            topic = et_topic.getText().toString();
        } else {
            topic = null;
        }
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attach_new, null);
        LinearLayout llVoiceMemo = sheetView.findViewById(R.id.ll_voice_memo);
        LinearLayout llDoc = sheetView.findViewById(R.id.ll_doc);
        LinearLayout llImage = sheetView.findViewById(R.id.ll_image);
        Button cancel = sheetView.findViewById(R.id.tv_cancel);
        ImageView ivCancel = sheetView.findViewById(R.id.iv_close);

        // The voice-memo row is wired only when the presenter reports voice notes enabled;
        // otherwise its visibility stays as the layout defines it.
        if (presenter.getVoiceNoteEnabled() == YesNo.YES.getValue()) { // show voice layout
            llVoiceMemo.setVisibility(View.VISIBLE);
            // The topic is copied into final locals so the lambdas can capture it.
            String finalTopic = topic;
            llVoiceMemo.setOnClickListener(v -> {
                        trackEvent("Assignment attachment type selected",batchCode,batchId,finalTopic,null, "Voice Note",-1);
                        attachSheet.dismiss();
                        startVoiceNote();
                    }
            );
        }
        String finalTopic1 = topic;
        llDoc.setOnClickListener(v -> {
            trackEvent("Assignment attachment type selected",batchCode,batchId,finalTopic1,null, "Document",-1);
            attachSheet.dismiss();
            requestDocumentPermission();
        });

        llImage.setOnClickListener(v -> {
            trackEvent("Assignment attachment type selected",batchCode,batchId,finalTopic1,null,"Image",-1);
            attachSheet.dismiss();
            requestImagePermission();
        });

        ivCancel.setOnClickListener(v -> attachSheet.dismiss());
        cancel.setOnClickListener(v -> attachSheet.dismiss());
        attachSheet.setContentView(sheetView);
    }

    /**
     * Starts the picker at currentCalendar's time. In create mode a time the presenter judges to
     * be past shows a toast and reopens the picker, repeating until a valid time is picked or the
     * picker is dismissed; for example, with today's date and a pick of 13:30 at 14:00.
     */
    public final void showDeadlineTimePicker() {
        TimePickerFragment timePicker = new TimePickerFragment();
        timePicker.setTime(currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE), false);
        timePicker.setTimeSetListener((hour, minutes) -> {
            if (!isEditMode && presenter.isPastTime(submissionCalendar, hour, minutes)) {
                showToast("Submission date can't be current date and time.");
                showDeadlineTimePicker();
            } else {
                // Only a valid time is written, followed by the refreshed label and the "change"
                // link shown for a non-empty label.
                submissionCalendar.set(Calendar.HOUR_OF_DAY, hour);
                submissionCalendar.set(Calendar.MINUTE, minutes);
                tv_submission_date_time.setText(DateUtils2.formatDate(submissionCalendar.getTime(), "dd MMM yyyy, hh:mm aa"));
                tv_change_deadline.setVisibility(TextUtils.isEmpty(tv_submission_date_time.getText()) ? View.GONE : View.VISIBLE);
            }
        });
        timePicker.show(getChildFragmentManager(), TimePickerFragment.TAG);
    }

    /**
     * Hold-to-record: pressing starts recording, and releasing or cancelling stops it. The dialog
     * closes only when isRecording shows the start succeeded. Returning true consumes the touch so
     * the button's own click handling does not run.
     */
    public final void showRecordDialog() {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.layout_dialog_audio_record);

        recordingAnimation = dialog.findViewById(R.id.lavVoice);
        Button btnRecord = dialog.findViewById(R.id.btnStartStopRecording);

        btnRecord.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRecording();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isRecording) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss(); // dismiss dialog automatically
                        }
                        stopRecording();
                    }
                    return true;
            }
            return false;
        });

        dialog.show();
    }


    /**
     * Returns without recording when no output file can be created. The setters run in the order
     * MediaRecorder requires before prepare(): source, then output format, then output file and
     * encoder. The result is mono AAC in an MPEG-4 container at 16 kbps and 48 kHz, with a
     * 5-minute cap.
     */
    public final void startRecording() {
        File file = DownloadManager.ReceiptFileStorage.createRecordingFile(getContext());
        if (file == null) return;

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(file.getPath());
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setMaxDuration(300000); // 5 minutes = 300000 ms
        mediaRecorder.setAudioEncodingBitRate(16000);
        mediaRecorder.setAudioSamplingRate(48000);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The timer and isRecording are set only after start() succeeds, so a failed start
            // leaves isRecording false and releasing the button does nothing further.
            recordingStartTime = System.currentTimeMillis(); //  start timer
            isRecording = true;

            // The attachment is created now with the output path and added to the list only if
            // stopRecording keeps it.
            voiceAttachment = new Attachment();
            voiceAttachment.setLocalPath(file.getPath());
            recordingAnimation.playAnimation();

            Vibrator vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // VibrationEffect exists from API 26 onward; older devices use the plain
                // millisecond vibrate call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(100);
                }
            }

            showToast("Recording started");

        } catch (Exception e) {
            // Any failure in prepare or start lands here with a toast and a log entry, without
            // setting voiceAttachment.
            showToast("Recording failed");
            Log.e("AUDIO", "prepare() failed " + e.getMessage());
        }
    }

    /**
     * Stops and always releases the recorder in finally, then adds the recording only if it is
     * long enough.
     */
    public final void stopRecording() {
        isRecording = false;
        recordingAnimation.cancelAnimation();

        Vibrator vibrator = (Vibrator) requireContext()
                .getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            vibrator.vibrate(100);
        }

        try {
            mediaRecorder.stop();
            // Example: a hold of 800 ms gives 800 <= 1000, so the recording is called too short
            // and discarded.
            if (System.currentTimeMillis() - recordingStartTime <= 1000) {
                showToast("Recording too short");
                voiceAttachment = null;
            }
        } catch (Exception e) {
            // A failure from stop() is only printed; the release in finally still runs.
            e.printStackTrace();
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        //  Check if 1 second or less
        if (System.currentTimeMillis() - recordingStartTime <= 1000) {
            showToast("Recording too short");
            voiceAttachment = null;
        }

        // attachmentCount rises only for a kept recording, matching the unconditional decrement in
        // the audio removal callback.
        if (voiceAttachment != null) {
            attachmentCount++;                // Only increment after successful recording
            audioAttachments.add(voiceAttachment);
            audioAdapter.notifyDataSetChanged();

            String topic = (et_topic.getText() != null) ? et_topic.getText().toString() : null;
            trackEvent("Assignment Voice Note", batchCode, batchId, topic, null, null, -1);

            Toast.makeText(requireContext(), "Recording completed", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateStudentSelectionLabel() {
        tv_selected.setVisibility(View.VISIBLE);

        if (allStudentsSelected) {
            // Case: All selected mode
            if (unselectedStudentIds.size() > 0) {
                // Some students unselected -> show selected count
                int selectedCount = totalStudents - unselectedStudentIds.size();
                tv_selected.setText(selectedCount + " Students");
            } else {
                // No deselection -> all students
                tv_selected.setText("All Students");
            }
        } else {
            // Case: Manually selected students
            if (selectedStudentIds.size() == totalStudents) {
                // Edge case: Even manual selection = all students
                tv_selected.setText("All Students");
            } else {
                tv_selected.setText(selectedStudentIds.size() + " Students");
            }
        }
    }


    /**
     * While storage permission is missing, the adapters are made unclickable and request 2131 is
     * raised; onPermissionResult makes them clickable again only if it is granted.
     */
    public final void checkStoragePermission() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            photoAdapter.setClickable(true);
            docAdapter.setClickable(true);
            audioAdapter.setClickable(true);
        } else {
            photoAdapter.setClickable(false);
            docAdapter.setClickable(false);
            audioAdapter.setClickable(false);
            askPermissions(2131, presenter.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    /**
     * Rechecks the cap, because a recording adds to the audio list, then needs both the microphone
     * and storage permissions before opening the record dialog, or asks for both under code 101.
     */
    public final void startVoiceNote() {
        Analytics.logEvent("Voice Note Assignment");

        if (photoAttachments.size() + docAttachments.size() + audioAttachments.size() >= maxAttachments) {
            showToast("Can not add more than 20 files");
            return;
        }

        if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRecordDialog();
        } else {
            askPermissions(101, presenter.getPermissionRequests(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    public final void requestDocumentPermission() {
        hideKeyboard();
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchDocumentPicker();
        } else {
            askPermissions(2345, presenter.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    /**
     * Needs both storage and camera permissions; otherwise both are requested under 2346 and the
     * picker opens from onPermissionResult once granted.
     */
    public final void requestImagePermission() {
        hideKeyboard();
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
            launchImagePicker();
        } else {
            askPermissions(2346, presenter.getPermissionRequests(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    /**
     * Preselects the photos and documents that already have a local path. The remaining room is
     * maxAttachments - attachmentCount once attachments are loaded (for example, 20 - 5 = 15),
     * otherwise maxAttachments minus the audio count (for example, 20 - 2 = 18).
     */
    public final void launchImagePicker() {
        if (photoAttachments.size() + docAttachments.size() + audioAttachments.size() >= maxAttachments)
            showToast("Can not add more than 20 files");
        else if (attachmentsLoaded) {
            ArrayList<Uri> pathList = new ArrayList<>();
            pathList.addAll(collectPickerUris(photoAttachments));
            pathList.addAll(collectPickerUris(docAttachments));
            FilePickerBuilder builder = FilePickerBuilder.getInstance();
            builder.setMaxCount(maxAttachments - attachmentCount);
            builder.setSelectedFiles(pathList);
            builder.setActivityTheme(R.style.FilePickerTheme);
            builder.a(true);
            builder.sortDocumentsBy(SortingTypes.NAME);
            builder.pickPhoto(requireActivity());
        } else {
            ArrayList<Uri> pathList = new ArrayList<>();
            pathList.addAll(collectPickerUris(photoAttachments));
            pathList.addAll(collectPickerUris(docAttachments));
            FilePickerBuilder builder = FilePickerBuilder.getInstance();
            builder.setMaxCount(maxAttachments - audioAdapter.getItemCount());
            builder.setSelectedFiles(pathList);
            builder.a(true);
            builder.sortDocumentsBy(SortingTypes.NAME);
            builder.setActivityTheme(R.style.FilePickerTheme);
            builder.pickPhoto(requireActivity());
        }
    }

    /**
     * Same flow and max-count rules as launchImagePicker, ending in the document picker instead of
     * the photo picker.
     */
    public final void launchDocumentPicker() {
        if (photoAttachments.size() + docAttachments.size() + audioAttachments.size() >= maxAttachments)
            showToast("Can not add more than 20 files");
        else if (attachmentsLoaded) {
            ArrayList<Uri> pathList = new ArrayList<>();
            pathList.addAll(collectPickerUris(photoAttachments));
            pathList.addAll(collectPickerUris(docAttachments));
            FilePickerBuilder builder = FilePickerBuilder.getInstance();
            builder.setMaxCount(maxAttachments - attachmentCount);
            builder.setSelectedFiles(pathList);
            builder.setActivityTheme(R.style.FilePickerTheme);
            builder.a(true);
            builder.sortDocumentsBy(SortingTypes.NAME);
            builder.pickFile(requireActivity());
        }
        else {
            ArrayList<Uri> pathList = new ArrayList<>();
            pathList.addAll(collectPickerUris(photoAttachments));
            pathList.addAll(collectPickerUris(docAttachments));
            FilePickerBuilder builder = FilePickerBuilder.getInstance();
            builder.setMaxCount(maxAttachments - audioAdapter.getItemCount());
            builder.setSelectedFiles(pathList);
            builder.a(true);
            builder.sortDocumentsBy(SortingTypes.NAME);
            builder.setActivityTheme(R.style.FilePickerTheme);
            builder.pickFile(requireActivity());
        }
    }

    /**
     * Keeps the local path of each attachment whose URL is empty after trimming; it calls trim()
     * on getUrl() directly.
     */
    public final ArrayList<String> collectLocalPaths(ArrayList<Attachment> attachments) {
        ArrayList<String> pathList = new ArrayList<>();
        for (Attachment att : attachments) {
            if (TextUtils.isEmpty(att.getUrl().trim()))
                pathList.add(att.getLocalPath());
        }
        return pathList;
    }

    /**
     * Only attachments with a non-empty local path give a URI, so the picker preselects files
     * added here and not ones loaded with the assignment.
     */
    public final ArrayList<Uri> collectPickerUris(ArrayList<Attachment> attachments) {
        ArrayList<Uri> uriList = new ArrayList<>();
        for (Attachment att : attachments) {
            if (!TextUtils.isEmpty(att.getLocalPath())) {
                uriList.add(att.getPathUri());
            }
        }
        return uriList;
    }

    /**
     * Concatenates in the order photos, audio, documents, the same order as getAllAttachments.
     */
    public ArrayList<String> getAllLocalPaths() {
        ArrayList<String> stringList = new ArrayList<>();
        stringList.addAll(collectLocalPaths(photoAttachments));
        stringList.addAll(collectLocalPaths(audioAttachments));
        stringList.addAll(collectLocalPaths(docAttachments));
        return stringList;
    }

    /**
     * Returns a new list, but the Attachment objects in it are the ones the adapters hold.
     */
    public ArrayList<Attachment> getAllAttachments(){
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        attachmentList.addAll(photoAttachments);
        attachmentList.addAll(audioAttachments);
        attachmentList.addAll(docAttachments);
        return attachmentList;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String topic;
        if (et_topic.getText() != null) {
            topic = et_topic.getText().toString();
        } else {
            topic = null;
        }
        // 233 and 234 deliver the file picker's selected photos and documents
        switch (requestCode) {
            // A confirmed selection replaces the mode and both id lists, then refreshes the label.
            case 12345:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    allStudentsSelected = data.getBooleanExtra("EXTRA_IS_ALL_SELECTED", false);
                    selectedStudentIds = data.getIntegerArrayListExtra("EXTRA_SELECTED_ITEMS");
                    unselectedStudentIds = data.getIntegerArrayListExtra("EXTRA_UNSELECTED_ITEMS");
                    updateStudentSelectionLabel();
                }
                break;

            // Treats the picker result as the full set of local photos wanted. For example, with
            // local photos A and B and a result of B and C, A is removed, B is kept and C is
            // added. Photos without a local path are left alone.
            case 233:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getStringArrayListExtra("SELECTED_PHOTOS") != null) {
                        if (data.getStringArrayListExtra("SELECTED_PHOTOS").size() > 0) {
                            ArrayList<Uri> photoUris = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                            // The HashSet drops duplicate URIs, and only URIs whose resolved path
                            // is an image type are kept.
                            Set<Uri> setPhotos = new HashSet<>();
                            if (photoUris != null)
                                for (Uri uri : photoUris) {
                                    String path = FileUtils.getPath(requireContext(), uri.toString());
                                    if (FileUtils.isImage(presenter.getFileType(path)))
                                        setPhotos.add(uri);
                                }

                            trackEvent("Assignment attachment file selection Click",batchCode,batchId,
                                    topic,null,"Image",setPhotos.size());

                            ArrayList<Attachment> removeList = new ArrayList<>();
                            // URIs already present are taken out of the set, so only new ones
                            // become attachments below.
                            for (Attachment att : photoAttachments) {
                                if (!TextUtils.isEmpty(att.getLocalPath())) {
                                    if (setPhotos.contains(att.getPathUri()))
                                        setPhotos.remove(att.getPathUri());
                                    else
                                        removeList.add(att);
                                }
                            }
                            photoAttachments.removeAll(removeList);
                            for (Uri uri : setPhotos) {
                                photoAttachments.add(createAttachment(uri.toString()));
                            }
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Same reconciliation as the photo case, applied to the document list and filtered by
            // document type.
            case 234:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getStringArrayListExtra("SELECTED_DOCS") != null) {
                        if (data.getStringArrayListExtra("SELECTED_DOCS").size() > 0) {
                            ArrayList<Uri> photoUris = data.getParcelableArrayListExtra("SELECTED_DOCS");
                            Set<Uri> setPhotos = new HashSet<>();
                            for (Uri uri : photoUris) {
                                String path = FileUtils.getPath(requireContext(), uri.toString());
                                if (FileUtils.isDocument(presenter.getFileType(path)))
                                    setPhotos.add(uri);
                            }

                            trackEvent("Assignment attachment file selection Click",batchCode,batchId,
                                    topic,null,"Document",setPhotos.size());

                            ArrayList<Attachment> removeList = new ArrayList<>();
                            for (Attachment att : docAttachments) {
                                if (!TextUtils.isEmpty(att.getLocalPath())) {
                                    if (setPhotos.contains(att.getPathUri()))
                                        setPhotos.remove(att.getPathUri());
                                    else
                                        removeList.add(att);
                                }
                            }
                            docAttachments.removeAll(removeList);
                            for (Uri uri : setPhotos) {
                                docAttachments.add(createAttachment(uri.toString()));
                            }
                            docAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }


    /**
     * Finds the entry with the same local path in the list chosen by its file type and swaps it in
     * through the adapter. Nothing changes when no list matches the type or no entry has that
     * path.
     */
    public void updateAttachment(Attachment attachment) {
        String realPath = presenter.getFileType(attachment.getLocalPath());
        if (FileUtils.isImage(realPath)) {
            for (int i = 0; i < photoAttachments.size(); i++) {
                if (photoAttachments.get(i).getLocalPath().equals(attachment.getLocalPath())) {
                    photoAdapter.replaceAttachment(i, attachment);
                    break;
                }
            }
        } else if (FileUtils.isDocument(realPath)) {
            for (int i = 0; i < docAttachments.size(); i++) {
                if (docAttachments.get(i).getLocalPath().equals(attachment.getLocalPath())) {
                    docAdapter.replaceAttachment(i, attachment);
                    break;
                }
            }
        } else if (FileUtils.isAudio(realPath)) {
            for (int i = 0; i < audioAttachments.size(); i++) {
                if (audioAttachments.get(i).getLocalPath().equals(attachment.getLocalPath())) {
                    audioAdapter.replaceAttachment(i, attachment);
                    break;
                }
            }
        }
    }

    /**
     * Builds a local, not-yet-uploaded attachment. The URI is stored so onActivityResult can match
     * later picker results against it, and the resolved file path is stored for type checks and
     * upload.
     */
    public final Attachment createAttachment(String uri) {
        Attachment attachment = new Attachment();
        String filePath = FileUtils.getPath(requireContext(), uri);
        attachment.setPathUri(Uri.parse(uri));
        attachment.setLocalPath(filePath);
        attachment.setIsUploaded(0);
        return attachment;
    }

    /**
     * Builds an analytics map with the action, batch id and batch code always present. The name,
     * due date, type and size are added only when non-empty, non-null or not -1. Any exception,
     * including requireContext failing after detach, is logged instead of thrown.
     */
    public final void trackEvent(String action,String batchCode, int batchId,String assignmentName,
                            String dueDate,String attachmentType,int attachmentSize){

        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ACTION", action);
            map.put("batchId", batchId);
            map.put("batchCode",batchCode);
            if(!TextUtils.isEmpty(assignmentName))
                map.put("assignmentName",assignmentName);
            if(dueDate!=null)
                map.put("assignmentDueDate",dueDate);
            if(attachmentType!=null)
                map.put("assignmentAttachmentType",attachmentType);
            if(attachmentSize!=-1)
                map.put("attachmentSize",attachmentSize);
            AnalyticsTracker.track(map, requireContext());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }
}
