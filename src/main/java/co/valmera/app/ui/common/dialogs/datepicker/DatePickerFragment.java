package co.valmera.app.ui.common.dialogs.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import co.valmera.app.ui.common.widgets.listeners.DateSelectionListener;

/**
 * The platform date picker in a dialog fragment, opened on today (or the date set) and limited to the latest
 * date set; the chosen date goes to the listener.
 */
public class DatePickerFragment extends DialogFragment {
    public static final String TAG = DatePickerFragment.class.getSimpleName();

    private DateSelectionListener listener;
    private final Calendar date = Calendar.getInstance();
    private long maxDate = -1;

    public void setOnDateSetListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    /** The date the picker opens on; month counts from 0. */
    public void setDate(int year, int month, int dayOfMonth) {
        date.set(year, month, dayOfMonth);
    }

    /** The latest date that can be picked (epoch millis). */
    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
            if (listener != null) listener.onDateSelected(year, month, dayOfMonth);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (maxDate != -1) dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }
}
