/*
 * Implemented by whoever shows the dialog, to act on the user's choice.
 */
package co.valmera.app.ui.common.widgets.listeners;

/** The two answers of a ConfirmDialog. */
public interface ConfirmDialogListener {
    void onConfirm();

    void onCancel();
}
