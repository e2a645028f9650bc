/*
 * Carries one batch code, fixed at construction, from whoever posts it to the screens that read it
 * back.
 */
package co.valmera.app.utils.events;

/** A batch's code changed (the batch was edited): the screens showing that batch use the new code. */
public class BatchCodeEvent {
    private final String batchCode;

    public BatchCodeEvent(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getBatchCode() {
        return batchCode;
    }
}
