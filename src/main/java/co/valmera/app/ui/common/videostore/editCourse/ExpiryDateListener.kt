/*
 * Writes the picked year, month and day into the given calendar, then shows the activity's
 * calendar time in the expiry-date label using the course-edit date format.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.widget.TextView
import co.valmera.gca.R
import java.util.Calendar
import co.valmera.app.ui.common.widgets.listeners.DateSelectionListener
import co.valmera.app.utils.DateUtils2

class ExpiryDateListener(private val calendar: Calendar, private val activity: EditCourseActivity) : DateSelectionListener {

    /**
     * month is zero-based, as Calendar.MONTH expects, so January arrives as 0.
     */
    override fun onDateSelected(year: Int, month: Int, day: Int) {
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        activity.findViewById<TextView>(R.id.tv_date_expiry)
                .text = DateUtils2.formatDate(activity.calendar?.getTime(), activity.resources.getString(R.string.date_format_course_edit))
    }
}
