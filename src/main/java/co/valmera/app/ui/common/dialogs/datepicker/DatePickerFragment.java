package co.valmera.app.ui.common.dialogs.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import co.valmera.app.ui.common.widgets.listeners.DateSelectionListener;

/** The platform date picker in a dialog fragment, opened on today; the chosen date goes to the listener. */
public class DatePickerFragment extends DialogFragment {
    public static final String TAG = DatePickerFragment.class.getSimpleName();

    private DateSelectionListener listener;

    public void setOnDateSetListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
            if (listener != null) listener.onDateSelected(year, month, dayOfMonth);
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
