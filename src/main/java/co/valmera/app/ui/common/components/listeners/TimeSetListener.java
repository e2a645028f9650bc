/*
 * Lets the caller receive the time chosen in the time picker dialog.
 */
package co.valmera.app.ui.common.components.listeners;

/** A time picked in a {@link co.valmera.app.ui.common.components.dialogs.TimePickerFragment}: hour of day (0-23) and minute. */
public interface TimeSetListener {
    void onTimeSet(int hourOfDay, int minute);
}
