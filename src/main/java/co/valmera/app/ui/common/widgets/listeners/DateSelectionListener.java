/*
 * Receives a picked date as three ints; add 1 to month for display.
 */
package co.valmera.app.ui.common.widgets.listeners;

/** A date picked in a DatePickerFragment; month counts from 0 (January) as in Calendar. */
public interface DateSelectionListener {
    void onDateSelected(int year, int month, int dayOfMonth);
}
