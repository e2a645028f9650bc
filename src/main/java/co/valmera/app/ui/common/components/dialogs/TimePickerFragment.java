/*
 * Wraps the platform TimePickerDialog in a DialogFragment: the caller sets the start time and a
 * listener, and the dialog passes the chosen hour and minute back through it.
 */
package co.valmera.app.ui.common.components.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import co.valmera.app.ui.common.components.listeners.TimeSetListener;

/** The platform time picker in a dialog fragment, opened on the time set (now by default); the picked time goes to the listener. */
public class TimePickerFragment extends DialogFragment {
    public static final String TAG = TimePickerFragment.class.getSimpleName();

    /**
     * These default to the current hour and minute when the fragment is created; setTime overrides
     * them.
     */
    private int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    private int minute = Calendar.getInstance().get(Calendar.MINUTE);
    /**
     * False by default, so the picker shows AM/PM unless setTime asks for 24 hours.
     */
    private boolean is24HourView;
    private TimeSetListener listener;

    /** The time the picker opens on, and whether it shows 24 hours (else AM/PM). */
    public void setTime(int hourOfDay, int minute, boolean is24HourView) {
        // These values are read only when onCreateDialog builds the dialog, so call this before
        // the fragment is shown.
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.is24HourView = is24HourView;
    }

    public void setTimeSetListener(TimeSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(requireContext(), (view, hour, min) -> {
            // With no listener set, the picked time is dropped.
            if (listener != null) listener.onTimeSet(hour, min);
        }, hourOfDay, minute, is24HourView);
    }
}
