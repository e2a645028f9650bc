/*
 * Edits one class timing of a batch. It reads a Timing and the batch identifiers from the
 * launching Intent, copies the Timing's subject, faculty, start and end time into the presenter,
 * and lets the user change them through SelectActivity pickers and time-picker dialogs. The
 * presenter holds the working state, and the activity only mirrors it into the labels. On Done the
 * inputs are checked and presenter.updateTiming is called; success comes back through
 * onClassUpdated, which returns RESULT_OK and closes the screen.
 */
package co.valmera.app.ui.tutor.createclass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.Toast
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.days.Day
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.components.dialogs.TimePickerFragment
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.DateUtils
import co.valmera.gca.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_update_class.*

class UpdateClassActivity : BaseActivity(), MvpView {

    // Intent extra keys. onCreate requires PARAM_BATCH_CODE, PARAM_TIMING, PARAM_BATCH_ID and
    // PARAM_COURSE_ID; the owner extras fall back to -1 or "". Both pickers share REQ_ADD_ITEM,
    // and the returned "param_add_option_type" tells them apart.
    companion object {
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_BATCH_OWNER_ID = "PARAM_BATCH_OWNER_ID"
        const val PARAM_BATCH_OWNER_UID = "PARAM_BATCH_OWNER_UID"
        const val PARAM_BATCH_OWNER_NAME = "PARAM_BATCH_OWNER_NAME"
        const val PARAM_ADD_SUBJECT_KEY = "PARAM_ADD_SUBJECT_KEY"
        const val PARAM_COURSE_KEY = "PARAM_COURSE_KEY"
        const val PARAM_TIMING = "PARAM_TIMING"
        const val REQ_ADD_ITEM = 1234
    }

    // Set by activityComponent.inject in setupPresenter; reading it earlier throws
    // UninitializedPropertyAccessException.
    @Inject
    lateinit var presenter: UpdateClassPresenter<MvpView>
    // A value of -1 means the extra was not read; onCreate finishes the screen when the batch or
    // course id is -1, so later code sees real ids.
    private var batchId: Int = -1
    private var courseId: Int = -1
    private var batchOwnerUid: Int = -1
    private var batchOwnerName: String = ""
    // Both are assigned only after the extras check passes; an early return also skips
    // setClickListeners, so no listener can read them unset.
    private lateinit var batchCode: String
    private lateinit var timing: Timing
    private var adapter: DaysAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_class)
        setSupportActionBar(toolbar)
        // Injection has to happen before the extras check, because finish() there still leads to
        // onDestroy, which calls presenter.detachView on the lateinit presenter.
        setupPresenter()
        // getIntExtra defaults to -1, so a missing id and an explicit -1 are both rejected.
        if (intent == null || intent.getStringExtra(PARAM_BATCH_CODE) == null
            || intent.getParcelableExtra<Timing>(PARAM_TIMING) == null
            || intent.getIntExtra(PARAM_BATCH_ID, -1) == -1
            || intent.getIntExtra(PARAM_COURSE_ID, -1) == -1
        ) {
            showToast("Error while updating Batch !!")
            finish()
            return
        }
        batchCode = intent.getStringExtra(PARAM_BATCH_CODE)
        batchId = intent.getIntExtra(PARAM_BATCH_ID, -1)
        courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)
        timing = intent.getParcelableExtra(PARAM_TIMING)
        val batchOwnerId = intent.getIntExtra(PARAM_BATCH_OWNER_ID, -1)
        batchOwnerUid = intent.getIntExtra(PARAM_BATCH_OWNER_UID, -1)
        batchOwnerName = intent.getStringExtra(PARAM_BATCH_OWNER_NAME) ?: ""
        // The presenter gets the batch identity before any listener is wired, so every later click
        // and update sees it.
        presenter.batchId = batchId
        presenter.setBatchDetails(batchCode, batchOwnerUid, batchOwnerName)

        setClickListeners()
        populateViews()

    }

    override fun showLoading() {}
    override fun hideLoading() {}

    // The presenter is detached before the framework teardown in super.onDestroy.
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onSessionExpired() {
    }

    // The caller receives only the success code; the Intent carries no data.
    override fun onClassUpdated() {
        Toast.makeText(this, "Class Updated Successfully", Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onUpdateError() {
    }

    // The toolbar up arrow closes without saving; the result stays at the default RESULT_CANCELED.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Subject and faculty picks both arrive here; with null data the option type is null, so
        // neither branch runs.
        if (requestCode == REQ_ADD_ITEM) {
            // The cast is to a nullable type, so a missing extra gives null instead of throwing.
            val addOptionType = (data?.getSerializableExtra("param_add_option_type")) as Analytics.AddOptionType?
            if (Activity.RESULT_OK == resultCode) {
                if (addOptionType == Analytics.AddOptionType.Subject) {
                    // The returned list replaces the presenter's copy, or becomes an empty list if
                    // the extra is absent; the pick becomes the selection and the label switches
                    // to the filled-in color.
                    presenter.subjectList = data?.getParcelableArrayListExtra<NameId>("param_selectable_list") as ArrayList<NameId?>? ?: ArrayList<NameId?>()
                    presenter.selectedSubject = data?.getParcelableExtra("param_selected_item")
                    tv_select_subject.text = presenter.selectedSubject?.name
                    tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))
                } else if (addOptionType == Analytics.AddOptionType.Faculty) {
                    presenter.facultyList = data?.getParcelableArrayListExtra<NameId>("param_selectable_list") as ArrayList<NameId?>? ?: ArrayList<NameId?>()
                    presenter.selectedFaculty = data?.getParcelableExtra("param_selected_item")
                    tv_select_faculty.text = presenter.selectedFaculty?.name
                    tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))
                }
            } else if (Activity.RESULT_CANCELED == resultCode) {
                if (addOptionType == Analytics.AddOptionType.Subject) {
                    presenter.subjectList = data?.getParcelableArrayListExtra<NameId>("param_selectable_list") as ArrayList<NameId?>? ?: ArrayList<NameId?>()
                } else if (addOptionType == Analytics.AddOptionType.Faculty) {
                    presenter.facultyList = data?.getParcelableArrayListExtra<NameId>("param_selectable_list") as ArrayList<NameId?>? ?: ArrayList<NameId?>()
                }
            }
        }

    }

    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    private fun setClickListeners() {
        // The subject picker receives batchId as the option id, the literal "batchId" under
        // PARAM_ADD_SUBJECT_KEY, and the course id.
        ll_select_subject.setOnClickListener {
            val intent=Intent(this, SelectActivity::class.java)
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.subjectList)
            intent.putExtra("param_selected_item", presenter.selectedSubject)
            intent.putExtra("param_add_option_type", Analytics.AddOptionType.Subject)
            intent.putExtra("param_add_option_id", batchId)
            intent.putExtra(PARAM_ADD_SUBJECT_KEY, "batchId")
            intent.putExtra(PARAM_COURSE_KEY, courseId)
            startActivityForResult(intent, REQ_ADD_ITEM)
        }

        // Unlike the subject picker, the faculty picker sends batchCode as the option id and sends
        // no course key.
        ll_select_faculty.setOnClickListener {
            val intent=Intent(this, SelectActivity::class.java)
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.facultyList)
            intent.putExtra("param_selected_item", presenter.selectedFaculty)
            intent.putExtra("param_add_option_type", Analytics.AddOptionType.Faculty)
            intent.putExtra("param_add_option_id", batchCode)
            startActivityForResult(intent, REQ_ADD_ITEM)
        }

        b_done.setOnClickListener {
            onDoneClicked()
        }

        ll_start_date.setOnClickListener {
            showStartTimePicker()
        }

        ll_end_date.setOnClickListener {
            showEndTimePicker()
        }
    }

    // The dialog opens at the presenter's current start time; the chosen hour and minute are
    // padded and stored as "hour:min:00", the form areDaysValid later parses.
    private fun showStartTimePicker() {
        hideKeyboard()
        val fragment = TimePickerFragment()
        fragment.setTime(Day.getHour(presenter.startTime), Day.getMinute(presenter.startTime), false)
        fragment.setTimeSetListener { hourOfDay, minute ->
            val hour = DateUtils.padWithZero(hourOfDay.toString())
            val min = DateUtils.padWithZero(minute.toString())
            val time = "$hour:$min:00"
            presenter.startTime = time
            val formattedTime = DateUtils.formatTime(time)
            tv_start_date.text = formattedTime
        }
        fragment.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    // Mirrors showStartTimePicker for presenter.endTime and tv_end_date.
    private fun showEndTimePicker() {
        hideKeyboard()
        val fragment = TimePickerFragment()

        fragment.setTime(Day.getHour(presenter.endTime), Day.getMinute(presenter.endTime), false)
        fragment.setTimeSetListener { hourOfDay, minute ->
            val hour = DateUtils.padWithZero(hourOfDay.toString())
            val min = DateUtils.padWithZero(minute.toString())
            val time = "$hour:$min:00"
            presenter.endTime = time
            val formattedTime = DateUtils.formatTime(time)
            tv_end_date.text = formattedTime
        }
        fragment.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    // Checks run in order: time range, then subject, then faculty. The first failure shows its
    // toast and returns false, so only one message appears. An id of -1 counts as unselected.
    private fun validateInputs(): Boolean {
        if (!areDaysValid(adapter?.days)) {
            showToast(getString(R.string.batch_time_invalid))
            return false
        } else {
            if (!(presenter.selectedSubject != null && presenter.selectedSubject!!.id > -1)) {
                showToast("Select subject")
                return false
            } else if (!(presenter.selectedFaculty != null && presenter.selectedFaculty!!.id > -1)) {
                showToast("Select faculty")
                return false
            } else {
                return true
            }

        }
    }

    // The update uses the id and batchId of the Timing from the Intent; the edited subject,
    // faculty and times reach it through presenter state.
    fun onDoneClicked() {
        if (validateInputs()) {
            presenter.updateTiming(timing.id, timing.batchId)
        }
    }

    // Fills the presenter from the incoming Timing. A missing subject or faculty name is shown as
    // "TEMP", but its id is still copied, so validation can pass without a new pick.
    private fun populateViews() {
        presenter.selectedSubject = NameId().apply {
            name = timing.subjectName ?: "TEMP"
            id = timing.subjectId
        }
        presenter.selectedFaculty = NameId().apply {
            name = timing.facultyName ?: "TEMP"
            id = timing.facultyId
        }
        presenter.startTime = timing.start
        presenter.endTime = timing.end
        tv_select_subject.text = presenter.selectedSubject?.name
        tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))

        tv_select_faculty.text = presenter.selectedFaculty?.name
        tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))
        // Time labels are filled only for non-empty times; otherwise they keep the layout's text.
        if (!TextUtils.isEmpty(timing.start)) {
            tv_start_date.text = DateUtils.formatTime(presenter.startTime)
        }
        if (!TextUtils.isEmpty(timing.end)) {
            tv_end_date.text = DateUtils.formatTime(presenter.endTime)
        }
    }

    // Only the time range is checked: the end time must come after the start time.
    private fun areDaysValid(days: ArrayList<Day>?): Boolean {
        // Equal times fail, and so does an end before the start. For example, start "14:00:00"
        // with end "13:30:00" parses to an earlier end, so this returns false.
        if (presenter.startTime == presenter.endTime||DateUtils.parseTime(presenter.endTime).before(DateUtils.parseTime(presenter.startTime))) {
            return false
        }

        return true
    }

}
