/*
 * Lets a user write a push notification, or edit one passed in through the intent, by choosing
 * recipients, a landing screen, an optional image and an optional scheduled time, then sends it.
 * The form's state lives in this activity's fields. The recipients, landing and image screens are
 * started for a result, and onActivityResult copies what they return into those fields and views.
 * On send, buildNotificationJson turns the fields and views into one JSON string: with a local
 * image or no image it goes to AttachmentUploadService, and with a library image URL it goes to
 * the injected presenter. onCreate must inject the presenter and build the recipient list and
 * calendar before edit data is loaded, and only then attach the listeners.
 */
package co.valmera.app.ui.common.notifications.create

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import app.analytics.EventLogger
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notifications.NotificationResponseModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.attachment.AttachmentUploadService
import co.valmera.app.ui.common.bottomSheet.ActivityComponentProvider
import co.valmera.app.ui.common.bottomSheet.BottomSheetHelper
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment
import co.valmera.app.ui.common.components.dialogs.TimePickerFragment
import co.valmera.app.ui.common.widgets.listeners.DateSelectionListener
import co.valmera.app.ui.common.components.listeners.TimeSetListener
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity
import co.valmera.app.ui.common.notifications.landing.LandingActivity
import co.valmera.app.ui.common.notifications.landing.LandingModel
import co.valmera.app.ui.common.recipients.adapters.RecipientAdapter
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.AnalyticsManager
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageLoader
import co.valmera.gca.R

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes
import java.io.File
import java.util.ArrayList
import java.util.Calendar

import javax.inject.Inject

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_create_notifications.*

class CreateNotificationsActivity : BaseActivity(), NotificationView, RecipientAdapter.BottomSheetListener,
    ActivityComponentProvider {

    // Injected in injectDependencies and bound to this view there. It checks schedule times,
    // builds permission requests, supplies the current user and sends create and edit requests.
    @Inject
    lateinit var presenter: NotificationPresenter<NotificationView>

    // The chosen landing screen. It comes from the landing screen's result or, in edit mode, from
    // deeplinkForEdit, and buildNotificationJson sends it back as deeplinkForEdit.
    private var landingModel: LandingModel? = null
    // Horizontal chip list of recipient labels, created in setupRecipientsAndEditor.
    private var recipientAdapter: RecipientAdapter? = null
    // These three flags mark which recipient groups are chosen. They decide which ID fields
    // buildNotificationJson writes and whether sending is allowed outside edit mode.
    private var coursesSelected: Boolean = false
    private var batchesSelected: Boolean = false
    private var appDownloadsSelected: Boolean = false
    // Set in onCreate once notification data from the intent is loaded. It locks recipient
    // changes, switches the API tag to TAG_EDIT and keeps recipient fields out of the JSON.
    private var editMode = false
    // Length of the saved message in edit mode. It is read only by the SMS analytics event and the
    // empty-text state of the progress ring.
    private var lastMessageLength: Int = 0
    // Holds the scheduled date and time. It is created in setupRecipientsAndEditor, reset to now
    // when scheduling is switched on outside edit mode, and read when scheduledAt is formatted.
    private var scheduleCalendar: Calendar? = null
    // Taken from the landing screen's result and only used in the analytics event logged on send.
    private var totalNotificationCount: Int = 0
    // Records which attachment control was tapped, "icon" or "text". Both click listeners set it
    // before the bottom sheet opens, and onBottomSheetOption reads it afterwards, so it is always
    // assigned before it is read.
    lateinit var clickFrom: String

    // Chip labels such as "3 Course(s)". onItemRemoved matches on these suffixes, so the label
    // format in onActivityResult and the removal rules must change together.
    private var recipientLabels: ArrayList<String>? = ArrayList()
    // Stays -1 until edit data supplies the notification's ID. For edits it is passed to the
    // upload service or the presenter.
    private var notificationId: Int? = -1
    private var appDownloadsRecipient: RecipientModel? = null
    // The selected and unselected groups come back from the recipients screen and are sent to it
    // again, so reopening that screen shows the earlier choice.
    private var selectedBatches: ArrayList<RecipientModel>? = null
    private var selectedCourses: ArrayList<RecipientModel>? = null
    private var unselectedCourses: ArrayList<RecipientModel>? = null
    private var unselectedBatches: ArrayList<RecipientModel>? = null
    // -1 means the recipients screen gave no value. Any other value, null included, is written to
    // the JSON as allCourses or allBatches.
    private var allCoursesSelected: Int? = -1
    private var allBatchesSelected: Int? = -1
    // Holds either the picked local file path or, when imageFromUrl is true, the library image's
    // title. An empty string means there is no image.
    private var imagePath: String? = ""
    private var imageUrl: String = ""
    // True only after a library image is chosen. It routes sending to the presenter instead of the
    // upload service.
    private var imageFromUrl = false

    companion object {
        /**
         * Passed to the upload service as PARAM_API_TAG to choose between the create call and the
         * edit call.
         */
        const val TAG_CREATE = "API_CREATE_NEW_NOTIFICATION"
        const val TAG_EDIT = "API_CREATE_EDIT_NEW_NOTIFICATION"
        /**
         * These request codes keep the results of the launched screens apart in onActivityResult.
         */
        private const val REQUEST_CODE_RECIPIENTS = 112
        const val REQUEST_CODE_FORM_ACTIVITY = 101
        private const val REQUEST_CODE_IMAGE = 236
        /**
         * The branch for this code reads SELECTED_PHOTOS, which is the local photo picker's
         * result.
         */
        private const val RQ_IMAGE = 233
        /**
         * Opened as the first parameter of a UTIL_WEBVIEW deeplink. The {hash} placeholder is
         * passed on as written.
         */
        private const val PATH_LIBRARY = "https://library.tutor.example/?token={hash}"
    }

    // Called through the NotificationView interface. It leaves the screen the same way the
    // toolbar's up arrow does.
    override fun closeScreen() {
        onBackPressed()
    }

    // Must run before populateFromIntent and the date and time pickers, which use the adapter and
    // read scheduleCalendar with !!.
    private fun setupRecipientsAndEditor() {
        setupToolbar()
        recipientAdapter = RecipientAdapter(this, ArrayList(), true, this)
        rv_recipients.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_recipients.adapter = recipientAdapter
        scheduleCalendar = Calendar.getInstance()
        // Lets the long message field scroll inside its own bounds.
        et_notification_text.movementMethod = ScrollingMovementMethod()
    }

    // Second step of scheduling, opened after a date is picked. It starts at the calendar's
    // current hour and minute. On confirm it writes the new hour and minute back and refreshes the
    // schedule label, and seconds are left unchanged.
    private fun showTimePicker() {
        val newTimeFragment = TimePickerFragment()
        newTimeFragment.setTime(scheduleCalendar!!.get(Calendar.HOUR_OF_DAY), scheduleCalendar!!.get(Calendar.MINUTE), false)
        newTimeFragment.setTimeSetListener(object : TimeSetListener {
            override fun onTimeSet(hour: Int, minute: Int) {
                scheduleCalendar?.set(Calendar.HOUR_OF_DAY, hour)
                scheduleCalendar?.set(Calendar.MINUTE, minute)
                tv_data_time_schedule.text = DateUtils2.formatDate(
                    scheduleCalendar?.time,
                    resources.getString(R.string.date_format_hour_minute_month_name)
                )
            }

        })
        newTimeFragment.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    // Refuses a time the presenter finds earlier than now, but only while the schedule switch is
    // on, so immediate sends skip this check. It returns silently if scheduleCalendar was never
    // set.
    private fun sendNotification(tag: String) {
        val calendar = scheduleCalendar ?: return
        if (sw_later_schedule.isChecked && presenter.isBeforeCurrentTime(calendar)) {
            showToast("Notification time should be after current time !!")
            return
        }

        // A library image needs no upload, so the JSON goes straight to the presenter, and this
        // method does not close the screen on that path.
        if (imageFromUrl) {
            submitNotification()

        } else {
            // a picked local image is uploaded together with the notification by the service
            val intent = Intent(this@CreateNotificationsActivity, AttachmentUploadService::class.java)
            val bundle = Bundle()
            // PARAM_PHOTOS is left out when there is no image, for example after the attachment is
            // removed, so the service receives only the JSON.
            if (!TextUtils.isEmpty(imagePath)) {
                val list = ArrayList<String>()
                list.add(imagePath!!)
                bundle.putStringArrayList("PARAM_PHOTOS", list)
            }
            // -1 marks a new notification for the service. Editing passes the ID stored by
            // populateFromIntent.
            if (editMode) {
                bundle.putInt("PARAM_ID", notificationId!!)
            } else {
                bundle.putInt("PARAM_ID", -1)
            }
            bundle.putString("PARAM_NOTIF_TITLE", "Sending Notification")
            bundle.putString("PARAM_API_TAG", tag)
            // The JSON is built at this point, so it reflects the form as it is when sending.
            bundle.putString("PARAM_JSON_OBJECT", buildNotificationJson())
            intent.putExtra("PARAM_BUNDLE", bundle)
            startService(intent)

            showToast("Sending Notification !!\n Check notification for details !!")

            EventLogger.AnalyticsTracker.trackNotificationSent(this, hashMapOf<String, Any>().apply {
                put("totalNotification", totalNotificationCount)
            })
            // The service keeps working in the background, so the screen closes right after
            // starting it.
            onBackPressed()
        }
    }

    // Returns the text after the last "/"; for example, "/storage/pics/cat.jpg" gives "cat.jpg".
    // With no "/", lastIndexOf returns -1, so the whole string is returned.
    fun getFileName(attachment: String): String {
        return attachment.substring(attachment.lastIndexOf("/") + 1)
    }

    // Initializes AnalyticsManager with this activity on every call, then logs the event name.
    fun logEvent(eventString: String) {
        AnalyticsManager.getInstance().init(this)
        Analytics.logEvent(eventString)
    }

    // Opens the photo picker only when both storage and camera permission are held. Otherwise it
    // requests both, and the picker does not open during this call. Whether permission was held is
    // logged together with the click source.
    private fun openImagePicker(clickFrom: String) {
        val hashMap = hashMapOf<String, Any>()
        hashMap["isEdit"] = editMode
        hashMap["clickFrom"] = clickFrom
        logEvent("Notification add image")
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && hasPermission("android.permission.CAMERA")) {
            hashMap["cameraPermission"] = true
            openFilePicker()
        } else {
            hashMap["cameraPermission"] = false
            val permissions = presenter.buildPermissionRequests(
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
            askPermissions(346, *permissions)
        }
        EventLogger.AnalyticsTracker.trackAddImageClicked(this, hashMap)
    }

    // Starts the library web view for a result, built for the current user's type. The chosen
    // image comes back under REQUEST_CODE_IMAGE.
    private fun openLibraryWebView(clickFrom: String) {
        val hashMap = hashMapOf<String, Any>()
        hashMap["isEdit"] = editMode
        hashMap["clickFrom"] = clickFrom

        logEvent("Notification add image")

        val deeplinkModel = DeeplinkModel()
        deeplinkModel.screen = "UTIL_WEBVIEW"
        deeplinkModel.paramOne = PATH_LIBRARY

        val intent = DeeplinkRouter.buildIntent(this, deeplinkModel, presenter.getCurrentUser().type)

        startActivityForResult(intent, REQUEST_CODE_IMAGE)

        EventLogger.AnalyticsTracker.trackAddImageClicked(this, hashMap)
    }

    // Handles a chip's removal outside edit mode. The label's text, compared ignoring case,
    // decides what is cleared: a label containing "Course(s)" clears courses, one containing
    // "Batch(s)" clears batches, and any other label is treated as the app-downloads recipient.
    // For example, removing "2 Batch(s)" sets batchesSelected to false and empties
    // selectedBatches. The unselected lists and the all-selected values are kept.
    override fun onItemRemoved(itemPosition: Int) {
        recipientLabels?.let { labels ->
            if (labels.size < 1) {
                return
            }
            if (!editMode) {
                when {
                    labels.get(itemPosition).contains("Course(s)", true) -> {
                        coursesSelected = false
                        selectedCourses?.clear()
                        labels.removeAt(itemPosition)
                        recipientAdapter?.updateList(labels)
                    }
                    labels.get(itemPosition).contains("Batch(s)", true) -> {
                        batchesSelected = false
                        selectedBatches?.clear()
                        labels.removeAt(itemPosition)
                        recipientAdapter?.updateList(labels)
                    }
                    else -> {
                        appDownloadsSelected = false
                        appDownloadsRecipient = null
                        labels.removeAt(itemPosition)
                        recipientAdapter?.updateList(labels)
                    }
                }
            }
        }
    }

    // Copies each launched screen's result into the form. A result that is not OK or has no data
    // leaves the form unchanged, except for the recipients screen, where the selection flags are
    // rebuilt from the kept lists.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_FORM_ACTIVITY) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                // A missing count reads as 0.
                totalNotificationCount = data.getIntExtra("TOTAL_NOTIFICATION_COUNT", 0)

                val landingModel1 = data.getParcelableExtra<LandingModel>("param_landing_model")
                landingModel1?.let {
                    landingModel = it

                    // The first param's name takes priority over the screen name for the label;
                    // populateFromIntent applies the same rule to a saved landing model.
                    it.paramOne?.let { itTarget ->
                        if (!TextUtils.isEmpty(itTarget.name)) {
                            tvLanding.text = itTarget.name
                            tvChangeLanding.visibility = View.VISIBLE
                        }
                    } ?: run {
                        if (!TextUtils.isEmpty(it.name)) {
                            tvLanding.text = it.name
                            tvChangeLanding.visibility = View.VISIBLE
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RECIPIENTS) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                // Labels are rebuilt from scratch, so chips from an earlier selection never
                // remain. For example, 2 batches and 3 courses give "2 Batch(s)" and then "3
                // Course(s)", and the app-downloads chip shows the recipient's name.
                recipientLabels = ArrayList()
                appDownloadsRecipient =
                    data.getParcelableExtra("PARAM_APP_DOWNLOADS_OBJECT")
                selectedBatches =
                    data.getParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY")
                selectedCourses =
                    data.getParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY")
                unselectedBatches =
                    data.getParcelableArrayListExtra("PARAM_UNSELECTED_BATCHES_ARRAY")
                unselectedCourses =
                    data.getParcelableArrayListExtra("PARAM_UNSELECTED_COURSES_ARRAY")
                // An extra that was not sent reads as -1, the "no value" default.
                allCoursesSelected =
                    data.getIntExtra("PARAM_ALL_COURSES_SELECTED", -1)
                allBatchesSelected =
                    data.getIntExtra("PARAM_ALL_BATCHES_SELECTED", -1)
                if (selectedBatches != null && selectedBatches!!.size > 0) {
                    batchesSelected = true
                    recipientLabels?.add("${selectedBatches!!.size} Batch(s)")
                }
                if (selectedCourses != null && selectedCourses!!.size > 0) {
                    coursesSelected = true
                    recipientLabels?.add("${selectedCourses!!.size} Course(s)")
                }
                if (appDownloadsRecipient != null && appDownloadsRecipient!!.name != null) {
                    appDownloadsSelected = true
                    recipientLabels?.add("${appDownloadsRecipient!!.name}")
                }

                // If nothing was chosen, the chips are cleared and a toast asks for a recipient.
                // The flags stay false, so sending stays blocked.
                if (appDownloadsSelected || batchesSelected || coursesSelected) {
                    recipientLabels?.let { recipientAdapter?.updateList(it) }

                } else {
                    if (recipientLabels != null) {
                        recipientAdapter?.clearList()
                    }
                    showToast("Select at least one recipient !!")

                }

            } else {
                // A group counts as selected again only if its kept list is non-empty, or, for app
                // downloads, if the kept recipient has a name.
                batchesSelected = selectedBatches?.isNotEmpty() == true
                coursesSelected = selectedCourses?.isNotEmpty() == true
                appDownloadsSelected = appDownloadsRecipient?.name != null
            }
        } else if (requestCode == RQ_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null) {
                    val photoList: ArrayList<Uri>? = data.getParcelableArrayListExtra("SELECTED_PHOTOS")
                    if (photoList != null && photoList.size > 0) {
                        // Each URI is resolved to a file path and the last one wins; the picker is
                        // limited to one photo.
                        photoList.forEach {
                            imagePath = FileUtils.getPath(this, it.toString())
                        }
                        // A local photo replaces any library image, so the URL state is cleared
                        // and sending goes through the upload service.
                        imageFromUrl = false
                        imageUrl = ""
                        layout_image_atttach.visibility = View.VISIBLE
                        layout_image_atttach.findViewById<ImageView>(R.id.iv_download_attachment).visibility = View.GONE

                        ImageLoader.loadImage(
                            layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment),
                            imagePath
                        )
                        layout_image_atttach.findViewById<ProgressBar>(R.id.pb_downloading).visibility = View.GONE


                        // The whole file is decoded only to read its size. If decoding fails,
                        // bitmap is null and the image is flagged as having the wrong resolution.
                        val file = File(imagePath.orEmpty())
                        val options = BitmapFactory.Options()
                        val bitmap =
                            BitmapFactory.decodeFile(file.absolutePath, options)

                        // Category 2 is shown as the correct resolution; see
                        // getAspectRatioCategory for how the category is computed.
                        if (bitmap != null && getAspectRatioCategory(bitmap.width, bitmap.height) == 2) {
                            ll_image_resolution_correct.visibility = View.VISIBLE
                            ll_image_resolution_incorrect.visibility = View.GONE
                        } else {
                            ll_image_resolution_incorrect.visibility = View.VISIBLE
                            ll_image_resolution_correct.visibility = View.GONE
                        }
                        imagePath?.let {
                            layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).text =
                                getFileName(it)
                        }
                        layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment_type).setImageResource(R.drawable.ic_image_black)
                        // Removing the image clears imagePath, so neither PARAM_PHOTOS nor
                        // imageName is sent afterwards.
                        layout_image_atttach.findViewById<ImageView>(R.id.iv_remove_attachment).setOnClickListener {
                            ll_image_resolution_incorrect.visibility = View.GONE
                            ll_image_resolution_correct.visibility = View.GONE
                            layout_image_atttach.visibility = View.GONE
                            imagePath = ""
                        }
                        // Posted so that the scroll runs after the newly shown attachment has been
                        // laid out.
                        scroll_layout.post {
                            scroll_layout.fullScroll(View.FOCUS_DOWN)
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val bundle = data.getBundleExtra("data")
                val url = bundle?.getString("imgUrl")
                val title = bundle?.getString("imgTitle")
                // A URL that does not contain "https" anywhere is ignored, and the form is left as
                // it was.
                if (url == null || !url.contains("https")) {
                    return
                }
                layout_image_atttach.visibility = View.VISIBLE
                layout_image_atttach.findViewById<ImageView>(R.id.iv_download_attachment).visibility = View.GONE
                ll_image_resolution_incorrect.visibility = View.GONE
                // Library images are always shown as the correct resolution; no size check is
                // made.
                ll_image_resolution_correct.visibility = View.VISIBLE
                val trimmedUrl = url.trim()
                val trimmedTitle = title?.trim()
                imageUrl = trimmedUrl
                // The title is stored in imagePath and later sent as imageName.
                imagePath = trimmedTitle
                imageFromUrl = true
                Glide.with(baseContext).load(trimmedUrl)
                    .into(layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment))
                layout_image_atttach.findViewById<ProgressBar>(R.id.pb_downloading).visibility = View.GONE
                layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).text = trimmedTitle
                layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment_type).setImageResource(R.drawable.ic_image_black)
                // Removal also clears the URL flag, so a later send goes through the upload
                // service with no photo.
                layout_image_atttach.findViewById<ImageView>(R.id.iv_remove_attachment).setOnClickListener {
                    layout_image_atttach.visibility = View.GONE
                    ll_image_resolution_correct.visibility = View.GONE
                    imagePath = ""
                    imageUrl = ""
                    imageFromUrl = false
                }
                scroll_layout.post {
                    scroll_layout.fullScroll(View.FOCUS_DOWN)
                }
            }
        }
    }


    // The order matters here. The layout must exist before any view is touched, injection must
    // happen before the presenter is used, the adapter and calendar must exist before
    // populateFromIntent, and editMode must be set before setupListeners reads it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_notifications)
        injectDependencies()
        setupRecipientsAndEditor()

        // Title and body extras prefill the form in both modes, and non-empty edit data below can
        // overwrite them.
        if (intent.hasExtra("PARAM_NOTIFICATION_TITLE_TEXT")) {
            val titleText = intent.getStringExtra("PARAM_NOTIFICATION_TITLE_TEXT")
            et_notification_title.setText(titleText)
        }

        if (intent.hasExtra("PARAM_NOTIFICATION_DETAIL_TEXT")) {
            val bodyText = intent.getStringExtra("PARAM_NOTIFICATION_DETAIL_TEXT")
            et_notification_text.setText(bodyText)
        }

        // Edit mode starts only when this extra holds a non-null notification.
        if (intent.hasExtra("PARAM_NOTIFICATION_DATA")) {
            val notificationData: NotificationResponseModel.NotificationData? =
                intent.getParcelableExtra("PARAM_NOTIFICATION_DATA")
            if (notificationData != null) {
                // Listeners are attached later, so setting the schedule switch inside this call
                // does not fire its listener.
                populateFromIntent(intent)
                editMode = true
            }
        }

        setupListeners()

    }

    // The toolbar's up arrow behaves like the back button.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // First step of scheduling. It shows a date picker starting at the stored date, with today as
    // the earliest allowed choice. Picking a date sets the year, month and day, then opens the
    // time picker.
    private fun onSelectDateTimeClicked() {
        clearFocusAndHideKeyboard()
        val newFragment = DatePickerFragment()
        newFragment.setDate(
            scheduleCalendar!!.get(Calendar.YEAR),
            scheduleCalendar!!.get(Calendar.MONTH), scheduleCalendar!!.get(Calendar.DAY_OF_MONTH)
        )
        val calendarRange = Calendar.getInstance()
        newFragment.setMinDate(calendarRange.timeInMillis)
        newFragment.setOnDateSetListener(object : DateSelectionListener {
            override fun onDateSelected(year: Int, month: Int, day: Int) {
                scheduleCalendar?.set(Calendar.YEAR, year)
                scheduleCalendar?.set(Calendar.MONTH, month)
                scheduleCalendar?.set(Calendar.DAY_OF_MONTH, day)
                showTimePicker()
            }
        })
        newFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    // Checks run in order. First, the title must have at least 3 characters; for example, a
    // 2-character title shows only the title toast. Next, a recipient group must be chosen or the
    // screen must be in edit mode. Finally, a landing screen label must be set. The API tag
    // follows editMode.
    private fun validateInput() {
        if (TextUtils.isEmpty(et_notification_title.text) || et_notification_title.text.toString().length < 3) {
            showToast("Enter Title (Min. 3 characters) !!")
        } else if (appDownloadsSelected || batchesSelected || coursesSelected || editMode) {
            // The landing label stays empty until a landing screen is chosen or loaded from edit
            // data.
            if (!TextUtils.isEmpty(tvLanding.text)) {
                if (editMode) {
                    sendNotification(TAG_EDIT)
                } else {
                    sendNotification(TAG_CREATE)
                }
            } else {
                showToast("Select Landing Screen !!")
                return
            }
        }
    }

    // Used only for library images, because the presenter sends the JSON itself. In edit mode the
    // stored notificationId is passed along.
    private fun submitNotification(){
        if (editMode) {
            presenter.editNotification(
                buildNotificationJson(), notificationId!!
            )
        } else {
            presenter.createNotification(
                buildNotificationJson()
            )
        }
    }

    // Read by the landing container's click listener.
    fun getLandingModel(): LandingModel? = landingModel

    // Builds the request body from the current fields and views; both the upload service and the
    // presenter receive this string. Recipient fields are written only outside edit mode.
    // Analytics receive the form details first.
    private fun buildNotificationJson(): String {
        EventLogger.AnalyticsTracker.trackNotificationDetails(this, hashMapOf<String, Any>().apply {
            put("title", et_notification_text.text.toString())
            put("type", et_notification_title.text.toString())
            put("isEdit", editMode)
            put("sendSms", cb_send_sms_homework_old.isChecked)
            put("isScheduled", sw_later_schedule.isChecked)
        })

        val jsonObject = JsonObject()

        jsonObject.addProperty("notificationText", et_notification_text.text.toString())
        jsonObject.addProperty("notificationType", et_notification_title.text.toString())
        if (!editMode) {
            recipientLabels?.let {
                // joinToString uses ", " as the separator, for example "2 Batch(s), 3 Course(s)".
                jsonObject.addProperty("recipients", it.joinToString())
            }
            // Each ID array holds every RecipientModel's value, in list order. A flag is true only
            // when its list was non-empty, so the !! holds here.
            if (coursesSelected) {
                val idArray = JsonArray()
                selectedCourses!!.forEach { model -> idArray.add(model.value) }
                jsonObject.add("courseIdArr", idArray)
            }
            // Written unless it is the -1 default; null is written as a JSON null.
            if (allCoursesSelected == null || allCoursesSelected != -1) {
                jsonObject.addProperty("allCourses", allCoursesSelected)
            }
            if (batchesSelected) {
                val idArray = JsonArray()
                selectedBatches!!.forEach { model -> idArray.add(model.value) }
                jsonObject.add("batchIdArr", idArray)
            }
            if (allBatchesSelected == null || allBatchesSelected != -1) {
                jsonObject.addProperty("allBatches", allBatchesSelected)
            }
            if (appDownloadsSelected) {
                jsonObject.addProperty(
                    "appDownloads", if (appDownloadsRecipient != null)
                        appDownloadsRecipient!!.value else null
                )
            }

            // The unselected arrays are written whenever the lists exist, even when they are
            // empty.
            if (unselectedBatches != null) {
                val idArray = JsonArray()
                unselectedBatches!!.forEach { model -> idArray.add(model.value) }
                jsonObject.add("unselectedBatchIdArr", idArray)
            }
            if (unselectedCourses != null) {
                val idArray = JsonArray()
                unselectedCourses!!.forEach { model -> idArray.add(model.value) }
                jsonObject.add("unselectCourseIdArr", idArray)
            }

        }

        // The landing model is stored as a JSON string nested inside this object, and
        // populateFromIntent parses it back in edit mode. With no model, Gson writes "null".
        jsonObject.addProperty("deeplinkForEdit", Gson().toJson(landingModel))
        // An empty scheduledAt means send now. A scheduled time is formatted with the server date
        // format.
        if (sw_later_schedule.isChecked) {
            if (scheduleCalendar != null) {
                jsonObject.addProperty(
                    "scheduledAt", DateUtils2.formatServerDate(
                        scheduleCalendar!!.time,
                        getString(R.string.valmera_date_format)
                    )
                )
            }
        } else {
            jsonObject.addProperty("scheduledAt", "")
        }
        // SMS is sent as 1 or 0 rather than as a boolean.
        jsonObject.addProperty("sendSMS", if (cb_send_sms_homework_old.isChecked) 1 else 0)
        // A library image sends its URL and title. A local image sends only its file name, because
        // the upload service carries the file itself; for example, "/storage/pics/cat.jpg" is sent
        // as imageName "cat.jpg".
        if (imageFromUrl) {
            if (!TextUtils.isEmpty(imageUrl)) {
                jsonObject.addProperty("imageUrl", imageUrl)
            }
            if (!TextUtils.isEmpty(imagePath)) {
                jsonObject.addProperty("imageName", imagePath)
            }
        } else {
            if (!TextUtils.isEmpty(imagePath)) {
                jsonObject.addProperty("imageName", getFileName(imagePath!!))
            }
        }


        return Gson().toJson(jsonObject, JsonObject::class.java)
    }

    // Outside edit mode, opens the recipients screen with the current choice so that screen can
    // show it again. In edit mode recipients cannot change, and a toast says so.
    private fun openRecipientsScreen() {
        if (!editMode) {
            val intent = Intent(this, NotificationRecipientsActivity::class.java)
            intent.putExtra(
                "PARAM_ALL_COURSES_SELECTED", allCoursesSelected
            )
            intent.putExtra(
                "PARAM_ALL_BATCHES_SELECTED", allBatchesSelected
            )
            // Each selection flag is cleared before the recipients screen opens. It is set again
            // when an OK result carries a non-empty list or a named app-downloads recipient, or
            // restored from the kept selections when the screen returns without a result.
            if (selectedBatches != null) {
                batchesSelected = false
                intent.putExtra(
                    "PARAM_SELECTED_BATCHES_ARRAY", selectedBatches
                )
            }
            if (selectedCourses != null) {
                coursesSelected = false
                intent.putExtra(
                    "PARAM_SELECTED_COURSES_ARRAY",
                    selectedCourses
                )
            }
            if (appDownloadsRecipient != null) {
                appDownloadsSelected = false
                intent.putExtra(
                    "PARAM_APP_DOWNLOADS_OBJECT",
                    appDownloadsRecipient
                )
            }
            if (unselectedBatches != null) {
                intent.putExtra(
                    "PARAM_UNSELECTED_BATCHES_ARRAY",
                    unselectedBatches
                )
            }
            if (unselectedCourses != null) {
                intent.putExtra(
                    "PARAM_UNSELECTED_COURSES_ARRAY",
                    unselectedCourses
                )
            }
            startActivityForResult(intent, REQUEST_CODE_RECIPIENTS)
        } else {
            Toast.makeText(this, "You cant edit this!!!", Toast.LENGTH_SHORT).show()
        }
    }


    // Opens a picker limited to a single photo, with documents sorted by name. The picked photo
    // comes back through onActivityResult.
    private fun openFilePicker() {
        val filePickerBuilder = FilePickerBuilder.getInstance()
        filePickerBuilder.setMaxCount(1)
        filePickerBuilder.setActivityTheme(R.style.FilePickerTheme)
        filePickerBuilder.a(false)
        filePickerBuilder.sortDocumentsBy(SortingTypes.NAME)
        filePickerBuilder.pickPhoto(this)
    }


    // Called before the date picker opens, so the keyboard does not cover it.
    private fun clearFocusAndHideKeyboard() {
        et_notification_text.clearFocus()
        et_notification_title.clearFocus()
        hideKeyboard()
    }

    // The presenter is lateinit and must not be used before this runs. setView links it back to
    // this activity as its NotificationView.
    private fun injectDependencies() {
        activityComponent?.inject(this)
        presenter.setView(this)
    }


    // Wires every control. It is called once from onCreate, after editMode is known.
    private fun setupListeners() {
        // Both attachment controls open the same two-option sheet and differ only in clickFrom.
        // Option ids 0 and 1 are matched in onBottomSheetOption.
        iv_add_attachment.setOnClickListener {
            clickFrom = "icon"
            val myBottomSheetOptionList = arrayListOf<MyBottomSheetDTO>(
                MyBottomSheetDTO("Select From Library", R.drawable.ic_image_gray, 0),
                MyBottomSheetDTO("Upload Image", R.drawable.ic_upload_gray, 1)
            )

            BottomSheetHelper(supportFragmentManager, this, true).apply {
                show(supportFragmentManager, "Select Upload Type")
                setItems(myBottomSheetOptionList)
            }

        }
        tv_add_attachment.setOnClickListener {
            clickFrom = "text"
            val myBottomSheetOptionList = arrayListOf<MyBottomSheetDTO>(
                MyBottomSheetDTO("Select From Library", R.drawable.ic_image_gray, 0),
                MyBottomSheetDTO("Upload Image", R.drawable.ic_upload_gray, 1)
            )

            BottomSheetHelper(supportFragmentManager, this, true).apply {
                show(supportFragmentManager, "Select Upload Type")
                setItems(myBottomSheetOptionList)
            }

        }

        // Shows the message length on a ring whose maximum is 200. Above 200 characters a toast
        // warns, but typing is not stopped and the ring keeps its last value. For example, 150
        // characters shows "150", while 201 shows the toast.
        et_notification_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (TextUtils.isEmpty(s.toString())) {
                    donut_progress.progress = lastMessageLength.toFloat()
                    donut_progress.text = "0"
                } else {
                    val sentChars = s.length
                    if (sentChars < 201) {

                        donut_progress.text = sentChars.toString()
                        donut_progress.max = 200
                        donut_progress.progress = s.length.toFloat()
                    } else {
                        showToast("Maximum Character Limit Reached")
                    }
                }
            }
        })

        ll_btn_schedule_later.setOnClickListener {
            onSelectDateTimeClicked()
        }

        // A new notification's schedule label starts at the current time; edit data has already
        // set its own label.
        if (!editMode) {
            tv_data_time_schedule.text = DateUtils2.formatDate(
                Calendar.getInstance().time,
                resources.getString(R.string.date_format_hour_minute_month_name)
            )
        }
        // Switching on shows the schedule row and renames the button to "Schedule"; outside edit
        // mode it also resets the calendar to now, dropping any earlier pick. Switching off hides
        // the row but keeps the calendar, and buildNotificationJson then sends an empty
        // scheduledAt.
        sw_later_schedule.setOnCheckedChangeListener { _, checked ->
            val hashMap = hashMapOf<String, Any>()
            hashMap["isEdit"] = editMode
            hashMap["isChecked"] = checked
            if (checked) {
                logEvent("Notif schedule click")
                b_done.text = "Schedule"
                ll_schedule_later.visibility = View.VISIBLE
                if (!editMode) {
                    scheduleCalendar = Calendar.getInstance()
                    tv_data_time_schedule.text = DateUtils2.formatDate(
                        scheduleCalendar?.time, resources.getString(R.string.date_format_hour_minute_month_name)
                    )
                }
            } else {
                b_done.text = "Send"
                ll_schedule_later.visibility = View.GONE
            }
            EventLogger.AnalyticsTracker.trackScheduleToggled(this , hashMap)
        }

        // Passes the current landing model, if there is one, to the landing screen. Its result
        // arrives under REQUEST_CODE_FORM_ACTIVITY.
        llLandingContainer.setOnClickListener {
            val hashMap = hashMapOf<String, Any>()
            hashMap["isEdit"] = editMode
            val landingScreenIntent = Intent(this, LandingActivity::class.java)
            if (getLandingModel() != null) {
                val model = getLandingModel()!!
                hashMap["selectedScreen"] = "${model.name}"
                landingScreenIntent.putExtra("param_landing_model", getLandingModel())
            } else {
                hashMap["selectedScreen"] = "None"
            }

            EventLogger.AnalyticsTracker.trackLandingScreenClicked(this , hashMap)
            startActivityForResult(landingScreenIntent, REQUEST_CODE_FORM_ACTIVITY)
        }


        ll_select_recipients.setOnClickListener { openRecipientsScreen() }
        iv_add_recipient.setOnClickListener {
            val hashMap = hashMapOf<String, Any>()
            hashMap["isEdit"] = true
            if (recipientAdapter != null){
                hashMap["selectedCount"] = recipientAdapter!!.itemCount
            }
            EventLogger.AnalyticsTracker.trackAddRecipientClicked(this, hashMap)
            openRecipientsScreen()
        }
        // Outside edit mode at least one chip must exist before validation runs. Edit mode
        // validates directly, because its chips are not counted in recipientLabels.
        b_done.setOnClickListener {
            logEvent("Notification send click")
            if (!editMode) {
                if (recipientLabels?.size!! > 0) {
                    validateInput()
                } else {
                    showToast("Select at least one recipient !!")
                }
            } else {
                validateInput()
            }
        }

        // Only logs the click; the checkbox state is read when the JSON is built.
        cb_send_sms_homework_old.setOnClickListener {
            val hashmap = hashMapOf<String, Any>()
            hashmap["msgLength"] = et_notification_text.text.toString().length
            hashmap["msgCount"] = lastMessageLength
            hashmap["isNotificationEdit"] = editMode
            EventLogger.AnalyticsTracker.trackSendSmsClicked(this, hashmap)
        }

    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setTitle(R.string.notification_text)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    // Whole-number width-to-height ratio. Integer division truncates before rounding, so 1600x800
    // gives 2, 1000x400 gives 2 and 1080x1080 gives 1.
    private fun getAspectRatioCategory(width: Int, height: Int): Int =
        (width / height).toDouble().roundToInt() // integer ratio of width to height

    // Fills the form from the notification in PARAM_NOTIFICATION_DATA: the title from its type,
    // plus the message, SMS choice, landing screen, schedule, image and recipient chips. The chips
    // are made non-removable and recipientLabels stays empty, so recipient fields are not rebuilt
    // for edits.
    @SuppressLint("SetTextI18n")
    private fun populateFromIntent(data: Intent) {
        val notificationData: NotificationResponseModel.NotificationData? =
            data.getParcelableExtra("PARAM_NOTIFICATION_DATA")
        notificationId = notificationData?.id
        recipientAdapter?.setRemovable(false)
        notificationData!!.let { notification ->

            if (!TextUtils.isEmpty(notification.type))
                et_notification_title.setText(DateUtils2.toTitleCase(notification.type))

            val sendSms = notification.sendSMS
            // A value of -1 leaves the SMS checkbox as it is. Any other value checks it only when
            // it equals 1.
            if (sendSms == null || sendSms != -1) {
                cb_send_sms_homework_old.isChecked = notification.sendSMS == 1
            }

            if (!TextUtils.isEmpty(notification.message)) {
                et_notification_text.setText(notification.message)
                // Kept for the SMS analytics event and for the empty-text state of the ring.
                lastMessageLength = notification.message!!.length
            }

            // deeplinkForEdit holds the landing model that buildNotificationJson stored as a JSON
            // string.
            if (!TextUtils.isEmpty(notification.deeplinkForEdit)) {
                val deeplinkForEdit: LandingModel? =
                    Gson().fromJson(
                        notification.deeplinkForEdit,
                        LandingModel::class.java
                    )

                if (deeplinkForEdit != null) {
                    landingModel = deeplinkForEdit
                    deeplinkForEdit.paramOne?.let {
                        if (!TextUtils.isEmpty(it.name)) {
                            tvLanding.text = it.name
                            tvChangeLanding.visibility = View.VISIBLE
                        }
                    } ?: run {
                        if (!TextUtils.isEmpty(deeplinkForEdit.name)) {
                            tvLanding.text = deeplinkForEdit.name
                            tvChangeLanding.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // A saved time turns scheduling on before the listeners exist, so the calendar is not
            // reset to now. The server time is parsed with the GMT pattern and shown in local
            // time.
            if (!TextUtils.isEmpty(notification.scheduledAt)) {
                sw_later_schedule.isChecked = true
                b_done.text = "Schedule"
                ll_schedule_later.visibility = View.VISIBLE
                println("Scheduled at time received from server: ${notification.scheduledAt}")
                scheduleCalendar?.time = DateUtils2.parseDate(
                    notification.scheduledAt, resources.getString(R.string.date_format_Z_gmt)
                )
                println("Scheduled at time received from server to IST: ${scheduleCalendar?.time}")
                tv_data_time_schedule.text = DateUtils2.formatLocalDate(
                    scheduleCalendar?.time, resources.getString(R.string.date_format_hour_minute_month_name)
                )
            }
            // A saved image is shown from its URL only. imageUrl and imageFromUrl are not set from
            // it, and removing it hides the view and clears imagePath.
            if (!TextUtils.isEmpty(notification.imageUrl)) {
                layout_image_atttach.visibility = View.VISIBLE
                ImageLoader.loadImageWithPlaceholder(
                    layout_image_atttach.findViewById(R.id.iv_attachment),
                    notification.imageUrl, R.drawable.course_placeholder
                )
                layout_image_atttach.findViewById<ImageView>(R.id.iv_download_attachment).visibility = View.GONE
                layout_image_atttach.findViewById<ProgressBar>(R.id.pb_downloading).visibility = View.GONE
                if (!TextUtils.isEmpty(notification.imageName)) {
                    layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).visibility = View.VISIBLE
                    layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).text = notification.imageName
                } else {
                    layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).visibility = View.INVISIBLE
                }
                layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment_type).setImageResource(R.drawable.ic_image_black)
                layout_image_atttach.findViewById<ImageView>(R.id.iv_remove_attachment).setOnClickListener {
                    layout_image_atttach.visibility = View.GONE
                    imagePath = ""
                }
            }

            if (!TextUtils.isEmpty(notification.recipients)) {
                // Splits on "," only, so in text joined with ", " every later chip keeps a leading
                // space. For example, "2 Batch(s), 3 Course(s)" gives "2 Batch(s)" and " 3
                // Course(s)".
                val recipientsGiven: List<String> = notification.recipients!!.split(",")
                recipientAdapter?.updateList(ArrayList(recipientsGiven))
            }
        }


    }

    // Option id 0 opens the library web view and id 1 the local image picker. clickFrom was set by
    // the control that opened the sheet.
    override fun onBottomSheetOption(item: MyBottomSheetDTO, actionCode: String?) {
        when (item.id) {
            0 -> {
                openLibraryWebView(clickFrom)
            }
            1 -> {
                openImagePicker(clickFrom)
            }
        }
    }

    // Always returns null to ActivityComponentProvider callers.
    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

}
