/*
 * A callback for the tapped day of a date strip, given by position.
 */
package co.valmera.app.ui.common.utils.listeners;

/** A day of a date strip was tapped: its position. */
public interface OnDateSelectedListener {
    void onDateSelected(int position);
}
