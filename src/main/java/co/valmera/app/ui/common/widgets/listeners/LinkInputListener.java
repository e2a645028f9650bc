/*
 * Cancel receives the text untrimmed; LinkInputDialog trims it before submit.
 */
package co.valmera.app.ui.common.widgets.listeners;

/** The buttons of a one-line input dialog, with the text as it stands. */
public interface LinkInputListener {
    void onCancel(String link);

    void onSubmit(String link);
}
