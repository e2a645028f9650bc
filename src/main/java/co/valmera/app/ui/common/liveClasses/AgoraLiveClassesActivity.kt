/*
 * Runs the form for starting or scheduling a live class on a batch entity, or for editing or
 * deleting an existing live session. The two Launcher intents choose the mode. onCreate parses
 * their string extras, and setupScreen then injects the presenter, wires the widgets and asks the
 * presenter for either the entity's live quota or the existing session. The presenter answers
 * through the LiveClassView callbacks: onLiveDataFetched fills the quota and the student cap,
 * onLiveSessionFetched fills the form, and onLiveSessionCreated and onLiveSessionDeleted route or
 * close the screen. The callbacks and widget listeners share mutable fields (selectedCalendar,
 * scheduleFlag, scheduleTime, isFormValid, maxStudents), which the Go Live click handler reads
 * when it submits.
 */
package co.valmera.app.ui.common.liveClasses

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel
import co.valmera.app.data.model.liveClasses.LiveSessionResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.live.GoLiveActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.gca.R
import com.google.android.material.snackbar.Snackbar
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment
import co.valmera.app.ui.common.dialogs.message.MessageDialog
import co.valmera.app.ui.common.components.dialogs.TimePickerFragment
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener
import co.valmera.app.ui.common.widgets.listeners.DateSelectionListener
import co.valmera.app.ui.common.components.listeners.TimeSetListener
import co.valmera.app.ui.common.components.validateString
import co.valmera.app.ui.common.live.LiveClassPresenter
import co.valmera.app.ui.common.live.LiveClassView
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.events.LiveClassesRefreshEvent
import java.util.Calendar
import java.util.HashMap
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_agora_live_classes.*

class AgoraLiveClassesActivity : BaseActivity(), LiveClassView {
    // Index shared by durationLabels and streamDurationLong, updated by the spinner listener; the
    // default 0 means 15 minutes.
    private var streamSelectedPos = 0
    // Stays 0 until onLiveDataFetched sets it, so until live data arrives any positive student
    // count is rejected with students_greater.
    private var maxStudents = 0
    // 1 while the schedule switch is on, 0 otherwise; it is sent to the presenter and decides
    // whether onLiveSessionCreated finishes or opens the stream.
    private var scheduleFlag = 0
    // Set to now by the schedule switch. Once selectedCalendar exists, the Go Live click
    // overwrites it with the calendar's millis whatever scheduleFlag is.
    private var scheduleTime: Long? = null
    // Holds the picked date and time; it is created in setupScreen, and both pickers dereference
    // it with !!, so they must only run after setupScreen.
    private var selectedCalendar: Calendar? = null
    // True only when launched with a session id; it selects the delete menu, the session fetch and
    // the reschedule confirmation.
    private var isSessionMode = false
    // Recomputed by the shared text watcher; the Go Live click does nothing while it is false.
    private var isFormValid = false
    // type, entityId and sessionId stay -1 until parsed from the intent or, in session mode,
    // filled by onLiveSessionFetched.
    private var type = -1
    private var entityId = -1
    private var sessionId = -1
    // Injected in setupPresenter; being lateinit, any use before setupScreen runs throws
    // UninitializedPropertyAccessException.
    @Inject
    lateinit var presenter: LiveClassPresenter<LiveClassView>
    // Spinner labels, 15 minutes apart; position 4, "1 Hour 15 Mins", maps to 75 * 60 = 4500
    // seconds in streamDurationLong.
    private val durationLabels = arrayListOf("15 Mins", "30 Mins", "45 Mins", "1 Hour", "1 Hour 15 Mins", "1 Hour 30 Mins",
            "1 Hour 45 Mins", "2 Hours", "2 Hour 15 Mins", "2 Hour 30 Mins", "2 Hour 45 Mins", "3 Hours",
            "3 Hour 15 Mins", "3 Hour 30 Mins", "3 Hour 45 Mins", "4 Hours")
    // Stream durations in seconds, in the same order as durationLabels
    private val streamDurationLong: ArrayList<Long> = arrayListOf(15 * 60L, 30 * 60L, 45 * 60L, 60 * 60L, 75 * 60L, 90 * 60L,
            105 * 60L, 120 * 60L, 135 * 60L, 150 * 60L, 165 * 60L, 180 * 60L, 195 * 60L, 210 * 60L, 225 * 60L, 240 * 60L)
    // Extras are passed as strings and onCreate converts them with Integer.parseInt, so a
    // non-numeric value throws NumberFormatException there.
    companion object Launcher {
        fun batchIntent(context: Context, type: String?, entityId: String?): Intent {
            return Intent(context, AgoraLiveClassesActivity::class.java)
                    .putExtra("PARAM_ENTITY_ID", entityId)
                    .putExtra("PARAM_TYPE", type)
        }

        // Carries only the session id; entityId and type are learned later from the fetched
        // session.
        fun sessionIntent(context: Context, sessionId: String?): Intent {
            return Intent(context, AgoraLiveClassesActivity::class.java)
                    .putExtra("PARAM_SESSION_ID", sessionId)
        }

    }

    // Called after presenter.deleteLiveSession succeeds; the refresh event lets listeners on the
    // primary event bus reload before this screen closes.
    override fun onLiveSessionDeleted() {
        showToast("Live Class is Deleted")
        (application as ValmeraApplication).primaryEventBus.send(LiveClassesRefreshEvent())
        finish()
    }

    // Both overloads show a non-cancelable dialog that only the ok button dismisses.
    private fun showAlert(@StringRes messageRes: Int) {
        AlertDialog.Builder(this).setCancelable(false)
                .setTitle("Alert!")
                .setMessage(messageRes)
                .setPositiveButton("ok") { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
    }

    private fun showAlert(message: String?) {
        AlertDialog.Builder(this).setCancelable(false)
                .setTitle("Alert!")
                .setMessage(message)
                .setPositiveButton("ok") { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
    }

    // Indefinite snackbar anchored on llLayout; its action opens SmsRechargeActivity with the
    // "live" extra under request code 9098, which onActivityResult handles.
    private fun showRechargeSnackbar(message: String) {
        Snackbar.make(findViewById<View>(R.id.llLayout), message, Snackbar.LENGTH_INDEFINITE).apply {
            setAction("RECHARGE NOW") {
                startActivityForResult(Intent(this@AgoraLiveClassesActivity,
                        SmsRechargeActivity::class.java)
                        .putExtra("live", true), 9098)
            }
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // After a successful recharge the quota is re-fetched, so totalCredits, timeLeft and
            // maxStudents reflect the new balance.
            9098 -> {
                if (resultCode == RESULT_OK) {
                    presenter.fetchLiveData(entityId, type)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agora_live_classes)

        // Entity and type win if both kinds of extras are present; the else branch only toasts,
        // leaving the toolbar unset and the presenter uninjected.
        when {
            !TextUtils.isEmpty(intent.getStringExtra("PARAM_ENTITY_ID")) && !TextUtils.isEmpty(intent.getStringExtra("PARAM_TYPE")) -> {
                entityId = Integer.parseInt(intent.getStringExtra("PARAM_ENTITY_ID"))
                type = Integer.parseInt(intent.getStringExtra("PARAM_TYPE"))
                isSessionMode = false
                setupScreen()
                // Tracking failures are logged and never stop the screen from opening.
                try {
                    val map = HashMap<String, Any>()
                    map["ACTION"] = "Batch tab go live click"
                    map["batchId"] = entityId
                    AnalyticsTracker.trackEvent(map, this)
                } catch (e: java.lang.Exception) {
                    ErrorLogger.logException(e)
                }
            }
            !TextUtils.isEmpty(intent.getStringExtra("PARAM_SESSION_ID")) -> {
                sessionId = Integer.parseInt(intent.getStringExtra("PARAM_SESSION_ID"))
                isSessionMode = true
                setupScreen()
            }
            else -> {
                showToast("Error Loading")
            }
        }
    }

    // The delete option exists only in session mode, which relies on isSessionMode having been set
    // in onCreate before the menu is built.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        if (isSessionMode) {
            menuInflater.inflate(R.menu.menu_single_option, menu)
            menu.findItem(R.id.option_1).setIcon(R.drawable.ic_chat_delete_new_white)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            item?.itemId == android.R.id.home -> {
                onBackPressed()
                return true
            }

            // Deletion needs confirmation; the presenter's result comes back through
            // onLiveSessionDeleted.
            item?.itemId == R.id.option_1 -> {
                MessageDialog(this, 3, R.drawable.ic_delete_dialog, "Remove Confirmation", "Are you sure you want to cancel this live session?", "YES,REMOVE",
                        object : MessageDialog.ConfirmListener {
                            override fun positiveBtnClick(index: Int) {
                                presenter.deleteLiveSession(sessionId)
                            }

                            override fun negativeBtnClick(index: Int) {

                            }
                        }).show()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    // The system back, the home item and the toolbar navigation all come here, so leaving this
    // screen always asks for confirmation first.
    override fun onBackPressed() {
        val dialog = ConfirmDialog.newInstance("Cancel", "Exit", "Are you sure you want to exit ?", null)
        dialog.setListener(object : ConfirmDialogListener {
            override fun onConfirm() {
                finish()
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }

        })
        dialog.show(supportFragmentManager, "EXIT")
    }

    // The !! on supportActionBar holds because setSupportActionBar has just installed the toolbar.
    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Go Live"
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }


    // The presenter is injected first because fetchLiveData needs it; fetchLiveSession is issued
    // last, after the text watcher and the switch listener are attached, so the values it fills in
    // pass through them.
    private fun setupScreen() {
        setupPresenter()
        if (!isSessionMode)
            presenter.fetchLiveData(entityId, type)

        selectedCalendar = Calendar.getInstance()
        setupToolbar()
        val arrayAdapter = ArrayAdapter<String>(this,
                R.layout.support_simple_spinner_dropdown_item, durationLabels)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerLiveStreaming.adapter = arrayAdapter

        spinnerLiveStreaming.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view2: View?, position: Int, id: Long) {
                streamSelectedPos = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // The button starts grey and only looks enabled once both fields have text; clicks still
        // reach the handler, which checks isFormValid.
        isFormValid = false
        goLive.setBackgroundColor(ContextCompat.getColor(this, R.color.grayE5))

        // One watcher serves both fields and tells them apart by the identity of the Editable; for
        // example, a title "Math" with an empty student count leaves the form invalid and the
        // button grey.
        val k1 = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                goLive.setBackgroundColor(ContextCompat.getColor(this@AgoraLiveClassesActivity, R.color.grayE5))
                isFormValid = false
                if (s === et_title.editableText) {
                    if (totalStudents.text.toString().isNotEmpty() && s.toString().isNotEmpty()) {
                        goLive.background = ContextCompat.getDrawable(this@AgoraLiveClassesActivity,
                                R.drawable.bg_button_click_color_primary)
                        isFormValid = true
                    }

                } else if (s === totalStudents.editableText) {
                    if (et_title.text.toString().isNotEmpty() && s.toString().isNotEmpty()) {
                        goLive.background = ContextCompat.getDrawable(this@AgoraLiveClassesActivity,
                                R.drawable.bg_button_click_color_primary)
                        isFormValid = true
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }
        totalStudents.addTextChangedListener(k1)
        et_title.addTextChangedListener(k1)
        // Opens the date picker, which chains into the time picker.
        llTimeSelector.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSelectDateTimeClicked()
            }
        })

        // Shows the current time until the user picks one or a fetched session supplies one.
        tvTimeDisplay.text = DateUtils2.formatDate(Calendar.getInstance().time,
                resources.getString(R.string.date_format_hour_minute_month_name))

        // Setting isChecked from code also fires this listener, which resets scheduleTime to now;
        // onLiveSessionFetched therefore assigns the fetched time after toggling.
        switchToggleSchedule.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                scheduleFlag = 1
                scheduleTime = Calendar.getInstance().timeInMillis
                llScheduleLater.visibility = View.VISIBLE
                goLive.text = "Schedule"
            } else {
                scheduleFlag = 0
                scheduleTime = null
                llScheduleLater.visibility = View.GONE
                goLive.text = "Go Live"
            }
        }
        // Checks run in order: form filled, validateString, numeric parse, then the cap; for
        // example, with maxStudents 50 an entry of 60 shows students_greater, and an unparsable
        // number shows the same alert.
        goLive.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isFormValid) {
                    if (totalStudents.text.toString().validateString()) {
                        val totalStudentInt = totalStudents.text.toString().toLongOrNull()
                        if (totalStudentInt != null) {
                            if (maxStudents < totalStudentInt) {
                                showAlert(R.string.students_greater)
                                return
                            }
                            // Sent as 1 or 0 to both the analytics event and the presenter.
                            val webAllowed = if (switchToggleView.isChecked) 1 else 0

                            // A past time is rejected only when scheduling; an immediate go-live
                            // accepts any calendar time.
                            selectedCalendar?.let {
                                this@AgoraLiveClassesActivity.scheduleTime = it.timeInMillis
                                val selectedTime = it.time
                                if (selectedTime.before(Calendar.getInstance().time) && scheduleFlag == 1) {
                                    showMessage("Class time should be after current time !!", true)
                                    return
                                }
                            }
                            // Analytics failures are logged and do not block the submission.
                            try {
                                val map = HashMap<String, Any>()
                                map["ACTION"] = "Batch go live done"
                                map["batchId"] = entityId
                                map["scheduleLive"] = entityId
                                map["webAllowedLive"] = webAllowed
                                map["recordingWebLive"] = if (switchToggleView_web.isChecked) 1 else 0
                                // Seconds for the chosen spinner row, e.g. position 0 gives 900.
                                map["streamDurationInSeconds"] = streamDurationLong[streamSelectedPos]
                                map["isEdit"] = if (isSessionMode) 1 else 0
                                AnalyticsTracker.trackEvent(map, this@AgoraLiveClassesActivity)
                            } catch (e: Exception) {
                                ErrorLogger.logException(e)
                            }
                            // A new session passes -1 as the session id; editing asks for
                            // confirmation and then passes the real sessionId.
                            if (!isSessionMode) {
                                presenter.createLiveSession(entityId, type, et_title.text.toString(), totalStudentInt, streamDurationLong[streamSelectedPos],
                                        scheduleTime, scheduleFlag, webAllowed, isSessionMode, -1, cb_send_sms.isChecked, switchToggleView_web.isChecked)

                            } else {
                                MessageDialog(this@AgoraLiveClassesActivity, 3, R.drawable.ic_publish_dialog, "Reschedule Confirmation", "Are you sure you want to reschedule your live session?", "YES,RESCHEDULE",
                                        object : MessageDialog.ConfirmListener {
                                            override fun positiveBtnClick(index: Int) {
                                                presenter.createLiveSession(entityId, type, et_title.text.toString(), totalStudentInt, streamDurationLong[streamSelectedPos],
                                                        scheduleTime, scheduleFlag, webAllowed, isSessionMode, sessionId, cb_send_sms.isChecked, switchToggleView_web.isChecked)

                                            }

                                            override fun negativeBtnClick(index: Int) {

                                            }
                                        }).show()
                            }
                        } else {
                            showAlert(R.string.students_greater)
                        }
                    } else {
                        showAlert(R.string.valid_number_of_students)
                    }
                }
            }
        })
        if (isSessionMode)
            presenter.fetchLiveSession(sessionId)
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    // Seeds the picker from selectedCalendar; a past time here only shows a warning, and the Go
    // Live click rechecks it.
    private fun showTimePicker() {

        val timePickerFragment = TimePickerFragment()
        timePickerFragment.setTime(selectedCalendar!!.get(Calendar.HOUR_OF_DAY),
                selectedCalendar!!.get(Calendar.MINUTE), false)

        timePickerFragment.setTimeSetListener(object : TimeSetListener {
            override fun onTimeSet(hour: Int, min: Int) {
                selectedCalendar?.set(Calendar.HOUR_OF_DAY, hour)
                selectedCalendar?.set(Calendar.MINUTE, min)
                tvTimeDisplay?.text = DateUtils2.formatDate(selectedCalendar?.time,
                        resources.getString(R.string.date_format_hour_minute_month_name))
                selectedCalendar?.let {
                    if (it.time.before(Calendar.getInstance().time)) {
                        showMessage("Class time should be after current time !!", true)
                    }
                }
            }
        })

        timePickerFragment.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    // Focus is cleared and the keyboard hidden so it does not cover the dialog; picking a date
    // writes year, month and day into selectedCalendar and then opens the time picker to complete
    // the moment.
    fun onSelectDateTimeClicked() {

        clearInputFocus()

        val datePickerFragment = DatePickerFragment()
        datePickerFragment.setDate(selectedCalendar!!.get(Calendar.YEAR),
                selectedCalendar!!.get(Calendar.MONTH),
                selectedCalendar!!.get(Calendar.DAY_OF_MONTH))

        val currentCalendar = Calendar.getInstance()
        // The minimum date blocks earlier days, but a past time on today is still possible, hence
        // the later checks.
        datePickerFragment.setMinDate(currentCalendar.timeInMillis)

        datePickerFragment.setOnDateSetListener(object : DateSelectionListener {
            override fun onDateSelected(year: Int, month: Int, day: Int) {

                selectedCalendar?.set(Calendar.YEAR, year)
                selectedCalendar?.set(Calendar.MONTH, month)
                selectedCalendar?.set(Calendar.DAY_OF_MONTH, day)

                showTimePicker()
            }
        })
        datePickerFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    private fun clearInputFocus() {
        et_title.clearFocus()
        totalStudents.clearFocus()
        hideKeyboard()
    }

    // Three outcomes: when not eligible, a recharge snackbar if showRechargeButton is 1, otherwise
    // an alert; when scheduled, a toast, a refresh and finish; otherwise the stream opens. A null
    // data fails the == 0 test and falls through to the scheduleFlag check.
    override fun onLiveSessionCreated(response: CreateLiveSessionResponseModel) {
        if (response.data?.isLiveClassEliglible == 0)
            if (response.data?.showRechargeButton == 1)
                showRechargeSnackbar(response.message)
            else
                showAlert(response.message)
        else if (scheduleFlag == 1) {
            showToast("Live Class is Scheduled")
            (application as ValmeraApplication).primaryEventBus.send(LiveClassesRefreshEvent())
            finish()
        } else {
            // Every stream parameter is read from response.data, so null data yields null extras;
            // this screen finishes so back from the stream does not return here.
            val intent = Intent(this, GoLiveActivity::class.java)
            intent.putExtra("EXTRA_USER_ID", response.data?.uid)
            intent.putExtra("EXTRA_CHANNEL_NAME", response.data?.channelName)
            intent.putExtra("EXTRA_APP_ID", response.data?.appId)
            intent.putExtra("EXTRA_RTC_TOKEN", response.data?.agoraId)
            intent.putExtra("EXTRA_RTM_TOKEN", response.data?.chatId)
            intent.putExtra("EXTRA_LIVE_SESSION_ID", response.data?.liveSessionId)
            intent.putExtra("EXTRA_TITLE", response.data?.title)
            intent.putExtra("EXTRA_NAME", response.data?.tutorName)
            intent.putExtra("EXTRA_DURATION", response.data?.expectedDuration)
            intent.putExtra("EXTRA_IS_TUTOR", presenter.isTutor())
            intent.putExtra("EXTRA_ENTITY_TYPE", response.data?.entityType)
            intent.putExtra("EXTRA_ENTITY_ID", response.data?.entityId)
            intent.putExtra("EXTRA_BATCH_CODE", response.data?.batchCode)
            intent.putExtra("EXTRA_IS_LIVE_PRO", response.data?.showVideo)
            intent.putExtra("EXTRA_ORIENTATION_MODE", response.data?.orientationMode)
            intent.putExtra("EXTRA_LOW_QUALITY", response.data?.lowQuality)
            intent.putExtra("EXTRA_CAMERA_PROFILE_MOBILE", response.data?.cameraProfileMobile)
            startActivity(intent)
            finish()
        }
    }

    override fun onLiveDataFetched(response: LiveDataResponseModel) {
        totalCredits.text = response.data?.durationAlloted
        timeLeft.text = response.data?.durationLeft
        var percentage = 0
        response.data?.percentage?.let {
            percentage = it.toDouble().toInt()
        }
        liveProgress.setProgress(percentage, true)
        // Sets the cap that the Go Live click compares the student count against.
        response.data?.maxStudents?.let {
            maxStudents = it.toInt()
        }
    }

    // Fills the form from an existing session, then fetches the quota with the session's entity
    // and type so the student cap becomes known.
    override fun onLiveSessionFetched(response: LiveSessionResponse) {
        et_title.setText(response.title)
        // A missing expected count shows as "0".
        totalStudents.setText((response.expectedStudents ?: 0).toString())
        switchToggleSchedule.isChecked = response.isSchedule == 1
        if (switchToggleSchedule.isChecked) {
            // Assigned after the switch is toggled so the listener's reset to now does not win.
            this.scheduleTime = response.scheduleTime
            val time = Calendar.getInstance().time
            // A null schedule time becomes epoch 0.
            time.time = scheduleTime ?: 0
            selectedCalendar?.time = time
            tvTimeDisplay.text = DateUtils2.formatDate(time,
                    resources.getString(R.string.date_format_hour_minute_month_name))
        }
        switchToggleView.isChecked = response.isWeb == 1
        switchToggleView_web.isChecked = response.showVideoOnWeb == 1
        entityId = response.entityId ?: -1
        type = response.type ?: -1
        // Selects the spinner row whose seconds equal the expected duration; with no match the
        // previous selection stays.
        streamDurationLong.forEachIndexed { index, value ->
            if (response.expectedDuration == value)
                spinnerLiveStreaming.setSelection(index)
        }
        // Without this call maxStudents would stay 0 in session mode and every submission would be
        // rejected.
        presenter.fetchLiveData(entityId, type)
    }

}
