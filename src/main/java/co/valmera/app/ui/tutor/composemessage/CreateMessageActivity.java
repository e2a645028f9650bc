/*
 * Runs the tutor's message composer, one activity for seven kinds of message: batch, multi-batch
 * and online-course announcements, announcement edits, broadcasts, and single or multiple enquiry
 * SMS. The kind comes from the "param_message_type" extra and decides the extras read in onCreate,
 * the views shown in setupViews, the toolbar title and the send path in handleSendClick.
 * Attachments live in four lists (photos, docs, audios, prefilledAttachments), shared with their
 * adapters, the pickers and the voice recorder, and capped together by maxAttachments.
 * Announcements are handed to SendNewNoticeService in a bundle and the screen closes at once.
 * Broadcasts and SMS go through the presenter, which answers through the CreateMessageView
 * callbacks here.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.chat.Message;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.notices.history.NoticeHistory;
import co.valmera.app.data.model.sms.SmsCountDetailModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.app.ui.common.utils.multipleselection.MultipleSelectionActivity;
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService;
import co.valmera.app.ui.tutor.composemessage.selectstudents.SelectStudentFromBatchesActivity;
import co.valmera.gca.R;

import com.airbnb.lottie.LottieAnimationView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import app.analytics.Navigator;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.widgets.upload.UploadListener;
import co.valmera.app.ui.tutor.compose.CreateMessagePresenter;
import co.valmera.app.ui.tutor.compose.CreateMessageView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.DownloadManager.ReceiptFileStorage;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.ProfileImageUploader;

/**
 * Implements CreateMessageView so the presenter can call back with fetched batches, SMS counts and
 * send results. Nearly all state is public mutable fields shared between the setup methods, those
 * callbacks and the send methods, so a field's value depends on which of them has run.
 */
@SuppressWarnings("ALL")
public class CreateMessageActivity extends BaseActivity implements CreateMessageView {

    // region VIEW DECLARATIONS

    @Inject
    public CreateMessagePresenter<CreateMessageView> presenter;
    /**
     * Shown only for "type_announcement_edit", where it lists the attachments already on the
     * notice being edited.
     */
    @BindView(R.id.rv_attachments_prefilled)
    public RecyclerView rv_attachments_prefilled;

    @BindView(R.id.et_message)
    public EditText et_message;

    /**
     * Holds donut_progress. It is hidden when the SMS checkbox is unchecked and for broadcasts.
     */
    @BindView(R.id.ll_sms_progress)
    public View ll_sms_progress;

    @BindView(R.id.card_recipients)
    public CardView card_recipients;

    @BindView(R.id.rv_recipients)
    public RecyclerView rv_recipients;

    @BindView(R.id.iv_add_recipient)
    public ImageView iv_add_recipient;

    @BindView(R.id.ll_attach)
    public View ll_attach;

    /**
     * Its checked state is sent to the notice service as PARAM_SEND_SMS. Toggling it also adds or
     * removes the text watcher that drives the SMS counter.
     */
    @BindView(R.id.cb_send_sms)
    public CheckBox cb_send_sms;

    /**
     * Shows the size of selectedItems through R.string.selected_text and is refreshed whenever a
     * recipient is added or removed.
     */
    @BindView(R.id.selected_text)
    public TextView selected_text;

    @BindView(R.id.tv_type_msg)
    public TextView tv_type_msg;

    @BindView(R.id.nested_scroll_view)
    public NestedScrollView nested_scroll_view;

    @BindView(R.id.rl_recipients)
    public RelativeLayout rl_recipients;

    @BindView(R.id.rv_attachments_photos)
    public RecyclerView rv_attachments_photos;

    @BindView(R.id.rv_attachments_docs)
    public RecyclerView rv_attachments_docs;

    @BindView(R.id.rv_attachments_audio)
    public RecyclerView rv_attachments_audio;

    /**
     * Shows the SMS part count as its text and how full the current part is as its progress, from
     * either the server count or the local estimate in the text watcher.
     */
    @BindView(R.id.donut_progress)
    public DonutProgress donut_progress;

    /**
     * Made visible only when the server's SMS count asks for an info message; tapping it reopens
     * infoDialog.
     */
    @BindView(R.id.info_btn)
    public ImageView info_btn;

    @BindView(R.id.tv_recipient_label)
    public TextView tv_recipient_label;

    //endregion

    // region CONSTANT DECLARATIONS

    private static final String TAG = "AUDIO";
    /**
     * Picker results come back to onActivityResult by REQ_MULTI_SELECT, REQ_SINGLE_SELECT,
     * REQ_IMG, REQ_DOC and REQ_SELECT_STUDENTS, and permission results to onPermissionResult by
     * the REQ_REQUEST_* codes, so the values must stay distinct. REQ_MULTI_SELECT is used both by
     * batch multi-selection and by broadcast recipient selection, so both results are read with
     * the same extra keys.
     */
    private static final int REQ_IMG = 233, REQ_DOC = 234, REQ_REQUEST_MEDIA_PERM = 346, REQ_REQUEST_STORAGE_PERM = 345, REQ_MULTI_SELECT = 1001, REQ_SINGLE_SELECT = 1234, REQ_REQUEST_AUDIO_PERM = 101, REQ_SELECT_STUDENTS = 669;
    //endregion

    // region MEMBER VARIABLES

    public Boolean isSmsEnabled = false, isSmsInfoShown = false;
    /**
     * The running broadcast upload, if any; onDestroy cancels it.
     */
    public ProfileImageUploader uploadTask;
    /**
     * Batches with their students, kept from onBatchesWithStudentsFetched and passed to the
     * student selection screen.
     */
    public ArrayList<BatchList> batches;
    /**
     * selectableItems is the full list offered in a picker and selectedItems the chosen subset.
     * selectedItems is what sendBroadcast and the multi-batch announcement send. Pickers replace
     * both references rather than editing them.
     */
    public ArrayList<Selectable> selectableItems, selectedItems;
    public LottieAnimationView recordingAnimation;
    /**
     * Only prefilledAttachments is created here; the other three are created in
     * setupAttachmentLists. The sizes of all four together are checked against maxAttachments
     * before any picker or recording opens.
     */
    public ArrayList<Attachment> photos, docs, audios, prefilledAttachments = new ArrayList<>();
    public BottomSheetDialog attachSheet;
    public AttachmentsAdapter photosAdapter, docsAdapter, audiosAdapter, prefilledAdapter;
    public SelectedItemsAdapter selectedItemsAdapter;
    /**
     * messageType selects all behaviour below. paramTwo is overwritten from the "PARAM_TWO" extra
     * in onCreate and may then be null; when it equals the YES value, the multi-announcement
     * screen opens its recipient picker at once.
     */
    public String messageType, batchCode, paramTwo = "0", enquiryMobile, batchName = "";
    /**
     * batchesLoaded stops a second batch fetch once the first has arrived. isRecording is true
     * only between a successful recorder start and stopRecording or onDestroy.
     */
    public boolean isRecording, batchesLoaded, isOnlineCourse;
    /**
     * maxAttachments is 10 unless setupViews sets 1 for broadcasts. enquiryId, caretakerTutorId
     * and courseId are -1 when their extras are absent.
     */
    public int maxAttachments = 10, enquiryId, caretakerTutorId, courseId = -1;
    /**
     * Created at the end of onCreate. Upload errors are posted through it to the main thread, and
     * onDestroy clears anything still pending.
     */
    public Handler handler;
    /**
     * Non-null only while a recording is active; stopRecording or onDestroy releases it and sets
     * it back to null.
     */
    public MediaRecorder mediaRecorder;
    /**
     * The attachment for the file being recorded. It is dropped when the recording lasts one
     * second or less.
     */
    public Attachment currentRecording;
    /**
     * Built by showSmsInfo and null until then; info_btn shows it again on demand.
     */
    public BottomSheetDialog infoDialog = null;
    /**
     * Wall-clock start of the current recording, used to reject clips of one second or less.
     */
    public long recordStartTime;
    /**
     * Subscription to the debounced SMS-count stream; onDestroy disposes it.
     */
    public Disposable disposable;
    /**
     * Receives trimmed message text from the watcher; the debounce in setupViews turns bursts of
     * typing into single count requests.
     */
    public PublishSubject<String> searchSubject;
    /**
     * The notice being edited, read only for "type_announcement_edit". Its description and
     * attachments prefill the screen, and its id is sent with the edit.
     */
    public NoticeHistory notice;
    /**
     * JSON parsed from PARAM_ENQUIRY_JSON for multi-enquiry SMS; sendMultiEnquirySms adds
     * "messageText" to it before sending.
     */
    public JsonObject gradingMap;

    //endregion

    // region OVERRIDDEN METHODS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initDependencies binds views, so this runs first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_message);

        // Without a message type, nothing below can be configured, and a switch on a null String
        // throws NullPointerException, so the screen closes with a toast and returns.
        if (getIntent() == null || getIntent().getStringExtra("param_message_type") == null) {
            showToast("Error !!");
            finish();
            return;
        }
        messageType = getIntent().getStringExtra("param_message_type");
        paramTwo = getIntent().getStringExtra("PARAM_TWO");
        selectableItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        // Reads the extras each type needs. Every listed type turns isSmsEnabled on;
        // "type_broadcast" is not listed, so it keeps SMS off and uses the local length estimate
        // in the watcher.
        switch (messageType) {
            case "type_online_course_announcement":
                Analytics.logEvent(this, "Add announcement click");
                courseId = getIntent().getIntExtra("PARAM_COURSE_ID", -1);
                isOnlineCourse = getIntent().getBooleanExtra("PARAM_IS_ONLINE_COURSE", false);
                isSmsEnabled = true;
                break;
            case "type_announcement":
                Analytics.logEvent(this, "Add announcement click");
                batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                batchName = getIntent().getStringExtra("PARAM_BATCH_NAME");
                isSmsEnabled = true;
                break;
            case "type_announcement_edit":
                batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                batchName = getIntent().getStringExtra("PARAM_BATCH_NAME");
                notice = getIntent().getParcelableExtra("PARAM_NOTICE");
                isSmsEnabled = true;
                break;
            case "TYPE_ENQUIRY_SMS":
                enquiryId = getIntent().getIntExtra("PARAM_ENQUIRY_ID", -1);
                enquiryMobile = getIntent().getStringExtra("PARAM_ENQUIRY_MOBILE");
                caretakerTutorId = getIntent().getIntExtra("CARETAKER_TUTOR_ID", -1);
                isSmsEnabled = true;
                break;
            case "TYPE_MULTI_ENQUIRY_SMS":
                gradingMap = new Gson().fromJson(getIntent().getStringExtra("PARAM_ENQUIRY_JSON"), JsonObject.class);
                isSmsEnabled = true;
                break;
            case "TYPE_MULTI_ANNOUNCEMENT":
                isSmsEnabled = true;
                break;
        }

        // Injection and view binding must finish before setupViews, which uses the presenter and
        // the bound views throughout.
        initDependencies();
        setupViews();

        // Used only later by the upload callbacks, so creating it after setupViews is enough.
        handler = new Handler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        menu.findItem(R.id.option_1).setTitle("Send");
        return true;
    }

    @Override
    public void onDestroy() {
        // Teardown in order: cancel a pending upload, detach the presenter so late callbacks do
        // not reach this view, drop posted runnables, stop the debounce stream, and release the
        // recorder if a recording is still running.
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        if (presenter != null) {
            presenter.detachView();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        if (mediaRecorder != null) {
            // Cleared first so that a late touch release on the record button does not call
            // stopRecording on a released recorder.
            isRecording = false;
            mediaRecorder.release();
            mediaRecorder = null;
        }
        super.onDestroy();
    }

    @OnTouch({R.id.et_message})
    public boolean onEditMessageTouched(View v, MotionEvent event) {
        // While the finger is on the message field, the parent scroll view is asked not to steal
        // the gesture, so long text scrolls inside the field; on ACTION_UP the parent may
        // intercept again. Returning false leaves normal EditText touch handling in place.
        if (v.getId() == et_message.getId()) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow closes the screen without sending; option_1 is the "Send" item titled in
        // onCreateOptionsMenu.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            handleSendClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both lists come back from the picker. An empty selection keeps the previous chips
            // and shows a toast, although the fields still take the empty lists.
            case REQ_MULTI_SELECT:
                if (resultCode == RESULT_OK && data != null) {
                    selectableItems = data.getParcelableArrayListExtra("extra_selectable_items");
                    selectedItems = data.getParcelableArrayListExtra("extra_selected_items");
                    if (!selectedItems.isEmpty()) {
                        selectedItemsAdapter.replaceItems(selectedItems);
                        selected_text.setText(getString(R.string.selected_text, selectedItems.size()));
                    } else {
                        showToast("Select atleast one batch!");
                    }
                }
                break;
            // Only the item list comes back, so the chosen subset is rebuilt with filterSelected.
            case REQ_SINGLE_SELECT:
                if (resultCode == RESULT_OK && data != null) {
                    selectableItems = data.getParcelableArrayListExtra("PARAM_ITEMS");
                    selectedItems = filterSelected(selectableItems);
                    if (selectedItems.size() > 0) {
                        selectedItemsAdapter.replaceItems(selectedItems);
                    } else {
                        showToast("Select at least one batch !!");
                    }
                }
                break;
            // The picker returns the full new photo selection. URIs already held in docs are
            // dropped so one file is not attached twice; for example, if docs has A and the picker
            // returns A and B, photos becomes just B. Photos are then replaced wholesale, since
            // the picker was preloaded with the current photos and docs.
            case REQ_IMG:
                if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null &&
                        data.getStringArrayListExtra("SELECTED_PHOTOS").size() > 0) {
                    ArrayList<Uri> alreadySelected = new ArrayList<>();
                    ArrayList<Uri> newSelected = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                    for (Uri item1 : toUriList(docs))
                        for (Uri item2 : newSelected)
                            if (item2.equals(item1))
                                alreadySelected.add(item2);

                    newSelected.removeAll(alreadySelected);

                    photos.clear();
                    photos.addAll(toAttachments(newSelected));
                    photosAdapter.notifyDataSetChanged();
                }
                break;
            // Same as the photo case with the roles swapped: URIs already held as photos are
            // removed, then docs are replaced.
            case REQ_DOC:
                if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_DOCS") != null &&
                        data.getStringArrayListExtra("SELECTED_DOCS").size() > 0) {
                    ArrayList<Uri> alreadySelected = new ArrayList<>();
                    ArrayList<Uri> newSelected = data.getParcelableArrayListExtra("SELECTED_DOCS");
                    for (Uri item1 : toUriList(photos))
                        for (Uri item2 : newSelected)
                            if (item2.equals(item1))
                                alreadySelected.add(item2);

                    newSelected.removeAll(alreadySelected);

                    docs.clear();
                    docs.addAll(toAttachments(newSelected));
                    docsAdapter.notifyDataSetChanged();
                }
                break;
            // An empty student selection is not accepted: a toast is shown and the selection
            // screen reopens.
            case REQ_SELECT_STUDENTS:
                if (resultCode == RESULT_OK && data != null) {
                    selectedItems = data.getParcelableArrayListExtra("param_selected_students");
                    if (selectedItems.size() > 0) {
                        selectedItemsAdapter.replaceItems(selectedItems);
                    } else {
                        showToast("Select atleast one student !!");
                        openStudentSelection();
                    }
                }
                break;

        }
    }

    @Override
    public void onSmsSent() {
        showToast("SMS sent successfully");
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    //  endregion


    // region CALLBACKS

    @Override
    public void onBatchesWithStudentsFetched(ArrayList<BatchList> y) {
        // Keeps the batches for openStudentSelection, which passes them to the student picker
        // together with the current selection.
        batches = y;
        toSelectableList(buildStudentMap(y));
        openStudentSelection();
    }

    @Override
    public void onBroadcastSent() {
        Navigator s = Navigator.INSTANCE;
        s.trackEvent(this, s.getBroadcastEvent(), null, null);
        showToast("Broadcast sent successfully !!");
        finish();
    }

    @Override
    public void trackBroadcastSent() {
        // The manager is initialised with this context before the event is logged.
        AnalyticsManager.getInstance().init(this);
        Analytics.logEvent("Broadcast Message Sent");
    }

    @Override
    public void onBatchesFetched(GetBatchesModel getBatchesModel) {
        // After the first fetch, later taps on add-recipient reopen the picker directly. The
        // batches become the selectable items, and the picker opens at once.
        batchesLoaded = true;
        selectableItems = toBatchSelectables(getBatchesModel.getBatchesModel().getBatchesList());
        openMultiSelection();
    }

    @Override
    public void onSmsCountFetched(SmsCountDetailModel smsCountDetailModel) {
        if (!TextUtils.isEmpty(et_message.getText().toString().trim())) {
            donut_progress.setText(String.valueOf(smsCountDetailModel.getSmsLength()));
            donut_progress.setProgress(smsCountDetailModel.getSmsPercentage());
        }
        if (!isSmsInfoShown) {
            isSmsInfoShown = true;
            // The server sends the flag as a number compared with the YES value. An info button
            // appears only when the flag matches and a message is present.
            boolean showInfo = smsCountDetailModel.getShowInfoMessage() == Analytics.YesNo.YES.getValue();
            String infoMessage = smsCountDetailModel.getInfoMessage();
            if (showInfo && infoMessage != null) {
                info_btn.setVisibility(View.VISIBLE);
                showSmsInfo(infoMessage);
            } else {
                info_btn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hideLoading() {
        ErrorLogger.hideProgressDialog();
    }

    /**
     * The message is passed before the title, matching the argument order
     * ErrorLogger.showProgressDialog takes here.
     */
    public void showProgress(String title, String message) {
        ErrorLogger.showProgressDialog(this, message, title);
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isAlwaysDenied) {
        if (!isAlwaysDenied && requestCode == REQ_REQUEST_MEDIA_PERM)
            showToast("Camera and Storage permission required for attaching media files !!");
        else if (!isAlwaysDenied && requestCode == REQ_REQUEST_STORAGE_PERM)
            showToast("Storage permission required for attaching media files !!");
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    //  endregion


    // region ACTIONS

    @OnClick({R.id.iv_add_recipient, R.id.rl_recipients})
    public void onAddRecipientsClicked() {
        if (messageType.equals("type_broadcast")) {
            openRecipientSelection();
        } else if (messageType.equals("TYPE_MULTI_ANNOUNCEMENT")) {
            if (batchesLoaded) {
                openMultiSelection();
            } else {
                presenter.fetchBatches();
            }
        }
    }

    @OnClick(R.id.ll_attach)
    public void onAttachClicked() {
        attachSheet.show();
        et_message.clearFocus();
    }

    @OnClick(R.id.nested_scroll_view)
    public void onEmptySpaceClicked() {
        et_message.requestFocus();
        showKeyboard();
    }

    public final void initDependencies() {
        // Injection supplies the presenter, ButterKnife fills the @BindView fields, and then the
        // presenter is given this view; the binder is kept for later unbinding.
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    /**
     * Requires notice to be set, so it is called only in edit mode. Removing an item edits only
     * this local copy. Whatever remains is sent as PARAM_PREFILLED_ATTACHMENTS by
     * sendEditedAnnouncement and counts toward maxAttachments.
     */
    public final void setupPrefilledAttachments() {

        prefilledAttachments = new ArrayList<>();
        prefilledAttachments.addAll(notice.getAttachments());
        rv_attachments_prefilled.setHasFixedSize(true);
        rv_attachments_prefilled.setLayoutManager(new LinearLayoutManager(this));
        prefilledAdapter = new AttachmentsAdapter(this, prefilledAttachments, presenter, true, true);
        prefilledAdapter.setOffline(true);
        rv_attachments_prefilled.setAdapter(prefilledAdapter);
        prefilledAdapter.setRemoveListener(item -> {
            prefilledAttachments.remove(item);
            prefilledAdapter.notifyDataSetChanged();
        });
    }

    public final void setupViews() {
        setupToolbar();
        tv_type_msg.setText("Type Message");

        if (isSmsEnabled) {
            // A count request with a single space fetches the SMS info message before anything is
            // typed; onSkipCountFetched skips the counter for this blank text.
            presenter.fetchSmsCount(" ", messageType, batchName);
        }
        // Per-type layout. It sets which recipient, SMS and attachment views show, the hint text,
        // and the attachment cap, which is 1 for broadcasts and 10 for announcement types.
        switch (messageType) {
            case "type_broadcast":
                maxAttachments = 1;
                card_recipients.setVisibility(View.VISIBLE);
                selected_text.setVisibility(View.VISIBLE);
                et_message.setHint("Type your message here...");
                cb_send_sms.setVisibility(View.GONE);
                ll_sms_progress.setVisibility(View.GONE);
                // Posting the click waits until the view is laid out, then runs
                // onAddRecipientsClicked so the recipient picker opens as the screen appears.
                iv_add_recipient.post(() -> iv_add_recipient.performClick());
                tv_recipient_label.setVisibility(View.GONE);
                break;

            case "type_announcement":
            case "type_online_course_announcement":
                maxAttachments = 10;
                card_recipients.setVisibility(View.GONE);
                selected_text.setVisibility(View.GONE);
                et_message.setHint("Type your message here...");
                cb_send_sms.setVisibility(View.VISIBLE);
                ll_sms_progress.setVisibility(View.VISIBLE);
                tv_recipient_label.setVisibility(View.GONE);
                break;
            case "type_announcement_edit":
                maxAttachments = 10;
                card_recipients.setVisibility(View.GONE);
                selected_text.setVisibility(View.GONE);
                cb_send_sms.setVisibility(View.VISIBLE);
                ll_sms_progress.setVisibility(View.VISIBLE);
                tv_recipient_label.setVisibility(View.GONE);
                rv_attachments_prefilled.setVisibility(View.VISIBLE);
                break;
            case "TYPE_ENQUIRY_SMS":
                card_recipients.setVisibility(View.GONE);
                selected_text.setVisibility(View.GONE);
                ll_attach.setVisibility(View.GONE);
                cb_send_sms.setVisibility(View.GONE);
                ll_sms_progress.setVisibility(View.VISIBLE);
                et_message.setHint("Enter text here...");
                tv_recipient_label.setVisibility(View.GONE);
                break;
            case "TYPE_MULTI_ENQUIRY_SMS":
                card_recipients.setVisibility(View.VISIBLE);
                selected_text.setVisibility(View.VISIBLE);
                tv_recipient_label.setVisibility(View.VISIBLE);
                iv_add_recipient.setVisibility(View.GONE);
                rv_recipients.setVisibility(View.GONE);
                ll_attach.setVisibility(View.GONE);
                cb_send_sms.setVisibility(View.GONE);
                ll_sms_progress.setVisibility(View.VISIBLE);
                // The recipient label text comes from the caller when given; otherwise the
                // layout's text stays.
                if (getIntent().hasExtra("PARAM_MULTI_ENQUIRY_SMS_RECIPIENT_LABEL"))
                    tv_recipient_label.setText(getIntent().getStringExtra("PARAM_MULTI_ENQUIRY_SMS_RECIPIENT_LABEL"));
                et_message.setHint("Enter text here...");
                break;
            case "TYPE_MULTI_ANNOUNCEMENT":
                maxAttachments = 10;
                card_recipients.setVisibility(View.VISIBLE);
                selected_text.setVisibility(View.VISIBLE);
                et_message.setHint("Type your message here...");
                cb_send_sms.setVisibility(View.VISIBLE);
                ll_sms_progress.setVisibility(View.VISIBLE);
                // The multi-batch picker opens on arrival only when PARAM_TWO carries the YES
                // value; a null extra leaves it closed.
                if (paramTwo != null && paramTwo.equals(String.valueOf(Analytics.YesNo.YES.getValue()))) {
                    iv_add_recipient.post(() -> iv_add_recipient.performClick());
                }
                tv_recipient_label.setVisibility(View.GONE);
                break;
        }

        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank or whitespace-only text resets the counter to zero parts.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    donut_progress.setProgress(0);
                    donut_progress.setText("0");
                } else {
                    // With SMS enabled, the count comes from the server through the debounced
                    // subject rather than being computed here.
                    if (isSmsEnabled) {
                        searchSubject.onNext(editable.toString().trim());
                    } else {
                        // Local estimate used when SMS is off: up to 100 characters is one part on
                        // a 100 scale. Longer text gives (size - 101) / 160 + 2 parts, with
                        // progress of size plus 60 against a max of 160; for example 300
                        // characters gives 199 / 160 = 1, so 3 parts.
                        int size = editable.length();
                        if (size < 101) {
                            donut_progress.setMax(100);
                            donut_progress.setProgress(editable.length());
                            donut_progress.setText("1");
                        } else {
                            int messageLength = ((size - 101) / 160) + 1 + 1;
                            donut_progress.setMax(160);
                            donut_progress.setProgress(editable.length() + 60);
                            donut_progress.setText(String.valueOf(messageLength));
                        }
                    }
                }
            }
        };

        // The field now has the watcher, so every edit from here on, including the edit-mode
        // prefill below, runs it.
        et_message.addTextChangedListener(watcher);


        // Checking the box shows the counter, asks for a count of the current text right away, and
        // adds the watcher. Unchecking hides the counter and, when SMS is enabled, removes the
        // watcher so no more count requests are made.
        cb_send_sms.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                ll_sms_progress.setVisibility(View.VISIBLE);
                if (isSmsEnabled) {
                    if (!TextUtils.isEmpty(et_message.getText().toString().trim())) {
                        presenter.fetchSmsCount(et_message.getText().toString().trim(), messageType, batchName);
                    }

                    et_message.addTextChangedListener(watcher);
                }
            } else {
                ll_sms_progress.setVisibility(View.GONE);
                if (isSmsEnabled) {
                    et_message.removeTextChangedListener(watcher);
                }
            }
        });

        // Must exist before any text reaches the watcher. The edit-mode setText further down fires
        // the watcher, so this line has to come before it.
        searchSubject = PublishSubject.create();

        // Only text that stays unchanged for 500 ms triggers a count request. Results are
        // delivered on the main thread because the presenter callback updates views, and errors
        // are only printed.
        disposable = searchSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> presenter.fetchSmsCount(s, messageType, batchName), Throwable::printStackTrace);

        // The adapters are built here. Nested scrolling is turned off on the field and lists so
        // they grow inside the outer NestedScrollView instead of scrolling on their own.
        setupRecipients();
        ViewCompat.setNestedScrollingEnabled(et_message, false);
        ViewCompat.setNestedScrollingEnabled(rv_attachments_photos, false);
        ViewCompat.setNestedScrollingEnabled(rv_attachments_docs, false);
        ViewCompat.setNestedScrollingEnabled(rv_attachments_audio, false);
        // The attachment lists must exist before the sheet's pickers or the recorder can add to
        // them.
        setupAttachmentLists();
        setupAttachSheet();
        // Edit mode fills in the notice text and puts the cursor at its end; through the watcher
        // this also starts a debounced count request.
        if (messageType.equals("type_announcement_edit")) {
            et_message.setText(notice.getDescription());
            et_message.setSelection(et_message.getText().toString().length());
        }

        info_btn.setOnClickListener(((v) -> {
            // Does nothing until showSmsInfo has built the dialog, and does not show it twice.
            if (infoDialog != null && !infoDialog.isShowing()) {
                infoDialog.show();
            }
        }));

    }

    public final void setupToolbar() {
        // The title follows messageType; any type not matched, including both new-announcement
        // types and the multi-batch one, is titled "Make Announcement".
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        if (messageType.equals("type_broadcast")) {
            getSupportActionBar().setTitle("Create Broadcast");
        } else if (messageType.equals("TYPE_ENQUIRY_SMS")) {
            getSupportActionBar().setTitle("Message");
        } else if (messageType.equals("TYPE_MULTI_ENQUIRY_SMS")) {
            getSupportActionBar().setTitle("Message");
        } else if (messageType.equals("type_announcement_edit")) {
            getSupportActionBar().setTitle("Edit Announcement");
        } else
            getSupportActionBar().setTitle("Make Announcement");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupRecipients() {
        // The add-recipient button is hidden for single-batch, course and edit announcements and
        // shown for broadcast and multi-batch. Other types keep the visibility set in setupViews.
        if (messageType.equals("type_announcement") || messageType.equals("type_online_course_announcement") || messageType.equals("type_announcement_edit")) {
            iv_add_recipient.setVisibility(View.GONE);
        } else if (messageType.equals("type_broadcast")) {
            iv_add_recipient.setVisibility(View.VISIBLE);
        } else if (messageType.equals("TYPE_MULTI_ANNOUNCEMENT")) {
            iv_add_recipient.setVisibility(View.VISIBLE);
        }
        rv_recipients.setHasFixedSize(true);
        rv_recipients.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is built over the current selectedItems list. The remove listener takes the
        // item out of the selectedItems field and refreshes the count and the chips.
        selectedItemsAdapter = new SelectedItemsAdapter(this, selectedItems, true);
        selected_text.setText(getString(R.string.selected_text, selectedItems.size()));
        selectedItemsAdapter.setListener(new SelectedItemsAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(Selectable item) {
                selectedItems.remove(item);
                selected_text.setText(getString(R.string.selected_text, selectedItems.size()));
                selectedItemsAdapter.notifyDataSetChanged();
            }
        });
        rv_recipients.setAdapter(selectedItemsAdapter);
    }

    public final void setupAttachSheet() {
        // Builds the bottom sheet once; onAttachClicked only shows it. Each option closes the
        // sheet before starting its action.
        attachSheet = new BottomSheetDialog(this);
        View v = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attach, null);
        TextView tvAttachAudio = v.findViewById(R.id.tv_attach_audio);
        TextView tvAttachDoc = v.findViewById(R.id.tv_attach_doc);
        TextView tvAttachImage = v.findViewById(R.id.tv_attach_image);
        TextView tvCancel = v.findViewById(R.id.tv_cancel);

        tvAttachAudio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audiotrack, 0, 0, 0);
        tvAttachDoc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_black, 0, 0, 0);
        tvAttachImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_black, 0, 0, 0);

        // The voice-note option is made visible and given a listener only when the presenter's
        // voice-note flag is YES.
        if (presenter.getVoiceNoteFlag() == Analytics.YesNo.YES.getValue()) {
            tvAttachAudio.setVisibility(View.VISIBLE);
            tvAttachAudio.setOnClickListener(view -> {
                attachSheet.dismiss();
                startVoiceNote();
            });
        }

        tvAttachDoc.setOnClickListener(view -> {
            attachSheet.dismiss();
            requestStoragePermissionAndPick();
        });

        tvAttachImage.setOnClickListener(view -> {
            attachSheet.dismiss();
            requestCameraPermissionAndPick();
        });

        tvCancel.setOnClickListener(view -> attachSheet.dismiss());

        attachSheet.setContentView(v);
    }

    public final void setupAttachmentLists() {
        // Edit mode sets up the prefilled list first. Each of the other lists is created here and
        // shared by reference with its adapter, so the remove listeners edit the same list the
        // send methods read.
        if (messageType.equals("type_announcement_edit")) {
            setupPrefilledAttachments();
        }
        rv_attachments_photos.setHasFixedSize(true);
        rv_attachments_photos.setLayoutManager(new LinearLayoutManager(this));
        photos = new ArrayList<>();
        photosAdapter = new AttachmentsAdapter(this, photos, presenter, false, true);
        rv_attachments_photos.setAdapter(photosAdapter);
        photosAdapter.setRemoveListener(item -> {
            photos.remove(item);
            photosAdapter.notifyDataSetChanged();
        });

        rv_attachments_docs.setHasFixedSize(true);
        rv_attachments_docs.setLayoutManager(new LinearLayoutManager(this));
        docs = new ArrayList<>();
        docsAdapter = new AttachmentsAdapter(this, docs, presenter, false, true);
        rv_attachments_docs.setAdapter(docsAdapter);
        docsAdapter.setRemoveListener(item -> {
            docs.remove(item);
            docsAdapter.notifyDataSetChanged();
        });

        rv_attachments_audio.setHasFixedSize(true);
        rv_attachments_audio.setLayoutManager(new LinearLayoutManager(this));
        audios = new ArrayList<>();
        audiosAdapter = new AttachmentsAdapter(this, audios, presenter, false, true);
        rv_attachments_audio.setAdapter(audiosAdapter);
        audiosAdapter.setRemoveListener(audio -> {
            audios.remove(audio);
            audiosAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Opens the file picker when write-storage permission is held; otherwise asks for it with the
     * list the presenter builds.
     */
    public final void requestStoragePermissionAndPick() {
        hideKeyboard();
        boolean p1 = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (p1) {
            pickFiles();
        } else {
            askPermissions(REQ_REQUEST_STORAGE_PERM, presenter.buildPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    /**
     * The media picker needs both storage and camera permission; if either is missing, both are
     * requested together.
     */
    public final void requestCameraPermissionAndPick() {
        hideKeyboard();
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
            pickMedia();
        } else {
            askPermissions(REQ_REQUEST_MEDIA_PERM, presenter.buildPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    public final void pickFiles() {
        // The cap counts all four lists. The picker's own limit leaves out photos and docs because
        // they are passed in as already selected and come back in its result. For example, with a
        // cap of 10, two prefilled items and one audio, the picker allows 7 files, counting those
        // already chosen.
        if (photos.size() + docs.size() + audios.size() + prefilledAttachments.size() >= maxAttachments) {
            showToast("Cannot send more than " + maxAttachments + " attachments !!");
        } else {
            ArrayList<Uri> alreadySelected = new ArrayList<>();
            alreadySelected.addAll(toUriList(photos));
            alreadySelected.addAll(toUriList(docs));
            FilePickerBuilder picker = FilePickerBuilder.getInstance();
            picker.setMaxCount(maxAttachments - prefilledAttachments.size() - audios.size());
            picker.setSelectedFiles(alreadySelected);
            picker.a(true);
            picker.sortDocumentsBy(SortingTypes.NAME);
            picker.setActivityTheme(R.style.FilePickerTheme);
            picker.pickFile(this);
        }
    }

    public final void pickMedia() {
        // Same limits and preselection as pickFiles, but it opens the photo picker instead of the
        // document picker.
        if (photos.size() + docs.size() + audios.size() + prefilledAttachments.size() >= maxAttachments) {
            showToast("Cannot send more than " + maxAttachments + " attachments !!");
        } else {
            ArrayList<Uri> alreadySelected = new ArrayList<>();
            alreadySelected.addAll(toUriList(photos));
            alreadySelected.addAll(toUriList(docs));
            FilePickerBuilder picker = FilePickerBuilder.getInstance();
            picker.setMaxCount(maxAttachments - prefilledAttachments.size() - audios.size());
            picker.setSelectedFiles(alreadySelected);
            picker.a(true);
            picker.sortDocumentsBy(SortingTypes.NAME);
            picker.setActivityTheme(R.style.FilePickerTheme);
            picker.pickPhoto(this);
        }
    }

    public final void startVoiceNote() {
        // Tracking is wrapped so an analytics failure cannot block recording. After the cap check
        // and a permission check, a push-to-talk dialog opens: pressing starts recording, and
        // releasing or cancelling while recording closes the dialog and keeps the clip.
        AnalyticsManager.getInstance().init(this);
        try {
            // Tracking voice note announcement
            HashMap<String, Object> map = new HashMap<>();
            map.put("ACTION", "Voice Note Announcement");
            map.put("batchCode", batchCode);
            AnalyticsTracker.track(map, this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        Analytics.logEvent("Voice Note Announcement");
        if (photos.size() + docs.size() + audios.size() + prefilledAttachments.size() >= maxAttachments) {
            showToast("Cannot send more than " + maxAttachments + " attachments !!");
        } else {
            if (hasPermission(Manifest.permission.RECORD_AUDIO) &&
                    hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.layout_dialog_audio_record);
                recordingAnimation = dialog.findViewById(R.id.lavVoice);

                Button btnStartStopRecording = dialog.findViewById(R.id.btnStartStopRecording);
                // Returning true for ACTION_DOWN keeps this button receiving the rest of the
                // gesture, so the release reaches the stop branch.
                btnStartStopRecording.setOnTouchListener((v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // PRESSED
                            startRecording();
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // RELEASED
                            if (isRecording) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                stopRecording();
                            }
                            return true;
                    }
                    return false;
                });
                dialog.show();

            } else {
                askPermissions(REQ_REQUEST_AUDIO_PERM, presenter.buildPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        }
    }

    public final void startRecording() {
        // Without an output file no recorder is created, and the press does nothing.
        File output = ReceiptFileStorage.createRecordingFile(this);

        if (output == null)
            return;

        // Setup for one mono AAC clip in an MPEG-4 file at 16 kbps and 48 kHz, limited to 300000
        // ms, which is five minutes.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(output.getPath());
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setMaxDuration(300000);
        mediaRecorder.setAudioEncodingBitRate(16000);
        mediaRecorder.setAudioSamplingRate(48000);


        // isRecording and currentRecording are set only after start succeeds. If prepare or start
        // fails, the release branch skips stopRecording and only a toast is shown.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordStartTime = System.currentTimeMillis();
            isRecording = true;
            currentRecording = new Attachment();
            currentRecording.setLocalPath(output.getPath());
            // start the recording animation
            recordingAnimation.playAnimation();
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 100 milliseconds
            if (v != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    v.vibrate(100);
                }
            }
            showToast("Recording started");
        } catch (Exception e) {
            showToast("Recording failed");
            Log.e(TAG, "prepare() failed " + e.getMessage());
        }
    }

    public final void stopRecording() {
        // Cleared first so a repeated release cannot stop twice. stop can throw, for instance when
        // almost nothing was captured, and the recorder is released either way.
        isRecording = false;
        recordingAnimation.cancelAnimation();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(100);
        }
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        // Clips held for one second or less are discarded; for example, an 800 ms press shows
        // "Recording too short" and adds nothing.
        if ((System.currentTimeMillis() - recordStartTime) <= 1000) {
            showToast("Recording too short");
            currentRecording = null;
        }

        // A kept clip is added to audios and so counts toward the attachment cap from now on.
        if (currentRecording != null) {
            audios.add(currentRecording);
            audiosAdapter.notifyDataSetChanged();
            Toast.makeText(this, "Recording completed", Toast.LENGTH_SHORT).show();
        }
    }

    public final Message buildMessage(String attachmentUrl) {
        // The text is sent as typed. The message type is TEXT when there is no uploaded file URL
        // and MULTIMEDIA when there is one.
        String messageContent = String.valueOf(et_message.getText());
        Message message = new Message();
        message.setMessage(messageContent);
        Message.MESSAGE_TYPE messageType = attachmentUrl == null ? Message.MESSAGE_TYPE.TEXT : Message.MESSAGE_TYPE.MULTIMEDIA;
        message.setMessageType(messageType.getName());
        message.setAttachmentUrl(attachmentUrl);
        return message;
    }

    public final ArrayList<Selectable> filterSelected(ArrayList<Selectable> selectableItems) {
        // Returns only the items whose isSelected is true, in their original order; an empty input
        // gives an empty list.
        ArrayList<Selectable> selectedItems = new ArrayList<>();
        for (Selectable item : selectableItems) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public final void handleSendClick() {
        // Routes Send by messageType. A multi-batch announcement needs at least one chosen batch;
        // any type not listed does nothing.
        if (messageType.equals("type_online_course_announcement")) {
            sendCourseAnnouncement();
        } else if (messageType.equals("type_announcement")) {
            sendAnnouncement(null);
        } else if (messageType.equals("type_announcement_edit")) {
            sendEditedAnnouncement();
        } else if (messageType.equals("type_broadcast")) {
            sendBroadcast();
        } else if (messageType.equals("TYPE_MULTI_ANNOUNCEMENT")) {
            if ((selectedItems != null) && (selectedItems.size() > 0)) {
                sendAnnouncement(selectedItems);
            } else {
                showError("Select at least single batch!");
            }
        } else if (messageType.equals("TYPE_ENQUIRY_SMS")) {
            sendEnquirySms();
        } else if (messageType.equals("TYPE_MULTI_ENQUIRY_SMS")) {
            sendMultiEnquirySms();
        }
    }

    public final void sendEnquirySms() {
        // Only a zero-length message is rejected; the number, enquiry id and caretaker id come
        // from onCreate's extras.
        String message = String.valueOf(et_message.getText());
        if (TextUtils.isEmpty(message)) {
            showError("Empty Message !!");
        } else {
            presenter.sendSms(message, enquiryMobile, enquiryId, caretakerTutorId);
        }
    }

    public final void sendMultiEnquirySms() {
        // The typed text is added to the parsed enquiry JSON as "messageText", and the whole
        // object goes to the presenter.
        String message = String.valueOf(et_message.getText());
        if (TextUtils.isEmpty(message)) {
            showError("Empty Message !!");
        } else {
            gradingMap.addProperty("messageText", message);
            presenter.sendMultipleSms(gradingMap);
        }
    }

    public final void openMultiSelection() {
        // Both the full list and the current choice are passed, so the picker opens with earlier
        // picks still marked.
        Intent i = new Intent(this, MultipleSelectionActivity.class);
        i.putExtra("extra_selectable_items", selectableItems);
        i.putExtra("extra_selected_items", selectedItems);
        i.putExtra("extra_type", "TYPE_MULTI_ANNOUNCEMENT");
        startActivityForResult(i, REQ_MULTI_SELECT);
    }

    public final void sendAnnouncement(ArrayList<Selectable> selectedItems) {
        // Tracking runs before validation, so it is recorded even when an empty message is
        // rejected. The parameter shadows the field: null means a single-batch announcement keyed
        // by batchCode, and a list means one announcement for each chosen batch. Attachment paths
        // go only when their list is non-empty. The screen closes right after handing off, and the
        // service does the upload.
        try {
            // Tracking Announcement send
            HashMap<String, Object> map = new HashMap<>();
            map.put("ACTION", "Announcement send");
            map.put("batchCode", batchCode);
            AnalyticsTracker.track(map, this);
            Navigator.INSTANCE.trackEvent(this, Navigator.INSTANCE.getAnnouncementEvent(), null, null);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        String message = String.valueOf(et_message.getText());
        if (TextUtils.isEmpty(message)) {
            showError("Enter non-empty message !!");
            return;
        }
        Intent intent = new Intent(this, SendNewNoticeService.class);
        Bundle bundle = new Bundle();
        bundle.putString("param_message", message);
        bundle.putBoolean("PARAM_SEND_SMS", cb_send_sms.isChecked());
        if (docs != null && docs.size() > 0) bundle.putStringArrayList("param_docs", toPathList(docs));
        if (photos != null && photos.size() > 0) bundle.putStringArrayList("param_photos", toPathList(photos));
        if (audios != null && audios.size() > 0) bundle.putStringArrayList("param_audios", toPathList(audios));
        if (null != selectedItems) bundle.putParcelableArrayList("param_batches", selectedItems);
        else bundle.putString("PARAM_BATCH_CODE", batchCode);
        intent.putExtra("param_bundle", bundle);
        startService(intent);
        showToast("Sending announcement(s) !!\n Check notification for details !!");
        finish();
    }

    public final void sendEditedAnnouncement() {
        // Like sendAnnouncement but marked as an edit with the notice id. The surviving prefilled
        // attachments are sent so the service can keep them alongside any new files.
        String message = String.valueOf(et_message.getText());
        if (TextUtils.isEmpty(message)) {
            showError("Enter non-empty message !!");
            return;
        }
        Intent intent = new Intent(this, SendNewNoticeService.class);
        Bundle bundle = new Bundle();
        bundle.putString("param_message", message);
        bundle.putBoolean("PARAM_EDIT_ANNOUNCEMENT", true);
        bundle.putInt("PARAM_ANNOUNCEMENT_ID", notice.getId());
        bundle.putBoolean("PARAM_SEND_SMS", cb_send_sms.isChecked());
        if (docs != null && docs.size() > 0) bundle.putStringArrayList("param_docs", toPathList(docs));
        if (photos != null && photos.size() > 0) bundle.putStringArrayList("param_photos", toPathList(photos));
        if (audios != null && audios.size() > 0) bundle.putStringArrayList("param_audios", toPathList(audios));
        if (null != prefilledAttachments && prefilledAttachments.size() > 0)
            bundle.putParcelableArrayList("PARAM_PREFILLED_ATTACHMENTS", prefilledAttachments);
        bundle.putString("PARAM_BATCH_CODE", batchCode);
        intent.putExtra("param_bundle", bundle);
        startService(intent);
        showToast("Sending announcement(s) !!\n Check notification for details !!");
        finish();
    }

    public final void sendCourseAnnouncement() {
        // Keyed by course id and the online-course flag instead of a batch code; attachments are
        // bundled the same way as other announcements.
        String message = String.valueOf(et_message.getText());
        if (TextUtils.isEmpty(message)) {
            showError("Enter non-empty message !!");
            return;
        }
        Intent intent = new Intent(this, SendNewNoticeService.class);
        Bundle bundle = new Bundle();
        bundle.putString("param_message", message);
        bundle.putBoolean("PARAM_SEND_SMS", cb_send_sms.isChecked());
        if (docs != null && docs.size() > 0) bundle.putStringArrayList("param_docs", toPathList(docs));
        if (photos != null && photos.size() > 0) bundle.putStringArrayList("param_photos", toPathList(photos));
        if (audios != null && audios.size() > 0) bundle.putStringArrayList("param_audios", toPathList(audios));
        bundle.putInt("PARAM_COURSE_ID", courseId);
        bundle.putBoolean("PARAM_IS_ONLINE_COURSE", isOnlineCourse);
        intent.putExtra("param_bundle", bundle);
        startService(intent);
        showToast("Sending announcement(s) !!\n Check notification for details !!");
        finish();
    }

    public final void openRecipientSelection() {
        // Uses REQ_MULTI_SELECT, so its result is read by the same case as batch multi-selection.
        Intent i = new Intent(this, SelectRecipientActivity.class);
        i.putExtra("extra_title", "Select Recipient(s)");
        i.putExtra("extra_type", "broadcast");
        startActivityForResult(i, REQ_MULTI_SELECT);
    }

    public final void openStudentSelection() {
        // Passes the batches with their students and the current picks; an empty result reopens
        // this screen from onActivityResult.
        Intent i = new Intent(CreateMessageActivity.this, SelectStudentFromBatchesActivity.class);
        i.putParcelableArrayListExtra("param_batches_with_students", batches)
                .putParcelableArrayListExtra("param_selected_students", selectedItems);
        startActivityForResult(i, REQ_SELECT_STUDENTS);
    }

    public final void sendBroadcast() {
        // Recipients are required. Empty text is allowed only when a document or photo is
        // attached; a voice note alone does not count.
        if (selectedItems.size() > 0) {
            if (TextUtils.isEmpty(String.valueOf(et_message.getText())) && docs.size() < 1 && photos.size() < 1) {
                showError("Message cannot be empty !!");
            } else {
                hideKeyboard();
                uploadAndSendBroadcast();
            }
        } else {
            showError("Select recipients first !!");
        }
    }

    public final void uploadAndSendBroadcast() {
        // Only one file goes with a broadcast. When several lists have items, later checks
        // overwrite earlier ones, so audio beats photo and photo beats document.
        File file = null;

        if (docs.size() > 0)
            file = new File(docs.get(0).getLocalPath());

        if (photos.size() > 0)
            file = new File(photos.get(0).getLocalPath());

        if (audios.size() > 0)
            file = new File(audios.get(0).getLocalPath());

        // With a file, the upload comes first as step 1 of 2 and the send follows in its success
        // callback; without one, the broadcast is sent at once as plain text.
        if (file != null) {
            showProgress("Step 1 of 2", "Uploading File...");
            uploadFile(file);
        } else {
            showProgress("Broadcast Message", "Sending Broadcast message...");
            presenter.sendBroadcastMessage(selectedItems, buildMessage(null));
        }
    }

    public final void uploadFile(File file) {
        // The uploader uses the presenter's data manager. onError posts to the handler so dialog
        // and toast calls run on the main thread, and onSuccess sends the broadcast with the
        // uploaded file's URL as step 2.
        uploadTask = new ProfileImageUploader(file, presenter.getDataManager());
        uploadTask.setListener(new UploadListener() {
            @Override
            public void onError(Exception error) {
                handler.post(() -> {
                    hideLoading();
                    showToast("Error uploading attachments !!\nTry again..");
                });
            }

            @Override
            public void onProgress(Long percent) {

            }

            @Override
            public void onSuccess(Attachment attachment) {
                showProgress("Step 2 of 2", "Sending Broadcast message...");
                presenter.sendBroadcastMessage(selectedItems, buildMessage(attachment.getUrl()));
            }

        });
        uploadTask.execute();
    }

    public final void showSmsInfo(String infoMessage) {
        // Builds the dialog but does not show it; both the close icon and the apply button just
        // dismiss it. Empty text leaves infoDialog unchanged.
        if (!TextUtils.isEmpty(infoMessage)) {
            infoDialog = new BottomSheetDialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.sms_info_bottomsheet, null);
            TextView tv_content = dialogView.findViewById(R.id.tv_content);
            ImageView iv_close = dialogView.findViewById(R.id.iv_close);
            TextView tv_apply = dialogView.findViewById(R.id.tv_apply);
            tv_content.setText(infoMessage);

            iv_close.setOnClickListener(view -> {
                if (null != infoDialog) {
                    infoDialog.dismiss();
                }
            });

            tv_apply.setOnClickListener(view -> {
                if (null != infoDialog) {
                    infoDialog.dismiss();
                }
            });


            infoDialog.setContentView(dialogView);
            infoDialog.setCancelable(true);
        }
    }

    //endregion


    // region HELPER METHODS

    public final ArrayList<Uri> toUriList(ArrayList<Attachment> attachments) {
        // Returns the URI of each attachment in order. These are used to find photo and doc
        // duplicates and to preselect files in the pickers.
        ArrayList<Uri> list = new ArrayList<>();
        for (Attachment item : attachments) {
            list.add(item.getPathUri());
        }
        return list;
    }

    public final ArrayList<String> toPathList(ArrayList<Attachment> attachments) {
        // Returns the local file path of each attachment, in order, as the service bundle expects.
        ArrayList<String> list = new ArrayList<>();
        for (Attachment item : attachments) {
            list.add(item.getLocalPath());
        }
        return list;
    }

    public final ArrayList<Attachment> toAttachments(ArrayList<Uri> selectedImages) {
        // Resolves each picked URI to a file path with FileUtils.getPath and keeps both on a new
        // attachment.
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Uri item : selectedImages) {
            String path = FileUtils.getPath(this, item.toString());
            Attachment attachment = new Attachment();
            attachment.setPathUri(item);
            attachment.setLocalPath(path);
            attachments.add(attachment);
        }
        return attachments;
    }

    public final SparseArray<Selectable> buildStudentMap(ArrayList<BatchList> batches) {
        // Students are keyed by student id, so one who is in several batches appears once, with
        // the entry from the last batch read kept.
        SparseArray<Selectable> map = new SparseArray<>();

        for (BatchList batch : batches) {
            for (StudentBaseModel item : batch.getStudents()) {
                map.put(item.getStudentId(), item);
            }
        }

        return map;
    }

    public final ArrayList<Selectable> toBatchSelectables(ArrayList<BatchBaseModel> allBatches) {
        // Copies the batch list into a new list typed as Selectable.
        return new ArrayList<>(allBatches);
    }


    public final ArrayList<Selectable> toSelectableList(SparseArray<Selectable> selectables) {
        // Values come out in SparseArray index order, which is ascending key order.
        ArrayList<Selectable> lst = new ArrayList<>();

        for (int i = 0; i < selectables.size(); i++) {
            lst.add(selectables.valueAt(i));
        }

        return lst;
    }

    //  endregion

}
