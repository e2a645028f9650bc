package co.valmera.app.utils.events;

/** A batch's students or details changed; screens showing it reload. */
public class BatchUpdatedEvent {
    private final boolean updated;

    public BatchUpdatedEvent(boolean updated) {
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }
}
