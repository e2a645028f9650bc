/*
 * Lets the user compose a broadcast message, optionally with a single document, image or recorded
 * voice note, and send it to recipients chosen on an earlier screen. The recipient ids, user lists
 * and count arrive as Intent extras; sending goes through the injected presenter. With an
 * attachment, the file is first uploaded by ProfileImageUploader, and its URL and format are then
 * passed to presenter.sendBroadcast; without one, the message is sent directly. Leaving via back,
 * up or the add-recipient icon returns the selection, attachments and typed text as the result so
 * the caller can restore them.
 */
package co.valmera.app.ui.common.chatV2.createBroadcast

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.data.model.chat.Message
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.composemessage.AttachmentsAdapter
import co.valmera.gca.R

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.models.sort.SortingTypes

import java.io.File
import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_broadcast.*

import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.chat.broadcast.CreateBroadcastPresenter
import co.valmera.app.ui.common.chat.broadcast.CreateBroadcastView
import co.valmera.app.ui.common.widgets.upload.UploadListener
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.AnalyticsManager
import co.valmera.app.utils.DownloadManager
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ProfileImageUploader

class CreateBroadcastActivity : BaseActivity(), CreateBroadcastView {
    /**
     * Created at the end of readIntentExtras on the thread running onCreate; the upload error
     * callback posts to it, and onDestroy clears its pending work so nothing runs after the
     * activity is gone.
     */
    private var uiHandler: Handler? = null

    private var mediaRecorder: MediaRecorder? = null
    /**
     * Set only after recorder.start() succeeds; the touch listener's release branch checks it, so
     * a failed start does not dismiss the dialog or call stopRecording.
     */
    private var isRecording: Boolean = false
    private var recordingAnimation: LottieAnimationView? = null
    /**
     * Filled with the output path when recording starts; stopRecording nulls it for clips that are
     * too short, so only a kept clip replaces the attachment list.
     */
    private var voiceNoteAttachment: Attachment? = null

    @Inject
    lateinit var presenter: CreateBroadcastPresenter<CreateBroadcastView>

    /**
     * Wall-clock start of the current recording, in milliseconds; stopRecording subtracts it to
     * reject clips of one second or less.
     */
    private var recordStartTime: Long = 0L

    private var attachmentsAdapter: AttachmentsAdapter? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var uploadTask: ProfileImageUploader? = null
    /**
     * Shared by the adapter, the pickers, the voice recorder and sending; only the element at
     * index 0 is uploaded when sending.
     */
    private var attachments: ArrayList<Attachment> = ArrayList()
    /**
     * Recipient count from the caller; zero or a missing extra makes the screen finish at once,
     * and sending also requires it to be positive.
     */
    private var selectedCount = 0

    var selectedUsers: ArrayList<ChatUser> = ArrayList()
    var unselectedUsers: ArrayList<ChatUser> = ArrayList()
    var batchIds: ArrayList<Int> = ArrayList()
    var courseIds: ArrayList<Int> = ArrayList()
    var userIds: ArrayList<Int> = ArrayList()
    var appDownloadIds: ArrayList<Int> = ArrayList()
    var isAllSelected = false

    companion object {
        const val PARAM_SELECTED_LIST = "PARAM_SELECTED_LIST"
        const val PARAM_UNSELECTED_LIST = "PARAM_UNSELECTED_LIST"
        const val PARAM_IS_ALL_SELECTED = "PARAM_IS_ALL_SELECTED"
        const val PARAM_SELECTED_COUNT = "PARAM_SELECTED_COUNT"
        const val PARAM_BATCH_IDS = "PARAM_BATCH_IDS"
        const val PARAM_COURSE_IDS = "PARAM_COURSE_IDS"
        const val PARAM_USER_IDS = "PARAM_USER_IDS"
        const val PARAM_APPDOWNLOADS_IDS = "PARAM_APPDOWNLOADS_IDS"

        private const val EXTRA_ATTACHMENT = "extra_attachment"
        private const val EXTRA_MESSAGE = "extra_message"
        private const val EXTRA_RESULT_INTENT = "extra_result_intent"
        private const val EXTRA_SELECTED_ITEMS = "extra_selected_items"
        private const val EXTRA_UNSELECTED_ITEMS = "extra_unselected_items"
        private const val EXTRA_IS_ALL_SELECTED = "extra_is_all_selected"

        private const val REQUEST_CODE_AUDIO_RECORDING = 101
        private const val REQUEST_CODE_DOCUMENT_SELECTION = 345
        private const val REQUEST_CODE_MEDIA_SELECTION = 346
        private const val REQUEST_CODE_IMAGE_SELECTOR = 233
        private const val REQUEST_CODE_DOC_SELECTOR = 234
    }

    override fun getPresenter(): BasePresenter<*>? {
        return null
    }

    override fun hideProgress() {
        ErrorLogger.hideProgressDialog()
    }

    override fun onBackPressed() {
        returnResultAndFinish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar up arrow takes the same path as the back key, so both hand back the
            // current selection and draft.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_IMAGE_SELECTOR -> {
                // Both the extra's presence and a non-empty list are required before the picked
                // URIs are read.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA) != null &&
                        data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA).size > 0) {
                    val toBeRemovedList = ArrayList<Uri>()
                    var selectedPhotos = data.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_MEDIA)
                    // Each new URI that equals one already attached is removed before the
                    // attachment list is replaced by the rest of the picked selection.
                    for (oldData in toUris(attachments)) {
                        for (newData in selectedPhotos) {
                            if (newData == oldData) {
                                toBeRemovedList.add(newData)
                            }
                        }
                    }
                    selectedPhotos.removeAll(toBeRemovedList)
                    attachments.clear()
                    attachments.addAll(toAttachments(selectedPhotos))
                    setupAttachmentsList()
                }
            }

            REQUEST_CODE_DOC_SELECTOR -> {
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS) != null &&
                        data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS).size > 0) {
                    val toBeRemovedList = ArrayList<Uri>()
                    var selectedDocs = data.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_DOCS)
                    for (oldData in toUris(attachments)) {
                        for (newData in selectedDocs) {
                            if (newData == oldData) {
                                toBeRemovedList.add(newData)
                            }
                        }
                    }
                    selectedDocs.removeAll(toBeRemovedList)
                    attachments.clear()
                    attachments.addAll(toAttachments(selectedDocs))
                    setupAttachmentsList()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before readIntentExtras, which reaches the synthetic views, and
        // initPresenter must run first because readIntentExtras queries the presenter for the
        // voice-note flag.
        setContentView(R.layout.activity_broadcast)
        initPresenter()
        readIntentExtras()
        setupToolbar()
    }

    override fun onDestroy() {
        super.onDestroy()
        uiHandler?.removeCallbacksAndMessages(null)
        isRecording = false
        // Releases the recorder if the activity is destroyed while a recording is still open.
        mediaRecorder?.release()
        mediaRecorder = null
    }

    private fun showRecipientCount(count: Int) {
        selected_text.text = "RECIPIENTS"
        tv_recipients.visibility = View.VISIBLE
        // Formats with the device locale, so a count of 3 shows as "3 RECIPIENT(S)".
        tv_recipients.text = String.format(Locale.getDefault(), "%d RECIPIENT(S)", count)
    }

    private fun initPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(R.string.label_start_broadcast)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun readIntentExtras() {
        intent.run {
            if (hasExtra(PARAM_SELECTED_LIST)) {
                // The extra is cast unchecked to a list of ChatUser; a wrong type would throw
                // here.
                selectedUsers = getSerializableExtra(PARAM_SELECTED_LIST) as ArrayList<ChatUser>
            }
            if (hasExtra(PARAM_UNSELECTED_LIST)) {
                unselectedUsers = getSerializableExtra(PARAM_UNSELECTED_LIST) as ArrayList<ChatUser>
            }
            if (hasExtra(PARAM_IS_ALL_SELECTED)) {
                isAllSelected = getBooleanExtra(PARAM_IS_ALL_SELECTED, false)
            }
            if (hasExtra(PARAM_SELECTED_COUNT)) {
                selectedCount = getIntExtra(PARAM_SELECTED_COUNT, 0)
            }
            if (hasExtra(PARAM_BATCH_IDS)) {
                batchIds = getIntegerArrayListExtra(PARAM_BATCH_IDS)
            }
            if (hasExtra(PARAM_COURSE_IDS)) {
                courseIds = getIntegerArrayListExtra(PARAM_COURSE_IDS)
            }
            if (hasExtra(PARAM_USER_IDS)) {
                userIds = getIntegerArrayListExtra(PARAM_USER_IDS)
            }
            if (hasExtra(PARAM_APPDOWNLOADS_IDS)) {
                appDownloadIds = getIntegerArrayListExtra(PARAM_APPDOWNLOADS_IDS)
            }
            if (hasExtra(EXTRA_ATTACHMENT)) {
                // Attachments and message text come back under the same keys returnResultAndFinish
                // writes, so a draft survives a trip to the recipient picker.
                attachments = getParcelableArrayListExtra(EXTRA_ATTACHMENT)
                setupAttachmentsList()
            }
            if (hasExtra(EXTRA_MESSAGE)) {
                editTextChatWindow.setText(getStringExtra(EXTRA_MESSAGE))
            }
        }
        // The bottom sheet is built only when there are recipients; otherwise the screen shows an
        // error and finishes, and layoutAttachment's click then finds no sheet to show.
        if (selectedCount > 0) {
            showRecipientCount(selectedCount)
            showAttachmentOptions()
        } else {
            finishWithRecipientError()
        }

        iv_add_recipient.setOnClickListener {
            returnResultAndFinish()
        }
        layoutSendChatMessage.setOnClickListener {
            sendBroadcastIfValid()
        }

        layoutAttachment.setOnClickListener {
            bottomSheetDialog?.show()
        }
        // The voice-note button stays hidden unless the presenter reports the flag value matching
        // Analytics.YesNo.YES.
        if (presenter.getVoiceNoteStatus() == Analytics.YesNo.YES.value) { //show if flag is true
            layoutSendVoiceNote.visibility = View.VISIBLE
            layoutSendVoiceNote.setOnClickListener {
                startVoiceNote()
            }
        }
        uiHandler = Handler()
    }

    private fun startVoiceNote() {
        AnalyticsManager.getInstance().initialize(this)
        Analytics.logEvent("Voice Note Announcement")
        // Two or more attachments are rejected first; with both permissions granted, a single
        // existing attachment is then rejected by the isEmpty check, so recording only starts when
        // the list is empty.
        if (attachments.size >= 2){
            showMessage("Cannot send more than 1 attachments !!")
        }
        else if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (attachments.isEmpty()) {
                val dialog = Dialog(this)
                dialog.setContentView(R.layout.layout_dialog_audio_record)
                recordingAnimation = dialog.findViewById<LottieAnimationView>(R.id.lavVoice)
                val btnStartStopRecording = dialog.findViewById<Button>(R.id.btnStartStopRecording)

                // Press-and-hold recording: pressing starts the recorder and releasing or
                // cancelling stops it. Returning false leaves the touch event unconsumed so the
                // button still receives it.
                btnStartStopRecording.setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            //start recording
                            startRecording()
                        }
                        //stop recording
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            if (isRecording) {
                                if (dialog.isShowing)
                                    dialog.dismiss()
                                stopRecording()
                            }
                        }
                    }
                    false
                }
                dialog.show()
            }else{
                showMessage("Cannot send more than 1 attachments !!")
            }
        } else {
            // Asking for permission does not start recording afterwards; once granted, the user
            // must tap again.
            presenter.getPermissionRequests(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE).apply {
                askPermissions(REQUEST_CODE_AUDIO_RECORDING, *this)
            }
        }
    }

    private fun checkDocumentPermission() {
        hideKeyboard()
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (attachments.isEmpty()) {
                openDocumentPicker()
            } else {
                showMessage("Cannot send more than 1 attachments !!")
            }
        } else {
            // A grant does not open the picker; onPermissionResult only reports denials, so the
            // user taps the option again after granting.
            presenter.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE).apply {
                askPermissions(REQUEST_CODE_DOCUMENT_SELECTION, *this)
            }
        }
    }

    private fun checkMediaPermission() {
        hideKeyboard()
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
            if (attachments.isEmpty()) {
                openMediaPicker()
            } else {
                showMessage("Cannot send more than 1 attachments !!")
            }
        } else {
            // Camera and storage are both requested under one code so onPermissionResult can show
            // the media-specific message on denial.
            presenter.getPermissionRequests(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).apply {
                askPermissions(REQUEST_CODE_MEDIA_SELECTION, *this)
            }
        }
    }

    private fun stopRecording() {
        isRecording = false
        recordingAnimation?.cancelAnimation()
        (this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(100)
        if (mediaRecorder != null) {
            // stop() can throw, for example when almost no audio was captured; the finally block
            // still releases the recorder and clears the reference so a new one can be created.
            try {
                mediaRecorder?.stop()
            } catch (exp: Exception) {
                exp.printStackTrace()
            } finally {
                mediaRecorder?.release()
                mediaRecorder = null
            }
        }
        val duration = System.currentTimeMillis() - recordStartTime
        // A hold of 800 ms gives duration 800, which is not over 1000, so the clip is discarded
        // and the attachment list is left untouched.
        if (duration <= 1000) {
            showMessage("Recording too short")
            voiceNoteAttachment = null
        }
        // A kept clip replaces any attachments, keeping the list to one entry.
        voiceNoteAttachment?.let {
            attachments.clear()
            attachments.add(voiceNoteAttachment!!)
            setupAttachmentsList()
            Toast.makeText(this, "Recording completed", Toast.LENGTH_SHORT).show()
        }
    }

    private fun startRecording() {
        // If no output file can be created, only a Crashlytics log is written and no recorder is
        // made.
        val file = DownloadManager.ReceiptFileStorage.createRecordingFile(this@CreateBroadcastActivity)
        file?.let {
            mediaRecorder = MediaRecorder()
            mediaRecorder?.let {
                val recorder = it
                // MediaRecorder requires this order: source, then output format, then output file
                // and encoder settings, then prepare and start.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                recorder.setOutputFile(file.path)
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                recorder.setAudioChannels(1)
                // 5 * 60 * 1000 = 300000 ms, so the recorder stops itself after five minutes.
                recorder.setMaxDuration(5 * 60 * 1000) //max 5 minutes file
                // 16000 bits per second with a 48000 Hz sampling rate and one channel keeps the
                // voice-note file small.
                recorder.setAudioEncodingBitRate(16000)
                recorder.setAudioSamplingRate(48000)
                try {
                    recorder.prepare()
                    recorder.start()
                    // Timing starts only after start() succeeds, so setup time is not counted
                    // toward the one-second minimum.
                    recordStartTime = System.currentTimeMillis()
                    isRecording = true
                    voiceNoteAttachment = Attachment()
                    voiceNoteAttachment?.localPath = file.path
                    recordingAnimation?.playAnimation()
                    (this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).let { v ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            v.vibrate(100)
                        }
                    }
                    showMessage("Recording started")
                } catch (exception: Exception) {
                    // On failure isRecording stays false and voiceNoteAttachment is not created,
                    // so releasing the button adds nothing.
                    showMessage("Recording failed")
                    Log.e("AUDIO", "prepare() failed ${exception.message}")
                }
            }
        } ?: run {
            FirebaseCrashlytics.getInstance().log("Voice Memo - Unable to create file to save voice memo")
        }
    }

    private fun finishWithRecipientError() {
        showMessage(R.string.select_recipients)
        finish()
    }

    private fun sendBroadcastIfValid() {
        if (selectedCount > 0) {
            // Sending needs text or at least one attachment: empty text with one attachment
            // passes, while empty text with no attachment shows the error.
            if (TextUtils.isEmpty(editTextChatWindow.text.toString()) && attachments.size < 1) {
                showError("Message cannot be empty !!")
                return
            } else {
                hideKeyboard()
                sendOrUploadMessage()
            }
        } else {
            showError("Select recipients first !!")
        }
    }

    private fun createMessage(attachmentUrl: String?): Message {
        return Message().apply {
            message = editTextChatWindow.text.toString()
            // The message type follows the URL: null means no attachment, and any uploaded URL
            // marks the message as having one.
            if (attachmentUrl == null) {
                setMessageType(Analytics.MessageType.WITHOUT_ATTACHMENT.value.toString())
            } else {
                setMessageType(Analytics.MessageType.WITH_ATTACHMENT.value.toString())
            }
            setAttachmentUrl(attachmentUrl)
        }
    }

    private fun sendOrUploadMessage() {
        var attachmentFile: File? = null
        // Only the first attachment's local path is uploaded; the other checks keep the list to
        // one entry.
        if(attachments.size > 0)
            attachmentFile = File(attachments[0].localPath)
        if (attachmentFile != null) {
            // Attachment sends take two steps, upload and then sendBroadcast from the upload
            // success callback, which is why the progress titles count "Step 1 of 2".
            showProgress("Step 1 of 2", "Uploading File...")
            uploadAttachment(attachmentFile)
        } else {
            showProgress("Broadcast Message", "Sending Broadcast message...")
            // With no attachment the format argument is an empty string and the message carries a
            // null attachment URL.
            presenter.sendBroadcast(this.courseIds, this.batchIds, this.userIds, this.appDownloadIds,
                    this.selectedUsers, this.unselectedUsers, this.isAllSelected,
                    createMessage(null), "")
        }
    }

    /**
     * Ends the screen after a send with RESULT_OK and only the EXTRA_RESULT_INTENT flag set to 1,
     * unlike returnResultAndFinish, which returns the draft and selection.
     */
    override fun finishWithResult() {
        val resultIntent = Intent()
        resultIntent.putExtra(EXTRA_RESULT_INTENT, 1)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Used by back, up and the add-recipient icon. It returns RESULT_OK with the selected and
     * unselected users, the all-selected flag, the attachments and the typed text.
     */
    fun returnResultAndFinish() {
        val returnIntent = Intent()
        returnIntent.putExtra(EXTRA_SELECTED_ITEMS, selectedUsers)
        returnIntent.putExtra(EXTRA_UNSELECTED_ITEMS, unselectedUsers)
        returnIntent.putExtra(EXTRA_IS_ALL_SELECTED, isAllSelected)
        returnIntent.putExtra(EXTRA_ATTACHMENT, attachments)
        returnIntent.putExtra(EXTRA_MESSAGE, editTextChatWindow.text.toString())
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onPermissionResult(permissionCode: Int, isGranted: Boolean) {
        // Only denials of the media and document requests show a message; a denied audio request
        // is not reported here.
        if (!isGranted && permissionCode == REQUEST_CODE_MEDIA_SELECTION) {
            showMessage("Camera and Storage permission required for attaching media files !!")
        } else if (!isGranted && permissionCode == REQUEST_CODE_DOCUMENT_SELECTION) {
            showMessage("Storage permission required for attaching media files !!")
        }
    }

    private fun openDocumentPicker() {
        val docs = ArrayList<Uri>()
        docs.addAll(toUris(attachments))
        // Limits the picker to one file and pre-selects the URIs of current attachments; results
        // arrive in onActivityResult under the document selector branch.
        FilePickerBuilder.instance.setMaxCount(1)
                .setSelectedFiles(docs)
                .a(true)
                .sortDocumentsBy(SortingTypes.NAME)
                .setActivityTheme(R.style.FilePickerTheme)
                .pickFile(this)
    }

    private fun openMediaPicker() {
        val photos = ArrayList<Uri>()
        photos.addAll(toUris(attachments))
        // Same single-item setup as the document picker but opens photo selection, whose result is
        // handled in the image selector branch.
        FilePickerBuilder.instance.setMaxCount(1)
                .setSelectedFiles(photos)
                .a(true)
                .sortDocumentsBy(SortingTypes.NAME)
                .setActivityTheme(R.style.FilePickerTheme)
                .pickPhoto(this)
    }

    /**
     * Maps each attachment to its pathUri, in order; the pickers use this to pre-select files and
     * onActivityResult uses it to compare new picks with current ones.
     */
    private fun toUris(attachments: ArrayList<Attachment>): ArrayList<Uri> {
        val uris = ArrayList<Uri>()
        for (attachment in attachments) {
            uris.add(attachment.pathUri)
        }
        return uris
    }

    /**
     * Builds one Attachment per URI, keeping the URI and resolving a local file path through
     * FileUtils.getPath; sendOrUploadMessage later builds the upload File from that path.
     */
    private fun toAttachments(mSelected: java.util.ArrayList<Uri>): ArrayList<Attachment> {
        val attachments = ArrayList<Attachment>()
        for (uri in mSelected) {
            val attachment = Attachment()
            attachment.pathUri = uri
            attachment.localPath = FileUtils.getPath(this@CreateBroadcastActivity, uri.toString())
            attachments.add(attachment)
        }
        return attachments
    }

    /**
     * Builds a new layout manager and adapter on every call, so it is called again whenever the
     * attachment list is replaced.
     */
    private fun setupAttachmentsList() {
        rv_attachments.setHasFixedSize(true)
        rv_attachments.layoutManager = LinearLayoutManager(this@CreateBroadcastActivity)
        // The adapter receives the activity's list; the remove listener edits that same list and
        // then asks the adapter to redraw.
        attachmentsAdapter = AttachmentsAdapter(this, attachments, presenter, false, true)
        rv_attachments.adapter = attachmentsAdapter

        attachmentsAdapter?.setRemoveListener(object : AttachmentsAdapter.OnAttachmentRemoveListener {
            override fun onAttachmentRemove(attachment: Attachment) {
                attachments.remove(attachment)
                attachmentsAdapter?.notifyDataSetChanged()
            }
        })
    }

    private fun showAttachmentOptions() {
        // Created once in readIntentExtras; layoutAttachment's click only shows this prepared
        // sheet.
        bottomSheetDialog = BottomSheetDialog(this@CreateBroadcastActivity)
        val sheetView = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)
        val tvOption1 = sheetView.findViewById<TextView>(R.id.tv_option_1)
        val tvOption2 = sheetView.findViewById<TextView>(R.id.tv_option_2)
        val tvCancel = sheetView.findViewById<TextView>(R.id.tv_cancel)

        // docs option
        tvOption1.text = tvOption1.context.getString(R.string.label_docs)
        tvOption1.setVisibility(View.VISIBLE)
        tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_gray, 0, 0, 0)
        tvOption1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each option dismisses the sheet before checking permissions, so the picker or
                // permission prompt opens with no sheet on screen.
                bottomSheetDialog?.dismiss()
                checkDocumentPermission()
            }
        })

        // image option
        tvOption2.text = tvOption2.context.getString(R.string.label_image)
        tvOption2.setVisibility(View.VISIBLE)
        tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_gray, 0, 0, 0)
        tvOption2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bottomSheetDialog?.dismiss()
                checkMediaPermission()
            }
        })

        // cancel
        tvCancel.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        bottomSheetDialog?.setContentView(sheetView)
    }

    fun showProgress(title: String, message: String) {
        // Note the argument order: ErrorLogger takes the message before the title.
        ErrorLogger.showProgressDialog(this, message, title)
    }

    private fun uploadAttachment(attachmentFile: File?) {
        // The uploader gets the presenter's data manager; execute() below starts it, and the
        // listener drives the rest of the send.
        uploadTask = ProfileImageUploader(attachmentFile, presenter.getDataManager())
        uploadTask?.setListener(object : UploadListener {
            override fun onProgress(progress: Long) {
            }

            // Step two: the broadcast carries the uploaded URL and the format reported by the
            // uploader.
            override fun onSuccess(attachment: Attachment) {
                showProgress("Step 2 of 2", "Sending Broadcast message...")
                presenter.sendBroadcast(courseIds, batchIds, userIds, appDownloadIds,
                        selectedUsers, unselectedUsers, isAllSelected,
                        createMessage(attachment.url), attachment.format)
            }

            override fun onError(exception: Exception) {
                // Progress and error UI are posted through uiHandler, so they run on the thread
                // that created it and are dropped once onDestroy clears its callbacks.
                uiHandler?.post {
                    hideProgress()
                    showMessage("Error uploading attachments !!\nTry again..")
                }
            }

        })
        uploadTask?.execute()
    }
}
