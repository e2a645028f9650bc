/*
 * Implementers override only onAction; onComplete defaults to forwarding there, so both names
 * reach one handler.
 */
package co.valmera.app.ui.common.widgets.listeners;

/** A picker part tells its host that something happened (it is ready, or Done was pressed). */
public interface ChildSelectionListener {
    void onAction();

    /** The multi-item picker's name for {@link #onAction()}. */
    default void onComplete() {
        onAction();
    }
}
