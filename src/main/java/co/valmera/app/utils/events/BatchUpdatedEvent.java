/*
 * Carries one boolean flag that is set once and never changes.
 */
package co.valmera.app.utils.events;

/** A batch's students or details changed; screens showing it reload. */
public class BatchUpdatedEvent {
    /**
     * Final, so no subscriber can change the value that another subscriber reads.
     */
    private final boolean updated;

    public BatchUpdatedEvent(boolean updated) {
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }

    /**
     * The batch students tab's reading of the flag (A06): the students list that changed was the active one, so the
     * inactive one reloads (and the other way round: students added, accepted or made active reload the active one).
     */
    public boolean isInactive() {
        return updated;
    }
}
