/*
 * Holds one integer state code, fixed at construction; nothing here checks that it is one of the
 * listed codes.
 */
package co.valmera.app.utils.events;

/** The tutor home's state on the primary bus: 1 paused or destroyed, 2 stopped, 3 resumed, 5 a tab other than home selected. */
public class LifecycleEvent {
    private final int state;

    public LifecycleEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
