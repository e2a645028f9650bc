/*
 * Builds a single-day Material date picker whose calendar is bounded by start and end and that
 * opens on, and preselects, the given day.
 */
package co.valmera.app.utils

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker

/** Material date pickers as the app opens them. */
class DatePickerUtil {
    companion object {
        /** A day picker limited to [start, end] (epoch millis), opened on [selection]. */
        fun createDatePicker(start: Long, end: Long, selection: Long): MaterialDatePicker<Long> =
            MaterialDatePicker.Builder.datePicker()
                .setCalendarConstraints(CalendarConstraints.Builder().setStart(start).setEnd(end).setOpenAt(selection).build())
                .setSelection(selection)
                .build()
    }
}
