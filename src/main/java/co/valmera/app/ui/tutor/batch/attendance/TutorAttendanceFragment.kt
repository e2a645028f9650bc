/*
 * Shows the batch's timetable one day at a time. The timings are fetched once, lazily, when the
 * tab is first selected, and then kept in memory. showClasses redraws the date and the matching
 * class rows from the shared Calendar and that list; it runs after setUp, after the fetch and
 * after each arrow. The batch itself always comes from the hosting activity through
 * AttendanceListener.
 */
package co.valmera.app.ui.tutor.batch.attendance

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.tutor.attendance.AttendanceActivity
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.DateUtils2
import co.valmera.gca.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

/**
 * The batch screen's attendance tab: a date (today first, a day back or on with the arrows) and the batch's classes
 * on that weekday; a class, or "without a class", opens its attendance sheet (AttendanceActivity).
 */
class TutorAttendanceFragment : BaseFragment() {

    /** The batch screen: the batch whose classes are listed. */
    interface AttendanceListener {
        val batch: BatchList?
    }

    /**
     * Read from the arguments in setUp, or replaced by setCoownerSettings. It is passed on to each
     * attendance sheet that is opened.
     */
    private var coownerSettings: BatchCoownerSettings? = null
    private val date: Calendar = Calendar.getInstance()
    private var timings: ArrayList<Timing>? = null
    /**
     * Non-null from the start of the request until an error. After a successful load setSelected
     * never fetches again, while an error clears it and allows a retry.
     */
    private var loading: Disposable? = null
    /**
     * Cleared in onDestroyView, which makes later showClasses calls do nothing.
     */
    private var root: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tutor_attendance, container, false)

    override fun setUp(view: View) {
        root = view
        coownerSettings = arguments?.getParcelable("param_coowner_settings")
        view.findViewById<View>(R.id.date_left_arrow).setOnClickListener { moveDate(-1) }
        view.findViewById<View>(R.id.date_right_arrow).setOnClickListener { moveDate(1) }
        view.findViewById<View>(R.id.tv_no_class).setOnClickListener { openAttendance(null) }
        showClasses()
    }

    fun setCoownerSettings(settings: BatchCoownerSettings) {
        coownerSettings = settings
        // Also written into the arguments, so a recreated fragment reads the new settings. Without
        // an arguments bundle, only the field changes.
        arguments?.putParcelable("param_coowner_settings", settings)
    }

    /** The tab's classes are loaded the first time it is shown. */
    fun setSelected(selected: Boolean) {
        if (selected && timings == null && loading == null) loadTimings()
    }

    private fun loadTimings() {
        // If the host is not an AttendanceListener or has no batch yet, loading stays null, so the
        // next selection tries again.
        val batch = (activity as? AttendanceListener)?.batch ?: return
        val dataManager = baseActivity.dataManager
        loading = dataManager.getBatchTimings(dataManager.accessToken, batch.batchId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                timings = it.data
                showClasses()
            }, { loading = null; onError(getString(R.string.api_default_error)) })
    }

    private fun moveDate(days: Int) {
        // Calendar.add carries across months and years: from 1 March, one day back lands on the
        // last day of February.
        date.add(Calendar.DAY_OF_MONTH, days)
        showClasses()
    }

    private fun showClasses() {
        val view = root ?: return
        view.findViewById<TextView>(R.id.tv_date).text = DateUtils2.formatDate(date.time, "EEE, dd MMM yyyy")
        val list = view.findViewById<LinearLayout>(R.id.ll_classes)
        list.removeAllViews()
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so this gives 0 for Sunday up to 6
        // for Saturday. A Wednesday (4) lists the timings whose day is 3.
        val weekDay = date.get(Calendar.DAY_OF_WEEK) - 1
        // Until the timings have loaded, only the date is shown and no class is listed.
        timings?.filter { it.day == weekDay }?.forEach { timing ->
            val row = layoutInflater.inflate(R.layout.item_attendance_class, list, false) as TextView
            // A missing subject name leaves the row starting with a space before the times.
            row.text = "${timing.subjectName ?: ""} ${DateUtils.formatTime(timing.start)} - ${DateUtils.formatTime(timing.end)}"
            row.setOnClickListener { openAttendance(timing) }
            list.addView(row)
        }
    }

    private fun openAttendance(timing: Timing?) {
        val batch = (activity as? AttendanceListener)?.batch ?: return
        val intent = Intent(activity, AttendanceActivity::class.java)
            .putExtra("param_batch_details", batch)
            .putExtra("param_coowner_settings", coownerSettings)
            .putExtra("PARAM_DATE", DateUtils2.formatDate(date.time, getString(R.string.date_format)))
        // Exactly one of the two extras is set: the no-class flag or the chosen timing.
        if (timing == null) intent.putExtra("PARAM_NO_EVENT_ATTENDANCE", true) else intent.putExtra("PARAM_EVENT", timing)
        startActivity(intent)
    }

    override fun onDestroyView() {
        // Disposing keeps a pending fetch from redrawing a destroyed view.
        loading?.dispose()
        loading = null
        root = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "TutorAttendanceFragment"

        @JvmStatic
        fun newInstance(coownerSettings: BatchCoownerSettings): TutorAttendanceFragment =
            TutorAttendanceFragment().apply { arguments = Bundle().apply { putParcelable("param_coowner_settings", coownerSettings) } }
    }
}
