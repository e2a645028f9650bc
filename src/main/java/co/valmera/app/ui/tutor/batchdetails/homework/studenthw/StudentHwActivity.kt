/*
 * Lets a tutor review one student's homework: it shows the student's answers, lets the tutor
 * choose a status, edit remarks and attach photos, documents or recorded voice notes, then saves
 * them all through the presenter. On launch the three intent ids are read, the presenter is
 * injected, and fetchStudentHw delivers the detail to onStudentDetailLoaded, which seeds the
 * initial status, the remarks and the three attachment lists. Status taps, remark edits and
 * attachment changes all go through updateSaveButton or enableSaveStatus, which keep
 * isStatusChanged and the save button in step. Saving first uploads every attachment that has no
 * url yet through AttachmentUploadDialog and writes the results back into the lists. Only when no
 * upload failed does it send buildStatusRequest to presenter.updateStatus, and actions that need a
 * permission resume in onPermissionResult under the same request code they asked with.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.studenthw

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.DataManager
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.model.homework.AssignmentStudentDetail
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.dialogs.message.MessageDialog
import co.valmera.app.ui.common.upload.AttachmentUploadDialog
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkAttachmentAdapter
import co.valmera.app.ui.tutor.batchdetails.homework.detail.AttachmentsAdapter
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.DownloadManager.ReceiptFileStorage
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.setColors
import co.valmera.gca.R
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes
import java.io.File
import java.util.ArrayList
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_student_hw.*

class StudentHwActivity : BaseActivity(), StudentHwView, AttachmentsAdapter.AttachmentListener {
    // Lowercased status from the loaded detail. It is the baseline that selectedStatus is compared
    // against to decide whether the form changed.
    private var initialStatus: String = ""
    // Tutor remarks as loaded from the server, or an empty string when there are none. It is
    // compared exactly, case included, with remarks.
    private var originalRemarks: String = ""
    // Status currently chosen by the chips. It starts equal to initialStatus after loading and is
    // the value sent as "status" on save.
    private var selectedStatus: String = ""
    // Mirror of the remarks box, written in afterTextChanged. Because setText in
    // onStudentDetailLoaded fires the watcher, it equals originalRemarks right after loading.
    private var remarks: String = ""
    // The three lists are the very instances handed to their adapters, so code mutates them in
    // place and then calls notifyDataSetChanged instead of passing new lists.
    private val photoAttachments: ArrayList<Attachment> = arrayListOf()
    private val docAttachments: ArrayList<Attachment> = arrayListOf()
    private val audioAttachments: ArrayList<Attachment> = arrayListOf()
    private var photosAdapter: HomeworkAttachmentAdapter? = null
    private var docsAdapter: HomeworkAttachmentAdapter? = null
    private var audioAdapter: HomeworkAttachmentAdapter? = null
    private var answersAdapter: AttachmentsAdapter? = null
    private var attachBottomSheet: BottomSheetDialog? = null
    private var statusBottomSheet: BottomSheetDialog? = null
    // Gate for the save button's click handler. While false, tapping save does nothing even though
    // the button stays enabled.
    private var isStatusChanged: Boolean = false
    private var isAttachmentChanged: Boolean = false
    private var batchId: Int = -1
    private var studentHwId: Int = 0
    private var homeworkId: Int = 0
    // Wall-clock start of the current recording, used by stopRecording to drop clips of one second
    // or less.
    private var recordStartTime: Long = 0
    // Created fresh for each recording and released either in stopRecording or in onDestroy, so
    // the microphone is not held after the screen goes away.
    private var recorder: MediaRecorder? = null
    // Set only after MediaRecorder.start succeeds. The touch handler stops and dismisses the
    // dialog on release only while this is true.
    private var isRecording: Boolean = false
    private var recordingAnimation: LottieAnimationView? = null

    // Attachment for the file being recorded. It is built only after a successful start and
    // cleared when the clip is too short, so only kept clips reach audioAttachments.
    private var recordingAttachment: Attachment? = null

    @Inject
    lateinit var presenter: StudentHwPresenter<StudentHwView>

    @Inject
    lateinit var dataManager: DataManager

    // maxAttachments caps the three lists together. attachmentCount sizes the picker's remaining
    // quota: it is set from the adapters after loading, raised for each kept recording and lowered
    // on removals.
    private val maxAttachments = 20
    private var attachmentCount: Int = 0

    // All three extras must be present. If any is missing the screen finishes at once without
    // injecting the presenter or building any views.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_hw)
        if (intent.hasExtra(PARAM_STUDENT_HW_ID) && intent.hasExtra(PARAM_HW_ID) && intent.hasExtra(
                PARAM_BATCH_ID
            )
        ) {
            studentHwId = intent.getIntExtra(PARAM_STUDENT_HW_ID, 0)
            homeworkId = intent.getIntExtra(PARAM_HW_ID, 0)
            batchId = intent.getIntExtra(PARAM_BATCH_ID, 0)
            // The presenter is lateinit and setupViews calls it straight away, so injection has to
            // happen first or the first presenter call throws.
            attachPresenter()
            setupViews()
        } else {
            // Finishing does not stop the rest of onCreate, so the message is still shown.
            finish()
            showMessage("Error loading homework\nTry again !!")
        }
    }

    override fun onDestroy() {
        // The isInitialized check covers the early-finish path in onCreate, where injection never
        // ran and touching presenter would throw.
        if (this::presenter.isInitialized) presenter.onDestroyed()
        isRecording = false
        // Releases a recorder that is still open if the screen closes mid-recording. After
        // stopRecording it is already null and the safe call does nothing.
        recorder?.release()
        recorder = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button. Any other item goes to the base
        // class, and its result is returned unchanged.
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.homework)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private  fun attachPresenter() {
        // Fills the @Inject fields from the activity component, then binds this activity as the
        // presenter's view so its callbacks land here.
        activityComponent.inject(this)
        presenter.setView(this)
    }

    // Builds the screen in order. The answers adapter, both bottom sheets and the three attachment
    // lists exist before fetchStudentHw is issued, so onStudentDetailLoaded finds every adapter it
    // fills.
    private fun setupViews() {
        setupToolbar()
        presenter.fetchBatchStudents(batchId.toString())
        // Starts empty and is filled by addAttachments when the detail arrives. The batch,
        // homework and student-homework ids are passed as strings.
        answersAdapter = AttachmentsAdapter(this, arrayListOf(), batchId.toString(), this)
        answersAdapter?.setSessionInfo(
            homeworkId.toString(),
            studentHwId.toString()
        )
        rv_answers.layoutManager = LinearLayoutManager(this)
        rv_answers.adapter = answersAdapter
        // Takes the remarks box and the lists out of nested scrolling so they do not run their own
        // scroll inside the page.
        ViewCompat.setNestedScrollingEnabled(et_remarks, false)
        ViewCompat.setNestedScrollingEnabled(rv_answers, false)
        ViewCompat.setNestedScrollingEnabled(rv_attachments_photos, false)
        ViewCompat.setNestedScrollingEnabled(rv_attachments_docs, false)
        ViewCompat.setNestedScrollingEnabled(rv_attachments_audio, false)

        setupAttachSheet()
        setupStatusSheet()
        setupAttachmentLists()
        presenter.fetchStudentHw(homeworkId, studentHwId)
        // View more and view less swap places and toggle the answers adapter between showing every
        // answer and its shortened list.
        tv_answers_view_more.setOnClickListener {
            tv_answers_view_more.visibility = View.GONE
            tv_answers_view_less.visibility = View.VISIBLE
            answersAdapter?.setShowAll(true)
        }

        tv_answers_view_less.setOnClickListener {
            tv_answers_view_more.visibility = View.VISIBLE
            tv_answers_view_less.visibility = View.GONE
            answersAdapter?.setShowAll(false)
        }

        // Each status chip sets selectedStatus, fills itself, resets the other two chips to the
        // grey outline and then re-evaluates the save button. The three handlers differ only in
        // the status string and fill colour.
        tv_submitted.setOnClickListener {
            selectedStatus = "submitted"
            tv_submitted.setColors("#FFFFFF", "#FFFFFF")
            tv_approved.setColors("#000000", "#000000")
            tv_rejected.setColors("#000000", "#000000")
            tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_blue_r6)
            tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSaveButton()
        }

        tv_approved.setOnClickListener {
            selectedStatus = "approved"
            tv_approved.setColors("#FFFFFF", "#FFFFFF")
            tv_submitted.setColors("#000000", "#000000")
            tv_rejected.setColors("#000000", "#000000")
            tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_green_r6)
            tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSaveButton()
        }

        tv_rejected.setOnClickListener {
            selectedStatus = "rejected"
            tv_rejected.setColors("#FFFFFF", "#FFFFFF")
            tv_approved.setColors("#000000", "#000000")
            tv_submitted.setColors("#000000", "#000000")
            tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_red_r6)
            tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSaveButton()
        }

        // Only afterTextChanged does any work. It keeps remarks current and rechecks whether the
        // form now differs from what was loaded.
        et_remarks.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                remarks = p0.toString()
                updateSaveButton()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        tv_notify_students.setOnClickListener {
            // The label toggles the checkbox only while it is enabled. updateSaveButton disables
            // it and forces it checked whenever nothing has changed.
            if (cb_notify.isEnabled) {
                cb_notify.isChecked = !cb_notify.isChecked
            }
        }

        btn_save_status.setOnClickListener {
            // Nothing happens unless something changed. A rejection needs confirmation first, and
            // every other status goes straight to uploading and saving.
            if (isStatusChanged) {
                if (selectedStatus.equals("rejected", true)) {
                    showRejectDialog()
                } else {
                    submitAttachments()
                }
            }
        }

        ll_attach.setOnClickListener {
            hideKeyboardAndClearFocus()
            // Counts every attachment in the three lists, server-loaded ones included. For
            // example, 12 photos, 5 documents and 3 voice notes reach 20 and block the sheet.
            if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
                showMessage("Can not add more than 20 files")
            } else {
                attachBottomSheet?.show()
            }
        }

        ll_remind_submit.setOnClickListener {
            trackAssignmentEvent(
                "Assignment remind to submit",
                batchId,
                homeworkId,
                studentHwId
            )
            // Asks the presenter to remind this student. The button is shown only for the pending
            // status, as set in onStudentDetailLoaded.
            requirePresenter().remindSubmission(homeworkId, studentHwId)
        }

        iv_info.setOnClickListener {
            statusBottomSheet?.show()
        }
    }

    // Runs when an adapter reports it could not open an attachment. With storage permission every
    // list is made interactive. Without it they are locked and permission is requested under code
    // 2345, whose grant unlocks them again in onPermissionResult.
    private fun updateAttachmentActions() {
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            answersAdapter?.setRemovable(true)
            photosAdapter?.setClickable(true)
            docsAdapter?.setClickable(true)
            audioAdapter?.setClickable(true)
        } else {
            answersAdapter?.setRemovable(false)
            photosAdapter?.setClickable(false)
            docsAdapter?.setClickable(false)
            audioAdapter?.setClickable(false)
            // The presenter turns the permission names into the request array that askPermissions
            // takes as varargs.
            val permissionRequests = presenter.getPermissionRequests("android.permission.WRITE_EXTERNAL_STORAGE")
            askPermissions(2345, *permissionRequests)
        }
    }

    // Wires the photo, document and audio lists the same way: each adapter gets its shared list
    // and a listener that handles removals and the permission fallback.
    private fun setupAttachmentLists() {
        rv_attachments_photos.setHasFixedSize(true)
        rv_attachments_photos.layoutManager = LinearLayoutManager(this)
        photosAdapter = HomeworkAttachmentAdapter(this, photoAttachments, presenter, false, true)
        rv_attachments_photos.adapter = photosAdapter
        photosAdapter?.setListener(object : HomeworkAttachmentAdapter.OnAttachmentActionListener {
            override fun onAttachmentRemoved(attachment: Attachment?) {
                // attachmentCount is lowered only for a non-null attachment whose id is not -1.
                // The save button is enabled before the item leaves the list.
                if (attachment != null && attachment.id != -1) {
                    attachmentCount--
                }
                enableSaveStatus()
                photoAttachments.remove(attachment)
                photosAdapter?.notifyDataSetChanged()
            }

            override fun onFallbackClicked() {
                updateAttachmentActions()
            }
        })

        rv_attachments_docs.setHasFixedSize(true)
        rv_attachments_docs.layoutManager = LinearLayoutManager(this)
        docsAdapter = HomeworkAttachmentAdapter(this, docAttachments, presenter, false, true)
        rv_attachments_docs.adapter = docsAdapter
        docsAdapter?.setListener(object : HomeworkAttachmentAdapter.OnAttachmentActionListener {
            override fun onAttachmentRemoved(attachment: Attachment?) {
                if (attachment != null && attachment.id != -1) {
                    attachmentCount--
                }
                enableSaveStatus()
                docAttachments.remove(attachment)
                docsAdapter?.notifyDataSetChanged()
            }

            override fun onFallbackClicked() {
                updateAttachmentActions()
            }
        })

        rv_attachments_audio.setHasFixedSize(true)
        rv_attachments_audio.layoutManager = LinearLayoutManager(this)
        audioAdapter = HomeworkAttachmentAdapter(this, audioAttachments, presenter, false, true)
        rv_attachments_audio.adapter = audioAdapter
        audioAdapter?.setListener(object : HomeworkAttachmentAdapter.OnAttachmentActionListener {
            override fun onAttachmentRemoved(attachment: Attachment?) {
                attachmentCount--
                enableSaveStatus()
                audioAttachments.remove(attachment)
                audioAdapter?.notifyDataSetChanged()
            }

            override fun onFallbackClicked() {
                updateAttachmentActions()
            }
        })

    }

    // Builds the sheet with the voice memo, document and image options. Each option dismisses the
    // sheet before starting its action.
    private fun setupAttachSheet() {
        attachBottomSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_attach_new, null)
        val llVoiceMemo = view.findViewById<LinearLayout>(R.id.ll_voice_memo)
        val llDoc = view.findViewById<LinearLayout>(R.id.ll_doc)
        val llImage = view.findViewById<LinearLayout>(R.id.ll_image)
        val cancel = view.findViewById<Button>(R.id.tv_cancel)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        // The voice memo row is shown and wired only when the presenter's attachment setting
        // equals the YES value. Otherwise it keeps its layout visibility and has no click handler.
        if (presenter.getAttachmentSetting() == Analytics.YesNo.YES.value) {
            llVoiceMemo.visibility = View.VISIBLE
            llVoiceMemo.setOnClickListener {
                attachBottomSheet?.dismiss()
                onVoiceNoteClicked()
            }
        }
        llDoc.setOnClickListener {
            attachBottomSheet?.dismiss()
            onAttachDocumentClicked()
        }
        llImage.setOnClickListener {
            attachBottomSheet?.dismiss()
            onAttachImageClicked()
        }
        ivClose.setOnClickListener {
            attachBottomSheet?.dismiss()
        }
        cancel.setOnClickListener {
            attachBottomSheet?.dismiss()
        }
        attachBottomSheet?.setContentView(view)
    }

    // Documents need storage permission. Without it the request goes out under code 1312, which
    // calls pickDocuments again once granted.
    private fun onAttachDocumentClicked() {
        hideKeyboard()
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            pickDocuments()
        } else {
            val permissionRequests = presenter.getPermissionRequests("android.permission.WRITE_EXTERNAL_STORAGE")
            askPermissions(1312, *permissionRequests)
        }
    }

    private fun onAttachImageClicked() {
        hideKeyboard()
        // Photos need both camera and storage permission. The request uses code 2346, which leads
        // back to pickPhotos once granted.
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && hasPermission("android.permission.CAMERA")) {
            pickPhotos()
        } else {
            val permissionRequests = presenter.getPermissionRequests(
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
            askPermissions(2346, *permissionRequests)
        }
    }

    // Launches the document picker with the local photo and document files already selected, so
    // its result is the full selection and not only new picks. The picker allows 20 minus
    // attachmentCount more items: with attachmentCount at 5 it accepts 15.
    private fun pickDocuments() {
        if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessage("Can not add more than 20 files")
        } else {
            val paths = arrayListOf<Uri>()
            paths.addAll(getUris(photoAttachments))
            paths.addAll(getUris(docAttachments))
            val pickerBuilder = FilePickerBuilder.instance
            pickerBuilder.setMaxCount(maxAttachments - attachmentCount)
            pickerBuilder.setSelectedFiles(paths)
            pickerBuilder.setActivityTheme(R.style.FilePickerTheme)
            pickerBuilder.a(true)
            pickerBuilder.sortDocumentsBy(SortingTypes.NAME)
            pickerBuilder.pickFile(this)
        }
    }

    // Keeps only attachments that have a local path, skipping those without one, and returns their
    // stored pathUri values.
    private fun getUris(list: ArrayList<Attachment>): ArrayList<Uri> {
        val res = arrayListOf<Uri>()
        list.forEach {
            if (!it.localPath.isNullOrEmpty())
                res.add(it.pathUri)
        }
        return res
    }

    // Same setup as pickDocuments, but it opens the photo picker.
    private fun pickPhotos() {
        if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessage("Can not add more than 20 files")
        } else {
            val paths = arrayListOf<Uri>()
            paths.addAll(getUris(photoAttachments))
            paths.addAll(getUris(docAttachments))
            val pickerBuilder = FilePickerBuilder.instance
            pickerBuilder.setMaxCount(maxAttachments - attachmentCount)
            pickerBuilder.setSelectedFiles(paths)
            pickerBuilder.setActivityTheme(R.style.FilePickerTheme)
            pickerBuilder.a(true)
            pickerBuilder.sortDocumentsBy(SortingTypes.NAME)
            pickerBuilder.pickPhoto(this)
        }
    }

    // Merges the picker's full selection into the matching list. The 233 branch reads
    // SELECTED_PHOTOS and the 234 branch reads SELECTED_DOCS, and each acts only on an OK result
    // with a non-empty selection.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            233 -> {
                if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null && data.getStringArrayListExtra(
                        "SELECTED_PHOTOS"
                    )?.size ?: 0 > 0
                ) {
                    val paths = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                    // A set, so the same Uri returned twice is added once. Items whose file type
                    // does not match the list are dropped here.
                    val filtered = hashSetOf<Uri>()
                    paths?.forEach {
                        val path = FileUtils.getPath(this, it.toString())
                        if (FileUtils.isImage(presenter.getFileType(path)))
                            filtered.add(it)
                    }
                    val newSelections = arrayListOf<Attachment>()
                    // Local items still selected are taken out of filtered because they are
                    // already listed. Local items no longer selected are collected for removal.
                    // Items with no local path are never touched. Example: list holds local A and
                    // B, picker returns B and C, so A is removed, B stays and C is added.
                    photoAttachments.forEach {
                        if (!it.localPath.isNullOrEmpty()) {
                            if (filtered.contains(it.pathUri)) {
                                filtered.remove(it.pathUri)
                            } else {
                                newSelections.add(it)
                            }
                        }
                    }
                    photoAttachments.removeAll(newSelections)
                    filtered.forEach {
                        // Each genuinely new pick becomes an attachment with no url, so it will be
                        // uploaded on save.
                        photoAttachments.add(createAttachment(it.toString()))
                        enableSaveStatus()
                    }
                    photosAdapter?.notifyDataSetChanged()
                }
            }
            // Document branch, with the same reconciliation as the photo branch, filtered by the
            // document type check.
            234 -> {
                if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_DOCS") != null && data.getStringArrayListExtra(
                        "SELECTED_DOCS"
                    )?.size ?: 0 > 0
                ) {
                    val paths = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
                    val filtered = hashSetOf<Uri>()
                    paths!!.forEach {
                        val path = FileUtils.getPath(this, it.toString())
                        if (FileUtils.isDocument(presenter.getFileType(path)))
                            filtered.add(it)
                    }
                    val newSelections = arrayListOf<Attachment>()
                    docAttachments.forEach {
                        if (!it.localPath.isNullOrEmpty()) {
                            if (filtered.contains(it.pathUri)) {
                                filtered.remove(it.pathUri)
                            } else {
                                newSelections.add(it)
                            }
                        }
                    }
                    docAttachments.removeAll(newSelections)
                    filtered.forEach {
                        docAttachments.add(createAttachment(it.toString()))
                        enableSaveStatus()
                    }
                    docsAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    // Press-and-hold recorder. Touching down starts recording, and lifting or cancelling stops it
    // and closes the dialog, but only if recording actually began. Returning false leaves the
    // event unconsumed for the button's own handling.
    @SuppressLint("ClickableViewAccessibility")
    private fun showRecordDialog() {
        Dialog(this).apply {
            setContentView(R.layout.layout_dialog_audio_record)
            // The animation lives in this dialog's layout and is played by startRecording and
            // cancelled by stopRecording.
            recordingAnimation = findViewById(R.id.lavVoice)
            val btnRecord = findViewById<Button>(R.id.btnStartStopRecording)
            btnRecord.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            startRecording()
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            if (isRecording) {

                                if (this@apply != null && this@apply.isShowing) {
                                    this@apply.dismiss()
                                }

                                stopRecording()
                            }
                        }
                    }
                    return false
                }
            })
            show()
        }
    }

    // Records mono AAC audio in an MPEG-4 file at 48 kHz and 16000 bps, capped at 300000 ms, which
    // is five minutes. If no output file can be created nothing happens. MediaRecorder requires
    // source, then format, then file and encoder before prepare, so these calls must stay in this
    // order.
    private fun startRecording() {
        val outputFile: File? = ReceiptFileStorage.createRecordingFile(this)
        outputFile?.let {
            recorder = MediaRecorder()
            recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder?.setOutputFile(it.path)
            recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder?.setAudioChannels(1)
            recorder?.setMaxDuration(300000)
            recorder?.setAudioEncodingBitRate(16000)
            recorder?.setAudioSamplingRate(48000)
            // prepare and start can throw. Recording state, the pending attachment, the animation
            // and the vibration are set only after both succeed.
            try {
                recorder?.prepare()
                recorder?.start() // Recording is now started
                recordStartTime = System.currentTimeMillis()
                isRecording = true
                recordingAttachment = Attachment().apply {
                    localPath = it.path
                }
                recordingAnimation?.playAnimation()

                val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
                // VibrationEffect exists from API 26, and older devices use the plain duration
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(
                        VibrationEffect.createOneShot(
                            100L,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    //deprecated in API 26
                    v.vibrate(100L)
                }

                showMessage("Recording started")
            } catch (e: Exception) {
                showMessage("Recording failed")
                Log.e("AUDIO", "prepare() failed " + e.message)
            }
        }
    }

    // Ends the recording and keeps it only if it ran longer than one second. The recorder is
    // released in finally so it is freed even when stop throws, which MediaRecorder does when no
    // valid audio was captured.
    private fun stopRecording() {
        isRecording = false
        recordingAnimation?.cancelAnimation()

        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        v.vibrate(100L)

        try {
            recorder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            recorder?.release()
            recorder = null
        }

        // Example: started at 10000 ms and stopped at 10800 ms gives 800, which is at most 1000,
        // so the clip is discarded and nothing is added.
        val timeSpent = System.currentTimeMillis() - recordStartTime
        if (timeSpent <= 1000) {
            showMessage("Recording too short")
            recordingAttachment = null
        }

        // A kept clip joins the audio list, marks the form changed and raises attachmentCount by
        // one.
        recordingAttachment?.let {
            audioAttachments.add(it)
            enableSaveStatus()
            attachmentCount++
            audioAdapter?.notifyDataSetChanged()
            Toast.makeText(this, "Recording completed", Toast.LENGTH_SHORT).show()
        }
    }


    // Resumes the action that asked for permission, matched by request code. A denial does nothing
    // here beyond the base class handling.
    override fun onPermissionResult(requestCode: Int, granted: Boolean) {
        super.onPermissionResult(requestCode, granted)
        if (granted) {
            when (requestCode) {
                101 -> showRecordDialog()
                1312 -> pickDocuments()
                2345 -> {
                    photosAdapter?.setClickable(true)
                    docsAdapter?.setClickable(true)
                    audioAdapter?.setClickable(true)
                    answersAdapter?.setRemovable(true)
                }
                2346 -> pickPhotos()
            }
        }
    }

    // Builds the read-only sheet shown from the info icon, tinting each status sample in its own
    // colour. Its only actions close it.
    private fun setupStatusSheet() {
        statusBottomSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_student_hw, null)
        val cancel = view.findViewById<Button>(R.id.tv_cancel)
        val close = view.findViewById<ImageView>(R.id.iv_close)
        var tvSubmitted = view.findViewById<TextView>(R.id.tv_submitted)
        var tvapproved = view.findViewById<TextView>(R.id.tv_approved)
        var tvRejected = view.findViewById<TextView>(R.id.tv_rejected)
        ImageLoader.tintDrawable(tvSubmitted.background, Color.parseColor("#B6F0FF"))
        ImageLoader.tintDrawable(tvapproved.background, Color.parseColor("#B4F0BD"))
        ImageLoader.tintDrawable(tvRejected.background, Color.parseColor("#FFC2C2"))
        cancel.setOnClickListener {
            statusBottomSheet?.dismiss()
        }
        close.setOnClickListener {
            statusBottomSheet?.dismiss()
        }
        statusBottomSheet?.setContentView(view)
        // Setting the peek height to the full screen height makes the sheet open fully expanded,
        // without animating the change.
        statusBottomSheet?.behavior?.let { behavior ->
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            behavior.setPeekHeight(height, false)
        }
    }

    // Fills the screen from the loaded detail. The details area is shown even when studentHw is
    // null, and in that case nothing else changes.
    override fun onStudentDetailLoaded(studentHw: AssignmentStudentDetail?) {
        ll_details_view.visibility = View.VISIBLE
        studentHw?.let {
            ImageLoader.loadImage(iv_dp, it.imageUrl, it.studentName)
            tv_student_name.text = it.studentName

            // With fewer than 3 answers both view more and view less are hidden. For example, 2
            // answers hide both. With 3 or more they keep their layout visibility.
            it.answers?.let { ansList->
                if (ansList.isNotEmpty()){
                    tv_answer_heading.text = "Answers (" + ansList.size + ")"
                    answersAdapter?.addAttachments(ansList)

                    if (ansList.size < 3){
                        tv_answers_view_more.visibility = View.GONE
                        tv_answers_view_less.visibility = View.GONE
                    }
                }else {
                    tv_answers_view_more.visibility = View.GONE
                    tv_answers_view_less.visibility = View.GONE
                }
            }

            // The submission time is shown only when both timestamps exist. A deadline earlier
            // than the submit time marks the entry as late in red.
            it.submittedOn?.let { submitTime ->
                it.submissionDate?.let { submissionDate ->
                    if (submissionDate < submitTime) {
                        tv_submitted_on.text = DateUtils.formatDate(
                            submitTime.toLong(),
                            "dd MMM yyyy, hh:mm aa"
                        ) + " * Late submission"
                        tv_submitted_on.setColors("#FF4058", "#FF4058")
                    } else {
                        tv_submitted_on.text = DateUtils.formatDate(
                            submitTime.toLong(),
                            "dd MMM yyyy, hh:mm aa"
                        )
                        tv_submitted_on.setColors("#DE000000", "#DE000000")
                    }
                }
            }

            originalRemarks = it.tutorRemarks ?: ""
            // setText fires the remarks watcher before the status fields are assigned. On first
            // load both status strings are still empty and the remarks match, so updateSaveButton
            // leaves the button grey and isStatusChanged false.
            et_remarks.setText(originalRemarks)
            et_remarks.setSelection(et_remarks.text.toString().length)
            // Lowercased with the default locale so it matches the lowercase strings used by the
            // chips and the when below. selectedStatus copies it, so an untouched form counts as
            // unchanged.
            initialStatus = it.status?.toLowerCase(Locale.getDefault()) ?: ""
            ImageLoader.tintDrawable(tv_hw_status.background, Color.parseColor(it.statusColor))
            tv_hw_status.text = it.statusValue
            selectedStatus = initialStatus
            // Rejected, approved and submitted show the save area, the answers and the submit
            // time, hide the reminder, and fill the matching chip labelled with the server's
            // status text. Pending hides the answers and shows the reminder, and
            // showOnPendingState equal to 1 also reveals the status chips and save area. Not
            // submitted hides everything except the no-attachments notice. Any other value leaves
            // the layout defaults.
            when (initialStatus) {
                "rejected" -> {
                    ll_save_status.visibility = View.VISIBLE
                    ll_submitted_on.visibility = View.VISIBLE
                    ll_answers.visibility = View.VISIBLE
                    llShowPending.visibility = View.VISIBLE
                    tv_no_attachments.visibility = View.GONE
                    ll_remind_submit.visibility = View.GONE
                    tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_red_r6)
                    tv_rejected.setColors("#FFFFFF", "#FFFFFF")
                    tv_rejected.text = it.statusValue
                }
                "approved" ->{
                    ll_save_status.visibility = View.VISIBLE
                    ll_submitted_on.visibility = View.VISIBLE
                    ll_answers.visibility = View.VISIBLE
                    llShowPending.visibility = View.VISIBLE
                    tv_no_attachments.visibility = View.GONE
                    ll_remind_submit.visibility = View.GONE
                    tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_green_r6)
                    tv_approved.setColors("#FFFFFF", "#FFFFFF")
                    tv_approved.text = it.statusValue
                }
                "submitted" ->{
                    ll_save_status.visibility = View.VISIBLE
                    ll_submitted_on.visibility = View.VISIBLE
                    ll_answers.visibility = View.VISIBLE
                    llShowPending.visibility = View.VISIBLE
                    tv_no_attachments.visibility = View.GONE
                    ll_remind_submit.visibility = View.GONE
                    tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_blue_r6)
                    tv_submitted.setColors("#FFFFFF", "#FFFFFF")
                    tv_submitted.text = it.statusValue
                }
                "pending" ->{
                    ll_submitted_on.visibility = View.GONE
                    ll_answers.visibility = View.GONE
                    tv_no_attachments.visibility = View.VISIBLE
                    ll_remind_submit.visibility = View.VISIBLE
                    ll_save_status.visibility = View.GONE
                    llShowPending.visibility = View.GONE
                    if (it.showOnPendingState == 1){
                        llShowPending.visibility = View.VISIBLE
                        ll_save_status.visibility = View.VISIBLE
                        tv_answer_heading.visibility = View.GONE
                        tv_no_attachments.visibility = View.GONE
                    }
                }
                "not submitted" ->{
                    ll_save_status.visibility = View.GONE
                    ll_submitted_on.visibility = View.GONE
                    ll_answers.visibility = View.GONE
                    tv_no_attachments.visibility = View.VISIBLE
                    ll_remind_submit.visibility = View.GONE
                    llShowPending.visibility = View.GONE
                }
            }
            // Sorts the tutor's saved remark attachments by the file type of their url: images go
            // to photos, documents to docs, and everything else to audio.
            it.remarksAttachments?.let { remarkAttachments ->
                remarkAttachments.forEach { remarkAttachment ->
                    when {
                        FileUtils.isImage(presenter.getFileType(remarkAttachment.url)) -> {
                            photoAttachments.add(remarkAttachment)
                        }
                        FileUtils.isDocument(presenter.getFileType(remarkAttachment.url)) -> {
                            docAttachments.add(remarkAttachment)
                        }
                        else -> {
                            audioAttachments.add(remarkAttachment)
                        }
                    }
                }
                photosAdapter?.notifyDataSetChanged()
                docsAdapter?.notifyDataSetChanged()
                audioAdapter?.notifyDataSetChanged()
                // attachmentCount restarts from what the three adapters now hold, and the picker
                // quota is based on it.
                attachmentCount = photosAdapter!!.itemCount +
                        docsAdapter!!.itemCount +
                        audioAdapter!!.itemCount
            }

        }
    }

    override fun onHomeworkStatusUpdated() {
        // Only a rejection is reported to analytics. The saved dialog is shown for every status.
        if (selectedStatus.equals("rejected", true)){
            trackAssignmentEvent("Student assignment rejected",batchId ,homeworkId , studentHwId)
        }
        showStatusSavedDialog()
    }

    override fun onFinishRequested() {
        finishWithResult()
    }

    override fun onAttachmentRemoved(attachment: Attachment) {}

    // Called when an answer attachment cannot be opened, and it re-runs the same permission check
    // as the attachment lists.
    override fun onAttachmentBlocked() {
        updateAttachmentActions()
    }

    // Its single button is the way on: it finishes the screen with RESULT_OK.
    private fun showStatusSavedDialog() {
        MessageDialog(
            this,
            1,
            R.drawable.ic_blue_circle_tick,
            "Assignment status saved",
            "Status of student’s assignment saved successfully",
            "DISMISS",
            object : MessageDialog.ConfirmListener {
                override fun positiveBtnClick(action: Int) {
                    finishWithResult()
                }

                override fun negativeBtnClick(action: Int) {

                }

            },
            false,
            "",
            false
        ).show()
    }

    // allFiles chooses the wording. For example, 2 failures out of 5 read "2 files failed to
    // upload...". TRY AGAIN retries only attachments that still have no url.
    private fun showUploadFailed(failedFiles:Int, allFiles:Boolean) {
        val msgString = if(allFiles){
            "The selected files failed to upload. Please check your internet and try again"
        } else {
            failedFiles.toString()+" files failed to upload. Please check your internet and try again"
        }
        MessageDialog(
            this,
            3,
            R.drawable.ic_error,
            "Failed to Upload",
            msgString,
            "TRY AGAIN",
            object : MessageDialog.ConfirmListener {
                override fun positiveBtnClick(action: Int) {
                    uploadPendingAttachments()
                }

                override fun negativeBtnClick(action: Int) {

                }
            },
            true,
            "DISMISS",
            true
        ).show()
    }

    private fun finishWithResult() {
        // Reports RESULT_OK to whichever screen started this one, then closes.
        setResult(RESULT_OK)
        finish()
    }

    // Warns that a rejected assignment cannot be resubmitted. Only the confirm button goes on to
    // upload and save.
    private fun showRejectDialog() {
        MessageDialog(
            this,
            1,
            R.drawable.ic_close_cross_red_circle,
            "Reject Submission",
            "Rejected assignment can't be resubmitted by the student. You can add remark asking to resubmit instead. Do you want to continue?",
            "YES, REJECT",
            object : MessageDialog.ConfirmListener {
                override fun positiveBtnClick(action: Int) {
                    submitAttachments()
                }

                override fun negativeBtnClick(action: Int) {}
            },
            true,
            "CANCEL"
        ).show()
    }

    private fun onVoiceNoteClicked() {
        // The event is logged before the limit check, so taps that are refused are also counted.
        Analytics.logEvent("Voice Note Assignment")
        if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessage("Can not add more than 20 files")
        } else {
            // Recording needs both microphone and storage permission. The request uses code 101,
            // which opens the record dialog once granted.
            if (hasPermission("android.permission.RECORD_AUDIO") && hasPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
            ) {
                showRecordDialog()
            } else {
                val permissionRequests = presenter.getPermissionRequests(
                    "android.permission.RECORD_AUDIO",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                askPermissions(
                    101,
                    *permissionRequests
                )
            }
        }
    }

    // One-way switch. Any attachment change marks the form as changed, and `updateSaveButton`
    // keeps it so.
    private fun enableSaveStatus() {
        isAttachmentChanged = true
        // Only the first change restyles the button and unlocks notify. Later calls just keep
        // isAttachmentChanged set.
        if (!isStatusChanged) {
            btn_save_status.isEnabled = true
            cb_notify.isEnabled = true
            isStatusChanged = true
            btn_save_status.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        }
    }

    // Three outcomes. With the same status ignoring case, identical remarks and no attachment
    // change, the form is reset: grey button, notify forced on and locked, isStatusChanged false.
    // Any other state with a status other than pending activates saving. A changed form whose
    // status is pending matches neither branch and keeps its previous state. For example, typing
    // into the remarks and then deleting back to the original resets the form.
    private fun updateSaveButton() {
        if (selectedStatus.equals(initialStatus, true) && originalRemarks.equals(remarks) && !isAttachmentChanged) {
            btn_save_status.isEnabled = true
            btn_save_status.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
            cb_notify.isChecked = true
            cb_notify.isEnabled = false
            isStatusChanged = false
        } else if (!selectedStatus.equals("pending", true)) {
            btn_save_status.isEnabled = true
            cb_notify.isEnabled = true
            isStatusChanged = true
            btn_save_status.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        }
    }

    // Reads the notify checkbox and the remarks box directly, not the remarks field. It is sent
    // after uploads, so new attachments carry the urls written back by countUploaded.
    private fun buildStatusRequest(): JsonObject {
        val attachments = getAttachments()
        return JsonObject().apply {
            addProperty("sendSMS", cb_notify.isChecked)
            addProperty("remarks", et_remarks.text.toString())
            addProperty("status", selectedStatus)
            add("remarkAttachments", JsonArray().apply {
                attachments.forEach {
                    add(JsonObject().apply {
                        // id is sent only for attachments whose id is not -1. url and filename are
                        // sent for every entry.
                        if (it.id != -1)
                            addProperty("id", it.id)
                        addProperty("attachment", it.url)
                        addProperty("filename", it.fileName)
                    })
                }
            })
        }
    }

    // Order is photos, then audio, then documents, and the same order is used when collecting
    // upload paths.
    private fun getAttachments(): ArrayList<Attachment> {
        val attachments = arrayListOf<Attachment>()
        attachments.addAll(photoAttachments)
        attachments.addAll(audioAttachments)
        attachments.addAll(docAttachments)
        return attachments
    }

    // An attachment whose url is blank after trimming has not been uploaded yet, so its local path
    // is queued.
    private fun getPathsToUpload(list: ArrayList<Attachment>): ArrayList<String> {
        val pending = arrayListOf<String>()
        list.forEach {
            if (TextUtils.isEmpty(it.url.trim())) {
                pending.add(it.localPath)
            }
        }
        return pending
    }

    private fun pendingUploadPaths(): ArrayList<String> {
        val pending = arrayListOf<String>()
        pending.addAll(getPathsToUpload(photoAttachments))
        pending.addAll(getPathsToUpload(audioAttachments))
        pending.addAll(getPathsToUpload(docAttachments))
        return pending
    }

    override fun getActivityComponent(): ActivityComponent? = null

    // Turns a picked Uri into an attachment holding its resolved file path, isUploaded 0 and no
    // url, so pendingUploadPaths picks it up on save.
    private fun createAttachment(uri: String): Attachment {
        val localPath = FileUtils.getPath(this, uri)
        return Attachment().apply {
            pathUri = Uri.parse(uri)
            this.localPath = localPath
            isUploaded = 0
        }
    }

    // Writes an upload result back into the list matching its file type. The first entry with the
    // same local path is replaced through the adapter, which also refreshes that row. Results of
    // any other type, or with no matching entry, are ignored.
    private fun updateAttachmentStatus(attachment: Attachment) {
        when {
            FileUtils.isImage(presenter.getFileType(attachment.localPath)) -> {
                for (i in photoAttachments.indices) {
                    if (photoAttachments[i].localPath == attachment.localPath) {
                        photosAdapter!!.replaceAttachment(i, attachment)
                        break
                    }
                }
            }
            FileUtils.isDocument(presenter.getFileType(attachment.localPath)) -> {
                for (i in docAttachments.indices) {
                    if (docAttachments[i].localPath == attachment.localPath) {
                        docsAdapter!!.replaceAttachment(i, attachment)
                        break
                    }
                }
            }
            FileUtils.isAudio(presenter.getFileType(attachment.localPath)) -> {
                for (i in audioAttachments.indices) {
                    if (audioAttachments[i].localPath == attachment.localPath) {
                        audioAdapter!!.replaceAttachment(i, attachment)
                        break
                    }
                }
            }
        }
    }

    // Upload-then-save path. If nothing needs uploading the status is saved at once. Otherwise
    // file sizes are checked, the upload dialog runs, and the status is saved only when no file
    // failed.
    private fun submitAttachments() {
        val toUpload = pendingUploadPaths()
        if (toUpload.size > 0) {
            if (areFilesSizeValid(toUpload)) {
                // Kept to tell "all failed" from "some failed". For example, 3 pending and 3
                // failed gives the all-files message, while 1 failed gives the partial one.
                val pendingUploads = toUpload.size
                AttachmentUploadDialog(
                    this,
                    toUpload,
                    dataManager,
                    object : AttachmentUploadDialog.UploadResultListener {
                        override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                            val failed = countUploaded(attachmentsArray)
                            if(failed>0){
                                if(failed==pendingUploads) {
                                    showUploadFailed(failed, true)
                                } else {
                                    showUploadFailed(failed, false)
                                }
                            } else {
                                requirePresenter().updateStatus(
                                    homeworkId,
                                    studentHwId,
                                    buildStatusRequest()
                                )
                            }
                        }

                        override fun onCancelled() {
                            showMessage("Attachments upload cancelled")
                        }
                    }).show()
            } else {
                showMessage("File size cannot be greater than 40 MB")
            }
        } else {
            presenter.updateStatus(homeworkId, studentHwId, buildStatusRequest())
        }
    }

    // Returns the number of failures, counting results whose isUploaded is 2. It also writes every
    // result back into its list, so the next pendingUploadPaths no longer queues those whose url
    // is now filled.
    private fun countUploaded(attachmentsArray: ArrayList<Attachment>): Int {
        var failed = 0
        attachmentsArray.forEach {
            if(it.isUploaded == 2) failed++
            updateAttachmentStatus(it)
        }
        return failed
    }

    // Stops at the first existing file that FileUtils rejects by size. Paths with no file on disk
    // skip the size check.
    private fun areFilesSizeValid(pathsToUpload: ArrayList<String>): Boolean {
        pathsToUpload.forEach {
            val file = File(it)
            if (file.exists() && !FileUtils.isValidFileSize(file)) {
                return false
            }
        }
        return true
    }

    // Retry started from the failure dialog. It skips the size check, and a second failure always
    // shows the partial-failure wording.
    private fun uploadPendingAttachments() {
        val toUpload = pendingUploadPaths()
        if (toUpload.size > 0) {
            AttachmentUploadDialog(
                this,
                toUpload,
                dataManager,
                object : AttachmentUploadDialog.UploadResultListener {
                    override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                        val failed = countUploaded(attachmentsArray)
                        if(failed>0){
                            showUploadFailed(failed, false)
                        } else {
                            requirePresenter().updateStatus(
                                homeworkId,
                                studentHwId,
                                buildStatusRequest()
                            )
                        }
                    }

                    override fun onCancelled() {
                        showMessage("Attachments upload cancelled")
                    }
                }).show()
        } else {
            presenter.updateStatus(homeworkId, studentHwId, buildStatusRequest())
        }
    }

    private fun hideKeyboardAndClearFocus() {
        et_remarks.clearFocus()
        hideKeyboard()
    }

    // Returns the injected presenter, and like any lateinit access it throws if called before
    // attachPresenter.
    private fun requirePresenter() = presenter

    // Sends one analytics event with the action, batch, assignment and student ids. Any exception
    // is logged and swallowed, so tracking never breaks the click that triggered it.
    private fun trackAssignmentEvent(
        action: String,
        batchId: Int,
        assignmentId: Int,
        studentId: Int
    ) {
        try {
            val attributes = java.util.HashMap<String, Any>()
            attributes["ACTION"] = action
            attributes["batchId"] = batchId
            attributes["assignmentId"] = assignmentId
            attributes["Student Id"] = studentId
            AnalyticsTracker.trackEvent(
                attributes,
                this
            )
        } catch (e: java.lang.Exception) {
            ErrorLogger.logException(e)
        }
    }

    // Intent extra keys. A caller must supply all three as Int extras, or onCreate finishes the
    // screen.
    companion object {
        const val PARAM_STUDENT_HW_ID = "PARAM_STUDENT_HW_ID"
        const val PARAM_HW_ID = "PARAM_HW_ID"
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
    }

}
