/*
 * Wraps the platform date dialog in a fragment whose settings must be given before it is shown,
 * because onCreateDialog reads the title, opening date and bounds once while building the dialog.
 * Months are zero-based throughout, as Calendar and DatePickerDialog use them, both in setDate and
 * in what the listener receives.
 */
package co.valmera.app.ui.common.dialogs.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import co.valmera.app.ui.common.widgets.listeners.DateSelectionListener;

/** The platform date picker in a dialog fragment, opened on today (or the date set); the chosen date goes to the listener. */
public class DatePickerFragment extends DialogFragment {
    public static final String TAG = DatePickerFragment.class.getSimpleName();

    private DateSelectionListener listener;

    @javax.inject.Inject
    public DatePickerFragment() {
    }

    public void setOnDateSetListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = date != null ? date : Calendar.getInstance();
        // The listener is read at the moment of choice, so it may be set after the dialog is
        // built; without one, the choice is dropped.
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
            if (listener != null) listener.onDateSelected(year, month, dayOfMonth);
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        if (title != null) dialog.setTitle(title);
        if (minDate >= 0) dialog.getDatePicker().setMinDate(minDate);
        if (maxDate >= 0) dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }

    // The forms' settings (enquiries): a title, the date it opens on and the earliest and latest day.
    private String title;
    private Calendar date;
    /**
     * -1 marks a bound as unset; any value from 0 up is applied as epoch milliseconds, the form
     * DatePicker takes.
     */
    private long minDate = -1, maxDate = -1;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(int year, int month, int dayOfMonth) {
        // Starts from the current instant, so the time of day stays that of the call; only the
        // date is replaced.
        date = Calendar.getInstance();
        date.set(year, month, dayOfMonth);
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    /** {@link #setOnDateSetListener(DateSelectionListener)} under the forms' name. */
    public void setListener(DateSelectionListener listener) {
        setOnDateSetListener(listener);
    }
}
