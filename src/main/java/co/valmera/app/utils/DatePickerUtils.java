/*
 * A Java twin of DatePickerUtil's picker builder: the same bounds, opening month and selection.
 * Callers reach it through the static Companion field, as
 * DatePickerUtils.Companion.buildDatePicker.
 */
package co.valmera.app.utils;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

/** Material date pickers the screens open. */
public final class DatePickerUtils {
    public static final Companion Companion = new Companion();

    private DatePickerUtils() {
    }

    public static final class Companion {
        /**
         * The private constructor keeps the static field the only instance.
         */
        private Companion() {
        }

        /** A day from start to end (epoch millis), opening on the selection. */
        public MaterialDatePicker<Long> buildDatePicker(long start, long end, long selection) {
            CalendarConstraints constraints = new CalendarConstraints.Builder().setStart(start).setEnd(end).setOpenAt(selection).build();
            return MaterialDatePicker.Builder.datePicker().setSelection(selection).setCalendarConstraints(constraints).build();
        }
    }
}
