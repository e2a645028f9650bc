/*
 * Lets a tutor set up a class for an existing batch by choosing week days, setting start and end
 * times for each day, picking a subject and a faculty, and saving. onCreate needs a batch code,
 * batch id and course id from the intent. It injects the presenter, asks it for batch details and
 * the batch owner, and builds an empty day list. Day taps rebuild the DayAdapter's list, time
 * pickers edit timing strings in place, and SelectActivity results update the presenter's subject
 * and faculty lists and selections. Done checks days, timings and both selections before passing
 * the days to presenter.saveBatchTimings, and onClassCreated returns the days to the caller and
 * closes the screen.
 */
package co.valmera.app.ui.tutor.createclass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.days.DayV2
import app.analytics.EventTracker
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.components.listeners.TimeSetListener
import co.valmera.app.ui.common.components.dialogs.TimePickerFragment
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.tutor.classes.DayAdapter
import co.valmera.app.ui.tutor.classes.MvpView
import co.valmera.app.ui.tutor.classes.Presenter
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.gca.R
import java.util.Calendar
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_create_class.*

class CreateClassActivity : BaseActivity(), MvpView, DayAdapter.Listener {

    // Holds the subject and faculty lists and selections that this screen and the SelectActivity
    // results share; it is injected in setupPresenter, which has to run before any presenter call.
    @Inject
    lateinit var presenter: Presenter<MvpView>

    // Stays null until setupDaysList runs; its days list is the only record of which days are
    // chosen and what their timings are.
    var dayAdapter : DayAdapter? = null
    // Assigned only when the required extras are present; otherwise the activity finishes before
    // any code reads it.
    lateinit var batchCode : String
    // -1 means not set; onCreate does not go on if the intent would leave courseId or batchId at
    // -1.
    var courseId = -1
    var batchId = -1
    // The owner uid and name come from optional extras and are handed to presenter.setBatchOwner
    // together with batchCode.
    var batchOwnerUid = -1
    var batchOwnerName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_class)
        setSupportActionBar(toolbar)
        setupPresenter()
        // All three extras are required: a missing code, or a batch or course id of -1, shows an
        // error toast and closes the screen. The owner extras are optional and fall back to -1 or
        // an empty string.
        if(intent != null
            && intent.getStringExtra("PARAM_BATCH_CODE") != null
            && intent.getIntExtra("PARAM_BATCH_ID", -1) != -1
            && intent.getIntExtra("PARAM_COURSE_ID", -1) != -1){
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
            batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            val batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
            batchOwnerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME") ?: ""
            batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)

            // The presenter is already attached by setupPresenter, so its callbacks can reach this
            // view.
            presenter.fetchBatchDetails(batchId)
            presenter.setBatchOwner(batchCode, batchOwnerUid, batchOwnerName)

            // Runs after the fields are set because setDayClickListeners may preselect a day from
            // the intent, and its select listeners read batchId, courseId and batchCode when
            // tapped.
            setupDaysList()
        } else{
            showToast("Error in displaying Batch !!")
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1234 is the request code used when opening SelectActivity for a subject or faculty
        if(requestCode == 1234){
            // Both pickers are opened with request code 1234, so the returned option type is what
            // tells which list the result belongs to.
            val addOptionType = data?.getSerializableExtra("param_add_option_type") as Analytics.AddOptionType
            if(resultCode == Activity.RESULT_OK) {
                when(addOptionType) {
                    Analytics.AddOptionType.Subject -> {
                        // The returned list replaces the presenter's list, falling back to an
                        // empty list when the extra is absent, and the returned item becomes the
                        // selection.
                        val subjectList = data.getParcelableArrayListExtra<NameId>("param_selectable_list") ?: ArrayList()
                        presenter.subjects = subjectList
                        presenter.selectedSubject = data.getParcelableExtra("param_selected_item")
                        tv_select_subject.text = presenter.selectedSubject?.name
                        // The label switches to the darker text colour once a chosen name is shown
                        // in it.
                        tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))

                    }
                    Analytics.AddOptionType.Faculty -> {
                        val facultyList = data.getParcelableArrayListExtra<NameId>("param_selectable_list") ?: ArrayList()
                        presenter.faculties = facultyList
                        presenter.selectedFaculty = data.getParcelableExtra("param_selected_item")
                        tv_select_faculty.text = presenter.selectedFaculty?.name
                        tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))

                    }
                    else -> {}
                }
            } else if(resultCode == Activity.RESULT_CANCELED){
                when(addOptionType) {
                    Analytics.AddOptionType.Subject -> {
                        val subjectList = data.getParcelableArrayListExtra<NameId>("param_selectable_list") ?: ArrayList()
                        presenter.subjects = subjectList
                    }
                    Analytics.AddOptionType.Faculty -> {
                        val facultyList = data.getParcelableArrayListExtra<NameId>("param_selectable_list") ?: ArrayList()
                        presenter.faculties = facultyList
                    }
                    else -> {}
                }
            }
        }
    }

    // Detaching before super.onDestroy stops the presenter from calling back into a destroyed
    // view.
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun onDataLoaded() {

    }

    override fun onDataError() {

    }

    // Opens a picker preset to the current start or end time of one timing entry. The chosen time
    // is padded and written as HH:mm:00 straight into the DayV2 object; for example, hour 9 and
    // minute 5 become "09:05:00". The adapter then redraws that row at dayPosition.
    override fun showTimePicker(day: DayV2, timingIndex: Int, dayPosition: Int, isStartTime : Boolean) {
        val dayTiming = day.timingList[timingIndex]
        val timeStr = if(isStartTime) dayTiming.dayStartTime else dayTiming.dayEndTime
        val timePicker = TimePickerFragment()
        timePicker.setTime(Day.getHour(timeStr), Day.getMinute(timeStr), false)
        timePicker.setTimeSetListener(object : TimeSetListener{
            override fun onTimeSet(hour: Int, minute: Int) {
                val newTime = DateUtils.padWithZero(hour.toString()) + ":" + DateUtils.padWithZero(minute.toString()) + ":00"
                if(isStartTime){
                    day.timingList[timingIndex].dayStartTime = newTime
                } else{
                    day.timingList[timingIndex].dayEndTime = newTime
                }
                dayAdapter?.updateTiming(day, dayPosition)
            }
        })
        timePicker.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    // The label is changed only when a subject is selected, so without a selection the text and
    // colour stay as they are.
    override fun showSelectedSubject() {
        if(presenter.selectedSubject != null) {
            tv_select_subject.text = presenter.selectedSubject?.name
            tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    override fun showSelectedFaculty() {
        if(presenter.selectedFaculty != null) {
            tv_select_faculty.text = presenter.selectedFaculty?.name
            tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    // Any analytics exception is logged and swallowed, so tracking cannot block returning the
    // result.
    override fun onClassCreated() {
        try {
            val eventMap = HashMap<String, Any>()
            eventMap["ACTION"] = "Batch timing saved"
            eventMap["batchId"] = batchId
            eventMap["batchCode"] = batchCode
            EventTracker.track(eventMap, this)
        } catch (ex: Exception){
            ErrorLogger.logError(ex)
        }
        Toast.makeText(this, "Class Created Successfully", Toast.LENGTH_SHORT).show()
        val newIntent = Intent()
        // The caller receives the adapter's days list under PARAM_DAYS together with RESULT_OK.
        newIntent.putExtra("PARAM_DAYS", dayAdapter?.days)
        setResult(Activity.RESULT_OK, newIntent)
        finish()
    }

    // Adapter callback; a null label is ignored, and any other value toggles the day just as a tap
    // on its circle does.
    override fun onDaySelected(day: Int, dayStr: String?) {
        if(dayStr != null) {
            toggleDay(day, dayStr)
        }
    }

    // The list starts empty, and days appear in it only through toggleDay.
    private fun setupDaysList() {
        val dayList = ArrayList<DayV2>()
        dayAdapter = DayAdapter(dayList, this)
        rv_days.adapter = dayAdapter
        setDayClickListeners()
    }

    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    // Day numbers are the Calendar constants minus one, so Sunday is 0 and Saturday is 6;
    // toggleDay maps these numbers back to the same TextViews.
    private fun setDayClickListeners(){
        sunText.setOnClickListener(View.OnClickListener { toggleDay(Calendar.SUNDAY - 1, AppConstants.DAY_TEXT.SUNDAY.dayString) })
        monText.setOnClickListener(View.OnClickListener { toggleDay(Calendar.MONDAY - 1, AppConstants.DAY_TEXT.MONDAY.dayString) })
        tueText.setOnClickListener(View.OnClickListener { toggleDay(Calendar.TUESDAY - 1, AppConstants.DAY_TEXT.TUESDAY.dayString) })
        wedText.setOnClickListener(View.OnClickListener { toggleDay(Calendar.WEDNESDAY - 1, AppConstants.DAY_TEXT.WEDNESDAY.dayString) })
        thusText.setOnClickListener(View.OnClickListener { toggleDay(Calendar.THURSDAY - 1, AppConstants.DAY_TEXT.THURSDAY.dayString) })
        friText.setOnClickListener(View.OnClickListener { toggleDay(Calendar.FRIDAY - 1 , AppConstants.DAY_TEXT.FRIDAY.dayString) })
        satText.setOnClickListener(View.OnClickListener { toggleDay(Calendar.SATURDAY - 1, AppConstants.DAY_TEXT.SATURDAY.dayString) })

        // The subject picker gets the batch id, a key naming that id, and the course id, while the
        // faculty picker below gets the batch code as its id.
        ll_select_subject.setOnClickListener {
            val intent = Intent(this@CreateClassActivity, SelectActivity::class.java)
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.subjects)
            intent.putExtra("param_selected_item", presenter.selectedSubject)
            intent.putExtra("param_add_option_type", Analytics.AddOptionType.Subject)
            intent.putExtra("param_add_option_id", batchId)
            intent.putExtra("PARAM_ADD_SUBJECT_KEY", "batchId")
            intent.putExtra("PARAM_COURSE_KEY", courseId)
            startActivityForResult(intent, 1234)
        }

        ll_select_faculty.setOnClickListener{
            val intent = Intent(this@CreateClassActivity, SelectActivity::class.java)
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.faculties)
            intent.putExtra("param_selected_item", presenter.selectedFaculty)
            intent.putExtra("param_add_option_type", Analytics.AddOptionType.Faculty)
            intent.putExtra("param_add_option_id", batchCode)
            startActivityForResult(intent, 1234)
        }

        b_done.setOnClickListener{
            onDoneClicked()
        }

        // A day passed in by the caller is preselected once, and only when both extras exist, the
        // number is not -1 and the label is not empty.
        if(intent.hasExtra("PARAM_DAY_SELECTED") && intent.hasExtra("PARAM_DAY_SELECTED_STR")){
            val selectedDay = intent.getIntExtra("PARAM_DAY_SELECTED", -1)
            var selectedDayStr = intent.getStringExtra("PARAM_DAY_SELECTED_STR")
            if (selectedDayStr == null) selectedDayStr = ""
            if(selectedDay != -1 && !TextUtils.isEmpty(selectedDayStr)) {
                    toggleDay(selectedDay, selectedDayStr)
            }
        }
    }

    // Saving is left to the presenter, which reports success through onClassCreated.
    fun onDoneClicked() {
        if(validateSelection()){
            val selectedDays = dayAdapter?.days
            if(selectedDays != null) {
                presenter.saveBatchTimings(selectedDays, batchId)
            }
        }
    }

    // Toggles one day by rebuilding the list. Existing days are keyed by dayNumber, and the tapped
    // day is either removed or added as a new selected DayV2 while its circle is restyled. The
    // map's values then replace the adapter's list, in the map's iteration order. Days already
    // chosen keep their DayV2 objects, so their timings survive the toggle. Example: with Monday
    // (1) and Wednesday (3) chosen, tapping Monday leaves only Wednesday. A number outside 0 to 6
    // finds no TextView, and the list is set back unchanged.
    private fun toggleDay(day : Int, dayStr : String) {
        val selectedDays = dayAdapter?.days ?: ArrayList()
        val daysMap = HashMap<Int, DayV2>()
        var textView: TextView? = null
        when(day){
            Calendar.SUNDAY - 1 -> textView = sunText
            Calendar.MONDAY - 1 -> textView = monText
            Calendar.TUESDAY - 1 -> textView = tueText
            Calendar.WEDNESDAY - 1 -> textView = wedText
            Calendar.THURSDAY - 1 -> textView = thusText
            Calendar.FRIDAY - 1 -> textView = friText
            Calendar.SATURDAY - 1 -> textView = satText
        }
        for(day in selectedDays) daysMap[day.dayNumber] = day

        if(textView != null) {
            val transparentDrawable = ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white, this@CreateClassActivity)
            if(daysMap.containsKey(day)) {
                daysMap.remove(day)
                textView.setTextColor(ContextCompat.getColor(this@CreateClassActivity, R.color.color_DE000000))
                textView.setBackgroundDrawable(ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white, this@CreateClassActivity))
            } else{
                daysMap[day] = DayV2(dayStr, day, true)
                textView.setTextColor(ContextCompat.getColor(this@CreateClassActivity, R.color.white))
                textView.setBackgroundDrawable(ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white_blue, this@CreateClassActivity))
            }
        }
        dayAdapter?.setDays(daysMap.values)
    }

    // Checks run in order: at least one day, then valid timings, then subject and faculty, and the
    // first failure shows a toast and returns false. An id of -1 or lower counts as no selection,
    // and when both selections are missing a single toast names both.
    private fun validateSelection() : Boolean{
        val daysList = dayAdapter?.days ?: ArrayList()

        if(daysList.size < 1){
            showToast("Select at least one day for Class")
            return false
        }
        if(!validateTimings(daysList)){
            showToast(getString(R.string.batch_time_invalid))
            return false
        }
        if(presenter.selectedSubject == null || presenter.selectedSubject!!.id <= -1) {
            if(presenter.selectedFaculty == null || presenter.selectedFaculty!!.id <= -1) {
                showToast("Please select subject and faculty")
            } else{
                showToast("Select subject")
            }
            return false
        } else if(presenter.selectedFaculty == null || presenter.selectedFaculty!!.id <= -1) {
            showToast("Select faculty")
            return false
        }

        return true
    }

    // A timing fails when its day is selected and its end equals or comes before its start; for
    // example, start 10:00:00 with end 09:30:00 fails. Timings of unselected days are not checked,
    // and an empty list fails.
    private fun validateTimings(dayArray : ArrayList<DayV2>) : Boolean{
        if(dayArray.size > 0) {
            for (day in dayArray) {
                for (timing in day.timingList) {
                    if (day.isSelected && (timing.dayStartTime == timing.dayEndTime
                                    || DateUtils.parseTime(timing.dayEndTime).before(DateUtils.parseTime(timing.dayStartTime)))) {
                        return false
                    }
                }
            }
        } else{
            return false
        }
        return true
    }

    // The toolbar's up arrow closes the screen without setting a result.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    companion object

}
