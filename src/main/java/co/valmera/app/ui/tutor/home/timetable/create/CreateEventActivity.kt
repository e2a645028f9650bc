/*
 * Screen for entering a timetable event and passing it to CreateEventPresenter. The date and time
 * are kept in two fields, in the forms the presenter sends ("yyyy-MM-dd" and "HH:mm:ss"). They
 * start as today and 10:00, or as the intent's values when editing, and change only through the
 * two picker dialogs, which redraw the labels through showDateAndTime. Save checks the name, then
 * waits for onEventSaved to close the screen with RESULT_OK.
 */
package co.valmera.app.ui.tutor.home.timetable.create

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.components.dialogs.TimePickerFragment
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment
import co.valmera.app.data.model.days.Day
import co.valmera.app.utils.DateUtils
import co.valmera.gca.R
import java.util.Calendar
import javax.inject.Inject

/**
 * Creates an event of the timetable, or edits one (PARAM_IS_UPDATING with its id, name, date, time and batch):
 * its name, date and start time, and optionally the batch it is for. A saved event is handed back as RESULT_OK.
 */
class CreateEventActivity : BaseActivity(), CreateEventPresenter.EventView {

    @Inject
    lateinit var presenter: CreateEventPresenter<CreateEventPresenter.EventView>

    /**
     * -1 means a new event, because the presenter updates an event only when the id is above 0.
     */
    private var eventId = -1
    /**
     * Starts as today in the stored form; the label shows it reformatted.
     */
    private var date: String = DateUtils.formatDate(Calendar.getInstance().timeInMillis, "yyyy-MM-dd")
    private var time = "10:00:00"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_event)
        // Injection must come before setView: presenter is lateinit, and reading it earlier
        // throws.
        activityComponent.inject(this)
        presenter.setView(this)
        val updating = intent.getBooleanExtra("PARAM_IS_UPDATING", false)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitle(if (updating) R.string.event_edit else R.string.event_create)
        if (updating) {
            eventId = intent.getIntExtra("PARAM_EVENT_ID", -1)
            findViewById<EditText>(R.id.et_event_name).setText(intent.getStringExtra("PARAM_EVENT_NAME"))
            findViewById<EditText>(R.id.et_batch_name).setText(intent.getStringExtra("PARAM_BATCH_NAME"))
            // A missing extra keeps the default of today or 10:00 rather than clearing the field.
            intent.getStringExtra("PARAM_EVENT_DATE")?.let { date = it }
            intent.getStringExtra("PARAM_EVENT_TIME")?.let { time = it }
        }
        showDateAndTime()
        findViewById<TextView>(R.id.tv_event_date).setOnClickListener { pickDate() }
        findViewById<TextView>(R.id.tv_event_time).setOnClickListener { pickTime() }
        findViewById<Button>(R.id.b_save_event).setOnClickListener { onSaveClicked() }
    }

    private fun showDateAndTime() {
        findViewById<TextView>(R.id.tv_event_date).text = DateUtils.convertDateFormat(date, "yyyy-MM-dd", "dd MMM yyyy")
        findViewById<TextView>(R.id.tv_event_time).text = DateUtils.formatTime(time)
    }

    private fun pickDate() {
        val picker = DatePickerFragment()
        val day = DateUtils.parseDate(date, "yyyy-MM-dd")
        // Calendar.MONTH counts from 0, the same convention the listener's month uses below.
        picker.setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.setOnDateSetListener { year, month, dayOfMonth ->
            date = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth)
            showDateAndTime()
        }
        picker.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    private fun pickTime() {
        val picker = TimePickerFragment()
        picker.setTime(Day.getHour(time), Day.getMinute(time), false)
        picker.setTimeSetListener { hour, minute ->
            time = DateUtils.padWithZero(hour.toString()) + ":" + DateUtils.padWithZero(minute.toString()) + ":00"
            showDateAndTime()
        }
        picker.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    private fun onSaveClicked() {
        val name = findViewById<EditText>(R.id.et_event_name).text.toString().trim()
        // A blank or whitespace-only name stops here with a toast, and no request is made.
        if (name.isEmpty()) {
            showToast(getString(R.string.event_name_empty))
            return
        }
        val batchName = findViewById<EditText>(R.id.et_batch_name).text.toString().trim()
        // An empty batch name is sent as null rather than as an empty string.
        presenter.saveEvent(eventId, name, date, time, batchName.ifEmpty { null })
    }

    override fun onEventSaved() {
        // The caller learns of a save only through RESULT_OK; leaving with the toolbar arrow
        // finishes without setting it.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        // If onCreate failed before injection, presenter was never set and touching it would
        // throw, so detaching is skipped in that case.
        if (this::presenter.isInitialized) presenter.detachView()
        super.onDestroy()
    }
}
