/*
 * Shows one homework assignment to a student or parent, and lets a student attach documents,
 * photos and recorded voice notes as answers, upload them, and submit or resubmit. onCreate reads
 * the homework and batch ids from the intent, injects the presenter and asks it for the detail,
 * and the presenter calls bindHomeworkDetail back. bindHomeworkDetail fills the screen and uses
 * the status string to decide whether answers can be added, edited or submitted. New answers live
 * in three per-type lists beside savedAnswers from the server, and updateAnswerList merges all
 * four into the answers adapter and recomputes the file limit. Submitting first uploads every
 * answer that has no URL through AttachmentUploadDialog, then passes the full list to the
 * presenter, which replies through showSubmissionResult or resetSubmitState. The isSubmitting flag
 * and the submit button's enabled state block double submission and are cleared on every path that
 * ends a submit attempt.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import timber.log.Timber;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.homework.AssignmentStudentDetail;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.detail.AttachmentsAdapter;
import co.valmera.gca.R;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.common.upload.AttachmentUploadDialog;
import co.valmera.app.ui.student.batch.homework.HomeworkDetailPresenter;
import co.valmera.app.ui.student.batch.homework.HomeworkDetailView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DownloadManager;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.ViewUtils;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Acts as the presenter's HomeworkDetailView, receiving bindHomeworkDetail, showSubmissionResult
 * and resetSubmitState. It is also the AttachmentListener for all three adapters, receiving
 * onAttachmentBlocked and onAttachmentRemoved.
 */
public class StudentHomeworkDetailActivity extends BaseActivity implements HomeworkDetailView, AttachmentsAdapter.AttachmentListener {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.tv_hw_status)
    public TextView tv_hw_status;

    @BindView(R.id.tv_homework_name)
    public TextView tv_homework_name;

    @BindView(R.id.tv_assignee_name)
    public TextView tv_assignee_name;

    @BindView(R.id.tv_time)
    public TextView tv_time;

    @BindView(R.id.tv_notes)
    public TextView tv_notes;

    @BindView(R.id.tv_remarks)
    public TextView tv_remarks;

    @BindView(R.id.tv_attachment_heading)
    public TextView tv_attachment_heading;

    @BindView(R.id.tv_submissions)
    public TextView tv_submissions;

    @BindView(R.id.tv_read_more)
    public TextView tv_read_more;

    @BindView(R.id.tv_read_less)
    public TextView tv_read_less;

    @BindView(R.id.rv_questions)
    public RecyclerView rv_questions;

    @BindView(R.id.rv_answers)
    public RecyclerView rv_answers;

    @BindView(R.id.tv_answers_heading)
    public TextView tv_answers_heading;

    @BindView(R.id.tv_answers_view_more)
    public TextView tv_answers_view_more;

    @BindView(R.id.tv_answers_view_less)
    public TextView tv_answers_view_less;

    /**
     * ll_answers_edit, ll_answers_add and ll_answers_cancel switch among themselves: edit shows
     * for a submitted assignment, add shows while pending or editing, and cancel shows only while
     * editing.
     */
    @BindView(R.id.ll_answers_edit)
    public LinearLayout ll_answers_edit;

    @BindView(R.id.ll_answers_add)
    public LinearLayout ll_answers_add;

    @BindView(R.id.ll_answers_cancel)
    public LinearLayout ll_answers_cancel;

    @BindView(R.id.ll_attachments)
    public LinearLayout ll_attachments;

    @BindView(R.id.ll_notes)
    public LinearLayout ll_notes;

    @BindView(R.id.b_submit)
    public Button b_submit;

    /**
     * Container of b_submit; some statuses hide this container, while getCanSubmit controls the
     * button inside it, so both must be visible for the button to show.
     */
    @BindView(R.id.ll_btn_submit)
    public LinearLayout ll_btn_submit;

    @BindView(R.id.tv_remarks_read_more)
    public TextView tv_remarks_read_more;

    @BindView(R.id.tv_remarks_read_less)
    public TextView tv_remarks_read_less;

    @BindView(R.id.tv_attachment_view_more)
    public TextView tv_attachment_view_more;

    @BindView(R.id.tv_attachment_view_less)
    public TextView tv_attachment_view_less;

    @BindView(R.id.rv_remarks)
    public RecyclerView rv_remarks;

    @BindView(R.id.ll_remarks_text)
    public LinearLayout ll_remarks_text;

    @BindView(R.id.ll_remarks_attachments)
    public LinearLayout ll_remarks_attachments;

    @BindView(R.id.tv_remarks_attachment_heading)
    public TextView tv_remarks_attachment_heading;

    @BindView(R.id.tv_remarks_attachment_view_more)
    public TextView tv_remarks_attachment_view_more;

    @BindView(R.id.tv_remarks_attachment_view_less)
    public TextView tv_remarks_attachment_view_less;

    @BindView(R.id.tv_submitted_on)
    public TextView tv_submitted_on;

    @BindView(R.id.tv_answers_closed)
    public TextView tv_answers_closed;

    @BindView(R.id.ll_submitted_on)
    public LinearLayout ll_submitted_on;

    @BindView(R.id.tv_talk)
    public TextView tv_talk;

    @BindView(R.id.ll_talk)
    public LinearLayout ll_talk;

    @BindView(R.id.rv_answers_photos)
    public RecyclerView rv_answers_photos;

    @BindView(R.id.rv_answers_audio)
    public RecyclerView rv_answers_audio;

    /**
     * Set by injectDependencies, so it is null until onCreate has passed the intent check.
     */
    @Inject
    public HomeworkDetailPresenter<HomeworkDetailView> presenter;

    /**
     * Only passed on to AttachmentUploadDialog for the uploads.
     */
    @Inject
    public DataManager dataManager;

    /**
     * Both come from the intent extras; batchId is also handed to the adapters as a String and
     * sent as the chat source id.
     */
    private int homeworkId, batchId;
    /**
     * questionsAdapter shows the tutor's attachments, remarksAdapter shows the remark attachments,
     * and answersAdapter shows saved and new answers merged by updateAnswerList.
     */
    private AttachmentsAdapter questionsAdapter, answersAdapter, remarksAdapter;

    /**
     * Set only by bindHomeworkDetail: true for "submitted" and false for "pending". It chooses
     * between the presenter's resubmitHomework and submitHomework.
     */
    private boolean isResubmit = false;

    /**
     * New answers from this session, kept apart by type so each picker result replaces only its
     * own list; counted together against maxAttachments.
     */
    private ArrayList<Attachment> documentAttachments;
    private ArrayList<Attachment> photoAttachments;
    private ArrayList<Attachment> audioAttachments;
    /**
     * savedAnswers holds answers already on the server; answersBackup is the snapshot taken when
     * editing starts, restored on cancel; removedAnswers holds saved answers the user deleted and
     * is sent with a resubmit.
     */
    private ArrayList<Attachment> savedAnswers, answersBackup,removedAnswers;
    /**
     * How many new files may still be added. updateAnswerList lowers it to 20 minus the
     * saved-answer count, with a floor of 0, so 5 saved answers leave room for 15 new ones.
     */
    private int maxAttachments = 20;

    private BottomSheetDialog attachSheet;
    /**
     * True from lockSubmitButton until resetSubmitState; while true, onSubmitClicked ignores taps.
     */
    private boolean isSubmitting = false;
    /**
     * Assigned by startRecording and set back to null by stopRecording and onDestroy after
     * release.
     */
    private MediaRecorder recorder;
    /**
     * Points at the animation in the most recently opened record dialog; startRecording and
     * stopRecording both use it.
     */
    private LottieAnimationView voiceAnimation;
    /**
     * Time at which recording actually started, used by stopRecording to drop clips of one second
     * or less.
     */
    private long recordStartTime = 0;
    /**
     * True only after MediaRecorder.start succeeded, so a finger lift after a failed start does
     * not call stopRecording.
     */
    private boolean isRecording = false;
    /**
     * Holds the new recording's file path until stopRecording keeps it in audioAttachments or
     * drops it.
     */
    private Attachment recordedAttachment;
    /**
     * Order matters: the component injects the presenter before setView is called on it, and
     * ButterKnife binds the views, which needs setContentView to have run, before
     * setupRecyclerViews touches them.
     */
    private void injectDependencies() {
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }



    /**
     * Called by the presenter and by every failure, cancel or dialog dismissal in the upload flow,
     * so the submit button never stays locked.
     */
    @Override
    public void resetSubmitState() {
        isSubmitting = false;
        findViewById(R.id.b_submit).setEnabled(true);
    }

    /**
     * Both extras are required. Without either one the activity finishes and returns before any
     * field is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_homework_detail_student);

        if (getIntent().hasExtra("PARAM_HOMEWORK_ID") && getIntent().hasExtra("PARAM_BATCH_ID")) {
            homeworkId = getIntent().getIntExtra("PARAM_HOMEWORK_ID", 0);
            batchId = getIntent().getIntExtra("PARAM_BATCH_ID", 0);
        } else {
            finish();
            showToast("Error loading homework\nTry again !!");
            return;
        }

        // The lists are created before setupRecyclerViews because it calls updateAnswersStatus,
        // which reads savedAnswers, and starts the fetch whose callback fills these lists.
        documentAttachments = new ArrayList<>();
        photoAttachments = new ArrayList<>();
        audioAttachments = new ArrayList<>();
        savedAnswers = new ArrayList<>();
        answersBackup = new ArrayList<>();
        removedAnswers = new ArrayList<>();
        injectDependencies();
        setupRecyclerViews();
    }

    /**
     * Detaches the view from the presenter and releases a recorder that is still open when the
     * screen closes during a recording.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        if (recorder != null) {
            isRecording = false;
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.homework));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Apart from its name, it also sets up the toolbar and attach sheet and starts the data fetch,
     * so it must run after injection and view binding.
     */
    private void setupRecyclerViews() {

        setupToolbar();
        tv_submissions.setVisibility(View.GONE);
        // Turning off nested scrolling lets the three lists scroll with the page instead of on
        // their own.
        ViewCompat.setNestedScrollingEnabled(rv_questions, false);
        ViewCompat.setNestedScrollingEnabled(rv_answers, false);
        ViewCompat.setNestedScrollingEnabled(rv_remarks, false);

        // Each adapter gets the batch and homework ids as Strings, and each reports back to this
        // activity.
        questionsAdapter = new AttachmentsAdapter(this, new ArrayList<>(), String.valueOf(batchId),this);
        questionsAdapter.setSessionInfo(String.valueOf(homeworkId),null);
        rv_questions.setLayoutManager(new LinearLayoutManager(this));
        rv_questions.setAdapter(questionsAdapter);

        remarksAdapter = new AttachmentsAdapter(this, new ArrayList<>(), String.valueOf(batchId),this);
        remarksAdapter.setSessionInfo(String.valueOf(homeworkId),null);
        rv_remarks.setLayoutManager(new LinearLayoutManager(this));
        rv_remarks.setAdapter(remarksAdapter);

        answersAdapter = new AttachmentsAdapter(this, new ArrayList<>(), String.valueOf(batchId), this);
        answersAdapter.setSessionInfo(String.valueOf(homeworkId),null);
        answersAdapter.setListener(this);
        rv_answers.setLayoutManager(new LinearLayoutManager(this));
        rv_answers.setAdapter(answersAdapter);
        setupAttachSheet();
        // An empty status skips the "pending" branch, so for a parent this only hides the student
        // controls before the data arrives.
        updateAnswersStatus("");
        // The presenter answers through bindHomeworkDetail once the detail is loaded.
        presenter.fetchHomeworkDetail(homeworkId);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 234: document picker, 233: photo picker
        if (requestCode == 234) {
            if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_DOCS") != null && data.getStringArrayListExtra("SELECTED_DOCS").size() > 0) {
                ArrayList<Uri> selectedDocs = data.getParcelableArrayListExtra("SELECTED_DOCS");
                // A set drops duplicate URIs, and only URIs whose type the presenter reports as a
                // document are kept.
                HashSet<Uri> selectedDoumentsSet = new HashSet<>();
                if (selectedDocs != null) {
                    for (Uri docUri : selectedDocs) {
                        String mimeType = presenter.getFileType(FileUtils.getPath(this, docUri.toString()));
                        if (FileUtils.isDocument(mimeType)) {
                            selectedDoumentsSet.add(docUri);
                        }
                    }
                }
                trackAnalytics("Assignment attachment file selection Click",batchId,homeworkId,"Document",selectedDoumentsSet.size(),-1);
                ArrayList<Attachment> toBeRemovedAnswers = new ArrayList<>();
                // The picker was preloaded with the current selection, so its result is the full
                // wanted set. Existing entries still selected are kept and taken out of the set,
                // unselected ones are dropped, and what remains in the set is new. For example,
                // with A and B held and B and C returned, A goes, B stays as is and C is added.
                for (Attachment attachment : documentAttachments) {
                    // Entries without a local path are left alone by this reconcile.
                    if (!TextUtils.isEmpty(attachment.getLocalPath())) {
                        if (selectedDoumentsSet.contains(attachment.getPathUri())) {
                            selectedDoumentsSet.remove(attachment.getPathUri());
                        } else {
                            toBeRemovedAnswers.add(attachment);
                        }
                    }
                }
                // Removal happens after the loop, because removing during the for-each would throw
                // ConcurrentModificationException.
                documentAttachments.removeAll(toBeRemovedAnswers);
                for (Uri docUri : selectedDoumentsSet) {
                    documentAttachments.add(createAttachment(docUri.toString()));
                }
                updateAnswerList();
            }
        } else if (requestCode == 233) {
            if (resultCode == RESULT_OK &&
                    data != null &&
                    data.getStringArrayListExtra("SELECTED_PHOTOS") != null &&
                    data.getStringArrayListExtra("SELECTED_PHOTOS").size() > 0) {
                ArrayList<Uri> selectedImages = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                // Same reconcile as the document branch, but filtered by image type and applied to
                // photoAttachments.
                HashSet<Uri> selectedPhotosSet = new HashSet<>();
                for (Uri imageURi : selectedImages) {
                    String mimeType = presenter.getFileType(FileUtils.getPath(this, imageURi.toString()));
                    if (FileUtils.isImage(mimeType)) {
                        selectedPhotosSet.add(imageURi);
                    }
                }
                trackAnalytics("Assignment attachment file selection Click",batchId,homeworkId,"Image",selectedPhotosSet.size(),-1);
                ArrayList<Attachment> toBeRemovedAnswers = new ArrayList<>();
                for (Attachment attachment : photoAttachments) {
                    if (!TextUtils.isEmpty(attachment.getLocalPath())) {
                        if (selectedPhotosSet.contains(attachment.getPathUri())) {
                            selectedPhotosSet.remove(attachment.getPathUri());
                        } else {
                            toBeRemovedAnswers.add(attachment);
                        }
                    }
                }
                photoAttachments.removeAll(toBeRemovedAnswers);
                for (Uri imageUri : selectedPhotosSet) {
                    photoAttachments.add(createAttachment(imageUri.toString()));
                }
                updateAnswerList();
            }
        }
    }

    @OnClick(R.id.tv_read_more)
    public void onReadMoreClicked() {
        // Removing the ellipsis and the two-line cap shows the whole note; onReadLessClicked puts
        // both back.
        tv_notes.setEllipsize(null);
        tv_notes.setMaxLines(Integer.MAX_VALUE);
        tv_read_less.setVisibility(View.VISIBLE);
        tv_read_more.setVisibility(View.GONE);

    }

    @OnClick(R.id.tv_remarks_read_more)
    public void onRemarksReadMoreClicked() {
        // Same expand and collapse as the notes, applied to the tutor remarks.
        tv_remarks.setEllipsize(null);
        tv_remarks.setMaxLines(Integer.MAX_VALUE);
        tv_remarks_read_less.setVisibility(View.VISIBLE);
        tv_remarks_read_more.setVisibility(View.GONE);
    }

    @OnClick(R.id.tv_remarks_read_less)
    public void onRemarksReadLessClicked() {
        tv_remarks.setEllipsize(TextUtils.TruncateAt.END);
        tv_remarks.setMaxLines(2);
        tv_remarks_read_less.setVisibility(View.GONE);
        tv_remarks_read_more.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_read_less)
    public void onReadLessClicked() {
        tv_notes.setEllipsize(TextUtils.TruncateAt.END);
        tv_notes.setMaxLines(2);
        tv_read_less.setVisibility(View.GONE);
        tv_read_more.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_attachment_view_more)
    public void onAttachmentViewMoreClicked() {
        tv_attachment_view_more.setVisibility(View.GONE);
        tv_attachment_view_less.setVisibility(View.VISIBLE);
        // The adapter decides how many rows to show; bindHomeworkDetail shows these toggles only
        // when there are three or more items.
        questionsAdapter.setShowAll(true);
    }

    @OnClick(R.id.tv_remarks_attachment_view_more)
    public void onRemarksViewMoreClicked() {
        tv_remarks_attachment_view_more.setVisibility(View.GONE);
        tv_remarks_attachment_view_less.setVisibility(View.VISIBLE);
        remarksAdapter.setShowAll(true);
    }

    @OnClick(R.id.tv_attachment_view_less)
    public void onAttachmentViewLessClicked() {
        tv_attachment_view_more.setVisibility(View.VISIBLE);
        tv_attachment_view_less.setVisibility(View.GONE);
        questionsAdapter.setShowAll(false);
    }

    @OnClick(R.id.tv_remarks_attachment_view_less)
    public void onRemarksViewLessClicked() {
        tv_remarks_attachment_view_more.setVisibility(View.VISIBLE);
        tv_remarks_attachment_view_less.setVisibility(View.GONE);
        remarksAdapter.setShowAll(false);
    }

    @OnClick(R.id.tv_answers_view_more)
    public void onAnswersViewMoreClicked() {
        tv_answers_view_more.setVisibility(View.GONE);
        tv_answers_view_less.setVisibility(View.VISIBLE);
        answersAdapter.setShowAll(true);
    }

    @OnClick(R.id.tv_answers_view_less)
    public void onAnswersViewLessClicked() {
        tv_answers_view_more.setVisibility(View.VISIBLE);
        tv_answers_view_less.setVisibility(View.GONE);
        answersAdapter.setShowAll(false);
    }


    @OnClick(R.id.ll_answers_edit)
    public void onEditAnswersClicked() {
        // Takes a snapshot of savedAnswers in answersBackup so cancelling can restore any saved
        // answers removed while editing.
        answersAdapter.setRemovable(true);
        answersBackup.clear();
        answersBackup.addAll(savedAnswers);
        ll_answers_cancel.setVisibility(View.VISIBLE);
        ll_answers_edit.setVisibility(View.GONE);
        tv_answers_view_more.setVisibility(View.GONE);
        tv_answers_view_less.setVisibility(View.GONE);
        ll_answers_add.setVisibility(View.VISIBLE);
    }

    /**
     * Only savedAnswers and removedAnswers are restored. New files in the per-type lists stay, and
     * updateAnswerList then rebuilds the adapter from all four lists.
     */
    @OnClick(R.id.ll_answers_cancel)
    public void onCancelEditAnswersClicked() {
        answersAdapter.setRemovable(false);
        ll_answers_cancel.setVisibility(View.GONE);
        ll_answers_edit.setVisibility(View.VISIBLE);
        ll_answers_add.setVisibility(View.GONE);
        savedAnswers.clear();
        removedAnswers.clear();
        savedAnswers.addAll(answersBackup);
        updateAnswerList();
        // With more than two items the "view less" toggle shows; otherwise both toggles are
        // hidden.
        if (answersAdapter.getItemCount() > 2 ) {
            tv_answers_view_more.setVisibility(View.GONE);
            tv_answers_view_less.setVisibility(View.VISIBLE);
        } else {
            tv_answers_view_more.setVisibility(View.GONE);
            tv_answers_view_less.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.b_submit)
    public void onSubmitClicked() {
        // The lock is taken before any work starts, so a second tap during the upload or request
        // is only logged.
        if (!isSubmitting) {
            lockSubmitButton();
            submitWithUploads();
        } else {
            Timber.d("Blocked Click");
        }
    }


    /**
     * The adapter reports a blocked attachment action here, and the storage permission is checked
     * again.
     */
    @Override
    public void onAttachmentBlocked() {
        checkStoragePermission();
    }

    /**
     * Without storage permission, actions on all three adapters are disabled. The request uses
     * code 342, and onPermissionResult turns the actions back on when it is granted.
     */
    private void checkStoragePermission() {
        if (hasPermission(WRITE_EXTERNAL_STORAGE)) {
            answersAdapter.setActionsEnabled(true);
            questionsAdapter.setActionsEnabled(true);
            remarksAdapter.setActionsEnabled(true);
        } else {
            answersAdapter.setActionsEnabled(false);
            questionsAdapter.setActionsEnabled(false);
            remarksAdapter.setActionsEnabled(false);
            askPermissions(342, presenter.getPermissionRequests(WRITE_EXTERNAL_STORAGE));
        }
    }

    private void lockSubmitButton() {
        isSubmitting = true;
        findViewById(R.id.b_submit).setEnabled(false);
    }

    @Override
    public void showSubmissionResult(boolean isResubmit) {
        String heading;
        String message;
        if (isResubmit) {
            heading = "Assignment resubmitted!";
            message = "Your assignment has been resubmitted successfully";
        } else {
            trackAnalytics("Submit Assignment",batchId,homeworkId,null,-1,-1);
            heading = "Assignment submitted!";
            message = "Your assignment has been submitted successfully";
        }
        MessageDialog dialog = new MessageDialog(
                this,
                3,
                R.drawable.ic_blue_circle_tick,

                heading,
                message,
                "DISMISS",
                new MessageDialog.ConfirmListener() {
                    @Override
                    public void positiveBtnClick(int resId) {
                        finishWithResult();
                    }

                    @Override
                    public void negativeBtnClick(int resId) {

                    }

                }, false, "", false);
        dialog.show();

        // The listener is attached after show; the dismiss listener runs whenever the dialog is
        // dismissed, including after the positive button.
        dialog.setOnDismissListener(dialog1 -> resetSubmitState());
    }

    private void finishWithResult() {
        // Reports RESULT_OK to the activity that started this screen.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The sheet is built once and reused by OnAnswerAddClicked. Each row closes the sheet before
     * starting its own picker or recorder.
     */
    private void setupAttachSheet() {
        attachSheet = new BottomSheetDialog(this);
        View  sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attach_new, null);
        LinearLayout layoutAudio = sheetView.findViewById(R.id.ll_voice_memo);
        LinearLayout layoutDocs = sheetView.findViewById(R.id.ll_doc);
        LinearLayout layoutPhotos = sheetView.findViewById(R.id.ll_image);
        Button btnCancel = sheetView.findViewById(R.id.tv_cancel);
        ImageView ivClose = sheetView.findViewById(R.id.iv_close);

        // The voice memo row gets made visible and clickable only when the presenter's setting
        // matches the YES value; otherwise it keeps the layout's default.
        if(presenter.isVoiceNoteEnabled() == Analytics.YesNo.YES.getValue()) {
            layoutAudio.setVisibility(View.VISIBLE);
            layoutAudio.setOnClickListener(view1 -> {
                trackAnalytics("Assignment attachment audio type click", batchId, homeworkId, "Voice Note",-1,-1);
                attachSheet.dismiss();
                startVoiceNote();
            });
        }
        layoutDocs.setOnClickListener(view1 -> {
            trackAnalytics("Assignment attachment Document type click", batchId, homeworkId, "Document",-1,-1);
            attachSheet.dismiss();
            pickDocuments();
        });
        layoutPhotos.setOnClickListener(view1 -> {
            trackAnalytics("Assignment attachment Image type click", batchId, homeworkId, "Image",-1,-1);
            attachSheet.dismiss();
            pickImages();
        });
        ivClose.setOnClickListener(view1 ->  attachSheet.dismiss());
        btnCancel.setOnClickListener(view1 -> attachSheet.dismiss());
        attachSheet.setContentView(sheetView);
    }

    /**
     * A new dialog is created on each call and works as push-to-talk: pressing starts a recording,
     * and lifting or cancelling the touch ends it. voiceAnimation is pointed at this dialog's
     * view.
     */
    private void showAudioRecordDialog(){
        Dialog recordDialog = new Dialog(this);
        recordDialog.setContentView(R.layout.layout_dialog_audio_record);
        voiceAnimation  = recordDialog.findViewById(R.id.lavVoice);
        Button btnRecord = recordDialog.findViewById(R.id.btnStartStopRecording);
        btnRecord.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRecording();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // isRecording is false when startRecording found no file or failed, so nothing
                    // is stopped and the dialog stays open.
                    if (isRecording) {
                        if(recordDialog != null && recordDialog.isShowing()){
                            recordDialog.dismiss();
                        }
                        stopRecording();
                    }
                    return true;
                default:
                    return false;
            }
        });
        recordDialog.show();
    }

    /**
     * The file limit is checked before permissions. Both microphone and storage permission are
     * needed, and request code 101 opens the record dialog once they are granted.
     */
    private void startVoiceNote(){
        AnalyticsManager.getInstance().init(this);
        Analytics.logEvent("Voice Note Assignment");
        if((photoAttachments.size() + documentAttachments.size() + audioAttachments.size()) >= maxAttachments) {
            showToast("Can not add more than 20 files");
            return;
        } else {
            if (hasPermission(RECORD_AUDIO) && hasPermission(WRITE_EXTERNAL_STORAGE)) {
                showAudioRecordDialog();
            } else {
                askPermissions(101, presenter.getPermissionRequests(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE));
            }
        }
    }

    private void startRecording() {
        // When no recording file can be created the method returns quietly; isRecording stays
        // false.
        File file = DownloadManager.ReceiptFileStorage.createRecordingFile(this);
        if (file == null)
            return;

        // Records mono AAC audio in an MPEG-4 container at a 48 kHz sample rate and 16 kbit/s.
        // setMaxDuration caps a recording at 300000 ms, which is five minutes.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(file.getPath());
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        recorder.setMaxDuration(300000);
        recorder.setAudioEncodingBitRate(16000);
        recorder.setAudioSamplingRate(48000);

        try {
            recorder.prepare();
            recorder.start();
            // Timing and the recording flag are set only after start succeeds, so a failed prepare
            // or start leaves isRecording false.
            recordStartTime = System.currentTimeMillis();
            isRecording = true;
            recordedAttachment = new Attachment();
            recordedAttachment.setLocalPath(file.getPath());
            voiceAnimation.playAnimation();
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                // API 26 and above uses VibrationEffect for a 100 ms pulse; older versions use the
                // deprecated duration overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                else
                    vibrator.vibrate(100);
            }
            showToast("Recording started");
        } catch (Exception e) {
            showToast("Recording failed");
            Log.e("AUDIO", "prepare() failed " + e.getMessage());
        }
    }

    /**
     * Clears the flag and stops the animation first, then the recorder. The finally block releases
     * the recorder even when stop throws, which MediaRecorder does when stopped before it has
     * captured valid data.
     */
    private void stopRecording() {
        isRecording = false;
        voiceAnimation.cancelAnimation();
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(100);
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recorder.release();
            recorder = null;
        }

        // Discard if too short (one second or less)
        if (System.currentTimeMillis() - recordStartTime <= 1000) {
            showToast("Recording too short");
            recordedAttachment = null;
        }

        if (recordedAttachment != null) {
            audioAttachments.add(recordedAttachment);
            updateAnswerList();
            Toast.makeText(this, "Recording completed", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Document picking needs only storage permission; request code 345 opens the picker when it is
     * granted.
     */
    private void pickDocuments() {
        hideKeyboard();
        if (hasPermission(WRITE_EXTERNAL_STORAGE)) {
            openDocumentPicker();
        } else {
            askPermissions(345, presenter.getPermissionRequests(WRITE_EXTERNAL_STORAGE));
        }
    }

    /**
     * Photo picking needs camera and storage permission; request code 346 opens the picker when
     * both are granted.
     */
    private void pickImages() {
        hideKeyboard();
        if (hasPermission(WRITE_EXTERNAL_STORAGE) && hasPermission(CAMERA)) {
            openImagePicker();
        } else {
            askPermissions(346, presenter.getPermissionRequests(CAMERA, WRITE_EXTERNAL_STORAGE));
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isGranted) {
        super.onPermissionResult(requestCode, isGranted);
        // Only a grant is handled here; a denial does nothing beyond the base class.
        if (isGranted) {
            // 1: chat, 346: images, 345: documents, 101: voice note, 342: attachment actions
            switch (requestCode) {
                case 1:
                    tv_talk.performClick();
                    break;
                case 346:
                    openImagePicker();
                    break;
                case 345:
                    openDocumentPicker();
                    break;
                case 101:
                    showAudioRecordDialog();
                    break;
                case 342:
                    answersAdapter.setActionsEnabled(true);
                    questionsAdapter.setActionsEnabled(true);
                    remarksAdapter.setActionsEnabled(true);
                    break;
            }
        }
    }

    /**
     * Files that do not exist are skipped and count as within the limit. A single oversized
     * existing file fails the whole batch; FileUtils.isValidFileSize defines the limit.
     */
    private Boolean areFilesWithinLimit(ArrayList<String> paths) {
        for (String path : paths) {
            File file = new File(path);
            if (file.exists() && !FileUtils.isValidFileSize(file)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pending files are answers that have no URL yet. With none, the homework goes straight to
     * submitHomework. Oversized files unlock the button and stop. Otherwise the upload dialog
     * runs, and the submit follows only if no file failed.
     */
    private synchronized void submitWithUploads() {
        ArrayList<String> files = collectPendingPaths();
        if (files.size() > 0) {
            if (areFilesWithinLimit(files)) {
                int totalFilesSize = files.size();
                new AttachmentUploadDialog(this, files, dataManager, new AttachmentUploadDialog.UploadResultListener() {

                    @Override
                    public void onCancelled() {
                        trackAnalytics("Assignment attachment cancel upload click",batchId,homeworkId,null,totalFilesSize,-1);
                        resetSubmitState();
                        showToast("Attachments upload cancelled");
                    }

                    @Override
                    public void onUploadComplete(ArrayList<Attachment> attachments) {
                        // countFailedUploads also writes each returned attachment back into the
                        // adapter and the per-type lists, so a later collectPendingPaths sees the
                        // new upload state.
                        int failedCount = countFailedUploads(attachments);
                        if (failedCount > 0) {
                            // Example: 3 files sent and 3 failed sets the all-failed flag, giving
                            // the "selected files" message; 1 failed out of 3 gives "1 files
                            // failed ...".
                            boolean isAllFilesFailed = failedCount==totalFilesSize?true:false;
                            showUploadFailedDialog(failedCount,isAllFilesFailed);
                            resetSubmitState();
                        } else {
                            submitHomework();
                        }
                    }
                }).show();
            } else {
               showToast("File size cannot be greater than 40 MB");
               resetSubmitState();
            }
        } else {
            submitHomework();
        }
    }

    /**
     * Retry path behind the failure dialog's TRY AGAIN button. Unlike submitWithUploads, it runs
     * no size check, tracks no analytics on cancel, and always shows the partial-failure wording.
     */
    private synchronized void uploadPendingFiles() {
        ArrayList<String> pendingFiles = collectPendingPaths();
        if (pendingFiles.size() > 0) {
            new AttachmentUploadDialog(this, pendingFiles, dataManager, new AttachmentUploadDialog.UploadResultListener() {
                @Override
                public void onCancelled() {
                    showToast("Attachments upload cancelled");
                    resetSubmitState();
                }

                @Override
                public void onUploadComplete(ArrayList<Attachment> attachments) {
                    int failedCount = countFailedUploads(attachments);
                    if (failedCount > 0) {
                        showUploadFailedDialog(failedCount,false);
                        resetSubmitState();
                    } else {
                        submitHomework();
                    }
                }
            }).show();
        } else {
            submitHomework();
        }
    }

    /**
     * Both paths send every new attachment across the three lists. savedAnswers are not included;
     * a resubmit passes the deleted saved answers separately as removedAnswers.
     */
    private void submitHomework() {
        if (isResubmit) {
           trackAnalytics("Resubmit assignment",batchId,homeworkId,null,-1,-1);
            presenter.resubmitHomework(homeworkId, collectAllAttachments(),removedAnswers);
        } else {
           trackAnalytics("Assignment submit answer click",batchId,homeworkId,null,-1,-1);
            presenter.submitHomework(homeworkId, collectAllAttachments());
        }
    }

    /**
     * Order is photos, then audio, then documents; collectPendingPaths uses the same order.
     */
    public ArrayList<Attachment> collectAllAttachments() {
        ArrayList<Attachment> all = new ArrayList<>();
        all.addAll(photoAttachments);
        all.addAll(audioAttachments);
        all.addAll(documentAttachments);
        return all;
    }

    public ArrayList<String> collectPendingPaths() {
        ArrayList<String> paths = new ArrayList<>();
        paths.addAll(collectLocalPathsToUpload(photoAttachments));
        paths.addAll(collectLocalPathsToUpload(audioAttachments));
        paths.addAll(collectLocalPathsToUpload(documentAttachments));
        return paths;
    }

    private void openDocumentPicker() {
        // The check counts only new files, because maxAttachments already leaves out the saved
        // answers.
        if ((photoAttachments.size() + documentAttachments.size() + audioAttachments.size()) >= maxAttachments) {
            showToast("Can not add more than 20 files");
            return;
        }
        // Photos and documents that have local paths are preselected so the picker returns the
        // full wanted set that onActivityResult reconciles. Audio is not passed to the picker.
        ArrayList<Uri> selectedUris = new ArrayList<>();
        selectedUris.addAll(collectUris(photoAttachments));
        selectedUris.addAll(collectUris(documentAttachments));
        FilePickerBuilder picker = FilePickerBuilder.getInstance();
        // Audio counts against the limit but is not in the picker's selection, so it is taken off
        // the picker's maximum. Example: 3 saved answers make maxAttachments 17, and 2 recordings
        // leave the picker a maximum of 15.
        picker.setMaxCount(maxAttachments - audioAttachments.size());
        picker.setSelectedFiles(selectedUris);
        picker.a(true);
        picker.sortDocumentsBy(SortingTypes.NAME);
        picker.setActivityTheme(R.style.FilePickerTheme);
        picker.pickFile(this);
    }

    private void openImagePicker() {
        // Same limit and preselection as openDocumentPicker, but opens the photo picker.
        if ((photoAttachments.size() + documentAttachments.size() + audioAttachments.size()) >= maxAttachments) {
            showToast("Can not add more than 20 files");
            return;
        }
        ArrayList<Uri> selectedUris = new ArrayList<>();
        selectedUris.addAll(collectUris(photoAttachments));
        selectedUris.addAll(collectUris(documentAttachments));
        FilePickerBuilder picker = FilePickerBuilder.getInstance();
        picker.setMaxCount(maxAttachments - audioAttachments.size());
        picker.setSelectedFiles(selectedUris);
        picker.a(true);
        picker.sortDocumentsBy(SortingTypes.NAME);
        picker.setActivityTheme(R.style.FilePickerTheme);
        picker.pickPhoto(this);
    }

    /**
     * pathUri keeps the picker's URI so later picker results can be matched against it; localPath
     * holds the file path resolved from it and is used for upload, matching and type checks.
     * Upload state starts at 0.
     */
    private Attachment createAttachment(String path) {
        Attachment attachment = new Attachment();
        String localPath = FileUtils.getPath(this, path);
        attachment.setPathUri(Uri.parse(path));
        attachment.setLocalPath(localPath);
        attachment.setIsUploaded(0);
        return attachment;
    }

    /**
     * Counts failures and also passes every returned attachment, failed or not, to
     * updateAttachmentInList, so this call has side effects on the lists.
     */
    private int countFailedUploads(ArrayList<Attachment> attachments) {
        int failedCount = 0;
        for (Attachment attachment : attachments) {
            // an upload state of 2 marks a failed upload
            if (attachment.getIsUploaded() == 2) {
                failedCount++;
            }
            updateAttachmentInList(attachment);
        }
        return failedCount;
    }

    /**
     * The adapter is rebuilt from scratch in this order: saved answers, documents, photos, then
     * audio. The heading shows the combined count.
     */
    private void updateAnswerList() {
        answersAdapter.clearAttachments();
        answersAdapter.addAttachments(savedAnswers);
        answersAdapter.addAttachments(documentAttachments);
        answersAdapter.addAttachments(photoAttachments);
        answersAdapter.addAttachments(audioAttachments);
        tv_answers_heading.setText("Your Answers (" + (answersAdapter.getItemCount()) + ")");
        // already saved answers count towards the limit of 20 files
        maxAttachments = 20 - savedAnswers.size();
        if(maxAttachments < 0){
            maxAttachments =0;
        }
    }

    /**
     * Only attachments with a local path contribute, which makes this the set of URIs the picker
     * should show as already chosen.
     */
    private ArrayList<Uri> collectUris(ArrayList<Attachment> attachments) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (!TextUtils.isEmpty(attachment.getLocalPath())) {
                uris.add(attachment.getPathUri());
            }
        }
        return uris;
    }

    /**
     * An attachment counts as pending when its URL, after trimming, is empty; its local path is
     * what gets uploaded.
     */
    private ArrayList<String> collectLocalPathsToUpload(ArrayList<Attachment> attachments) {
        ArrayList<String> paths = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (TextUtils.isEmpty(attachment.getUrl().trim())) {
                paths.add(attachment.getLocalPath());
            }
        }
        return paths;
    }

    /**
     * The list is chosen from the file type of the local path, and only the first entry with the
     * same local path is replaced. A type that is neither image, document nor audio changes
     * nothing.
     */
    public void replaceAttachment(Attachment updated) {
        String mimeType = presenter.getFileType(updated.getLocalPath());
        if (FileUtils.isImage(mimeType)) {
            for (int i = 0; i < photoAttachments.size(); i++) {
                if (photoAttachments.get(i).getLocalPath().equals(updated.getLocalPath())) {
                    photoAttachments.set(i, updated);
                    return;
                }
            }
        } else if (FileUtils.isDocument(mimeType)) {
            for (int i = 0; i < documentAttachments.size(); i++) {
                if (documentAttachments.get(i).getLocalPath().equals(updated.getLocalPath())) {
                    documentAttachments.set(i, updated);
                    return;
                }
            }
        } else if (FileUtils.isAudio(mimeType)) {
            for (int i = 0; i < audioAttachments.size(); i++) {
                if (audioAttachments.get(i).getLocalPath().equals(updated.getLocalPath())) {
                    audioAttachments.set(i, updated);
                    return;
                }
            }
        }

    }

    /**
     * TRY AGAIN takes the submit lock again and retries through uploadPendingFiles; DISMISS only
     * records analytics, because the caller has already unlocked the button.
     */
    private void showUploadFailedDialog(int failedCount, boolean isAllFilesFailed) {
        String uploadFailedText = "failed to upload. Please check your internet and try again";
        String message;
        if(isAllFilesFailed){
            // With the all-failed flag the message speaks of "the selected files"; otherwise it
            // starts with the count, for example "2 files failed to upload...".
            message = "The selected files "+uploadFailedText;
        }else {
            message = failedCount +" files "+ uploadFailedText;
        }
        new MessageDialog(
                this,
                3,
                R.drawable.ic_error,
                "Failed to Upload",
                message,
                "TRY AGAIN",
                new MessageDialog.ConfirmListener() {
                    @Override
                    public void negativeBtnClick(int resId) {
                        trackAnalytics("Assignment attachment failed files Dismiss click",batchId,homeworkId,null,-1,failedCount);
                    }

                    @Override
                    public void positiveBtnClick(int resId) {
                        trackAnalytics("Assignment attachment failed files Try Again click",batchId,homeworkId,null,-1,failedCount);
                        lockSubmitButton();
                        uploadPendingFiles();
                    }

                },
                true, "DISMISS",true)
                .show();
    }

    /**
     * The chat screen gets the tutor as a parcelled participant, whose conversation id was set by
     * the caller, plus source 1 and the batch id as source id.
     */
    private void launchChatWindow(int conversationId, DbParticipant participant) {

        startActivity(new Intent(this, ChatWindowActivity.class)
                .putExtra("Participant_Parcel", participant)
                .putExtra("CONVERSATION_SOURCE", 1)
                .putExtra("CONVERSATION_SOURCE_ID", batchId));
    }

    /**
     * Fills the header, submission time, notes, remarks and the three attachment lists, then
     * applies the status switch and the canSubmit gate. updateAnswersStatus runs last so the
     * parent's read-only layout overrides both.
     */
    @Override
    public void bindHomeworkDetail(AssignmentStudentDetail homework) {
        tv_homework_name.setText(homework.getTopic());
        tv_assignee_name.setText(String.format(Locale.ENGLISH, "by %s", homework.getTutorName()));
        tv_time.setText(DateUtils2.formatDate(homework.getSubmissionDate(), "dd MMM yyyy, hh:mm aa"));
        tv_hw_status.setVisibility(View.VISIBLE);
        tv_hw_status.setText(homework.getStatusValue());
        // Color.parseColor throws IllegalArgumentException on a color string it cannot parse.
        ImageLoader.tintDrawable(tv_hw_status.getBackground(), Color.parseColor(homework.getStatusColor()));

        if (homework.getSubmittedOn() != null && homework.getSubmissionDate() != null) {
            ll_submitted_on.setVisibility(View.VISIBLE);
            // A submittedOn later than the due date counts as late. For example, handing in one
            // hour after the due time appends "* Late submission" and colors the text red.
            if (homework.getSubmittedOn() > homework.getSubmissionDate()) {
                tv_submitted_on.setText(DateUtils2.formatDate(homework.getSubmittedOn(), "dd MMM yyyy, hh:mm aa") + "* Late submission");
                ViewUtils.setColors(tv_submitted_on, "#FF4058", "#FF4058");
            } else {
                tv_submitted_on.setText(DateUtils2.formatDate(homework.getSubmittedOn(), "dd MMM yyyy, hh:mm aa"));
                ViewUtils.setColors(tv_submitted_on, "#DE000000", "#DE000000");
            }
        } else {
            ll_submitted_on.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(homework.getNotes())) {
            ll_notes.setVisibility(View.GONE);
        } else {
            ll_notes.setVisibility(View.VISIBLE);
            tv_read_less.setVisibility(View.GONE);
            tv_notes.setText(homework.getNotes().trim());
            // Read more is offered only if the text, once set, reports as ellipsized at the
            // two-line size; the remarks below use the same test.
            if (ImageLoader.isEllipsized(tv_notes)) {
                tv_read_more.setVisibility(View.VISIBLE);
            } else {
                tv_read_more.setVisibility(View.GONE);
            }
        }

        if (TextUtils.isEmpty(homework.getTutorRemarks())) {
            ll_remarks_text.setVisibility(View.GONE);
        } else {
            ll_remarks_text.setVisibility(View.VISIBLE);
            tv_remarks_read_less.setVisibility(View.GONE);
            tv_remarks.setText(homework.getTutorRemarks().trim());
            if (ImageLoader.isEllipsized(tv_remarks)) {
                tv_remarks_read_more.setVisibility(View.VISIBLE);
            } else {
                tv_remarks_read_more.setVisibility(View.GONE);
            }
        }

        if (homework.getAttachments() != null) {
            if (homework.getAttachments().size() < 1) {
                ll_attachments.setVisibility(View.GONE);
            } else {
                ll_attachments.setVisibility(View.VISIBLE);
                tv_attachment_heading.setText("Attachments (" + homework.getAttachments().size() + ")");
                tv_attachment_view_more.setVisibility(View.VISIBLE);
                tv_attachment_view_less.setVisibility(View.GONE);
                // Lists with fewer than three items show no view more or view less toggle; the
                // remarks and answers sections use the same threshold.
                if (homework.getAttachments().size() < 3) {
                    tv_attachment_view_more.setVisibility(View.GONE);
                    tv_attachment_view_less.setVisibility(View.GONE);
                }
                questionsAdapter.clearAttachments();
                questionsAdapter.setShowAll(false);
                questionsAdapter.addAttachments(homework.getAttachments());
            }
        } else {
            ll_attachments.setVisibility(View.GONE);
        }

        if (homework.getRemarksAttachments() != null) {
            if (homework.getRemarksAttachments().size() < 1) {
                ll_remarks_attachments.setVisibility(View.GONE);
            } else {
                ll_remarks_attachments.setVisibility(View.VISIBLE);
                tv_remarks_attachment_heading.setText("REMARK'S ATTACHMENTS (" + homework.getRemarksAttachments().size() + ")");
                tv_remarks_attachment_view_more.setVisibility(View.VISIBLE);
                tv_remarks_attachment_view_less.setVisibility(View.GONE);
                if (homework.getRemarksAttachments().size() < 3) {
                    tv_remarks_attachment_view_more.setVisibility(View.GONE);
                    tv_remarks_attachment_view_less.setVisibility(View.GONE);
                }
                remarksAdapter.clearAttachments();
                remarksAdapter.setShowAll(false);
                remarksAdapter.addAttachments(homework.getRemarksAttachments());
            }
        } else {
            ll_remarks_attachments.setVisibility(View.GONE);
        }
        if (homework.getAnswers() != null) {
            if (homework.getAnswers().size() < 1) {
                tv_answers_view_more.setVisibility(View.GONE);
                tv_answers_view_less.setVisibility(View.GONE);
            } else {
                tv_answers_heading.setText("Your Answers (" + (homework.getAnswers().size()) + ")");
                tv_answers_view_more.setVisibility(View.VISIBLE);
                tv_answers_view_less.setVisibility(View.GONE);
                if (homework.getAnswers().size() < 3) {
                    tv_answers_view_more.setVisibility(View.GONE);
                    tv_answers_view_less.setVisibility(View.GONE);
                }
                answersAdapter.clearAttachments();
                answersAdapter.setShowAll(false);
                answersAdapter.addAttachments(homework.getAnswers());
                // Server answers are appended to savedAnswers, which feed the answer limit, the
                // edit snapshot and the parent's heading count.
                savedAnswers.addAll(homework.getAnswers());
            }
        } else {
            tv_answers_view_more.setVisibility(View.GONE);
            tv_answers_view_less.setVisibility(View.GONE);
        }
        ll_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The participant is built when the row is tapped. Without camera and storage
                // permission, request code 1 is raised instead of opening the chat.
                DbParticipant participant = new DbParticipant();
                participant.setUserId(homework.getTutorUserId());
                participant.setName(homework.getTutorName());
                participant.setImageUrl(homework.getTutorImageUrl());
                participant.setConversationId(String.valueOf(homework.getConversationId()));
                if (hasPermission(WRITE_EXTERNAL_STORAGE) && hasPermission(CAMERA)) {
                    launchChatWindow(homework.getConversationId(), participant);
                } else {
                    askPermissions(1, presenter.getPermissionRequests(CAMERA, WRITE_EXTERNAL_STORAGE));
                }
            }
        });
        // The status is compared in lower case; a status that matches no case leaves these views
        // as they already were.
        switch (homework.getStatus().toLowerCase()) {

            // Rejected and approved homework is read-only: no add, edit or submit controls.
            case "rejected":
            case "approved":

                ll_submitted_on.setVisibility(View.VISIBLE);
                ll_answers_edit.setVisibility(View.GONE);
                ll_answers_add.setVisibility(View.GONE);
                ll_btn_submit.setVisibility(View.GONE);
                tv_answers_closed.setVisibility(View.GONE);
                break;

            // Pending homework can be answered directly, so removal is on from the start and the
            // button submits rather than resubmits.
            case "pending":
                ll_submitted_on.setVisibility(View.GONE);
                tv_answers_heading.setText("YOUR ANSWERS (0)");
                ll_answers_edit.setVisibility(View.GONE);
                ll_answers_add.setVisibility(View.VISIBLE);
                b_submit.setText("Submit Assignment");
                isResubmit = false;
                answersAdapter.setRemovable(true);
                tv_answers_closed.setVisibility(View.GONE);
                break;

            // Not submitted means closed: the closed label shows, every answer control is hidden,
            // and so is the chat row.
            case "not submitted":
                ll_submitted_on.setVisibility(View.GONE);
                tv_answers_closed.setVisibility(View.VISIBLE);
                ll_answers_edit.setVisibility(View.GONE);
                ll_answers_add.setVisibility(View.GONE);
                ll_btn_submit.setVisibility(View.GONE);
                tv_answers_heading.setText("YOUR ANSWERS (0)");
                tv_answers_heading.setVisibility(View.VISIBLE);
                tv_answers_closed.setVisibility(View.VISIBLE);
                ll_talk.setVisibility(View.GONE);
                break;

            // Submitted homework can be changed only through the edit button, which turns on
            // removal and keeps a backup for cancel.
            case "submitted":
                ll_submitted_on.setVisibility(View.VISIBLE);
                ll_answers_edit.setVisibility(View.VISIBLE);
                ll_answers_add.setVisibility(View.GONE);
                b_submit.setText("Resubmit Assignment");
                isResubmit = true;
                tv_answers_closed.setVisibility(View.GONE);
                break;
        }
        // canSubmit shows or hides the button itself, separately from the ll_btn_submit container
        // hidden by some statuses above.
        if (homework.getCanSubmit()) {
            b_submit.setVisibility(View.VISIBLE);
        } else {
            b_submit.setVisibility(View.GONE);
        }
        updateAnswersStatus(homework.getStatus().toLowerCase());
    }

    /**
     * Does anything only for a parent. It hides every student control and the chat row, labels
     * pending homework "Not submitted", and titles the answers with the saved-answer count.
     */
    private void updateAnswersStatus(String status) {
        if(presenter.isParent()){
            ll_btn_submit.setVisibility(View.GONE);
            ll_answers_edit.setVisibility(View.GONE);
            ll_answers_add.setVisibility(View.GONE);
            ll_talk.setVisibility(View.GONE);
            if(status.equals("pending")){
                tv_answers_closed.setText("Not submitted");
                tv_answers_closed.setVisibility(View.VISIBLE);
            }
            if(savedAnswers.size() > 0) {
                tv_answers_heading.setText("YOUR CHILD’S ANSWERS (" + savedAnswers.size() + ")");
            } else {
                tv_answers_heading.setText("YOUR CHILD’S ANSWERS (" + 0+ ")");
            }
        }
    }

    @OnClick(R.id.ll_answers_add)
    public void OnAnswerAddClicked(){
        // Only new files are counted, against a limit that already subtracts saved answers.
        // Example: 15 saved answers leave maxAttachments at 5, so a sixth new file is refused. The
        // toast text says 20 whatever the actual limit.
        if((photoAttachments.size() + documentAttachments.size() + audioAttachments.size()) >= maxAttachments) {
            showToast("Can not add more than 20 files");
        } else {
            attachSheet.show();
        }
    }

    @Override
    public void onAttachmentRemoved(Attachment attachment) {
        // An id other than -1 marks an answer already on the server. It goes to removedAnswers for
        // the resubmit instead of just being deleted locally.
        boolean isAlreadyUploaded = attachment.getId() != -1;
        if(isAlreadyUploaded){
            removedAnswers.add(attachment);
            savedAnswers.remove(attachment);
        }
        else if(documentAttachments.contains(attachment)){
            documentAttachments.remove(attachment);
        }else if(photoAttachments.contains(attachment)) {
            photoAttachments.remove(attachment);
        }else {
            audioAttachments.remove(attachment);
        }
        // The heading subtracts one from the adapter's current item count, with a floor of zero.
        if(answersAdapter.getItemCount() > 1) {
            tv_answers_heading.setText("Your Answers ("+(answersAdapter.getItemCount()-1)+")");
        }else
        {
            tv_answers_heading.setText("Your Answers (0)");
        }
    }


    /**
     * An attachment type of null and sizes of -1 leave those keys out of the event. Exceptions are
     * logged and swallowed, so analytics never interrupts the flow. The batchId parameter hides
     * the field of the same name.
     */
    private void trackAnalytics(String name, int batchId, int assignmentId, String attachmentType,int attachmentSize,int failedAttachmentSize) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", name);
            props.put("batchId", batchId);
            props.put("assignmentId", assignmentId);
            if(attachmentType !=null) {
                props.put("attachmentType", attachmentType);
            }
            if(failedAttachmentSize!=-1) {
                props.put("failedAttachmentSize",failedAttachmentSize);
            }
            if(attachmentSize!=-1) {
                props.put("attachmentSize",attachmentSize);
            }
            AnalyticsTracker.track(props, this);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * The first adapter item with the same local path is replaced, then the matching per-type list
     * entry is replaced through replaceAttachment, so the view and the upload lists agree.
     */
    public void updateAttachmentInList(Attachment attachment) {
        ArrayList<Attachment> attachments = answersAdapter.getAttachments();
        for (int i = 0; i < attachments.size(); ++i) {
            if (attachments.get(i).getLocalPath().equals(attachment.getLocalPath())) {
                answersAdapter.replaceAttachment(i, attachment);
                break;
            }
        }
        replaceAttachment(attachment);
    }
}
