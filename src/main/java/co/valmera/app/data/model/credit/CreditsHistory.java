/*
 * A read-only coin history entry with three getters and no other behaviour.
 */
package co.valmera.app.data.model.credit;

/** One entry of a user's coin history: coins credited (positive) or debited (negative), for what, and when. */
public class CreditsHistory {
    private int amount;
    private String action;
    /**
     * A long holding the entry's time as a number; this class fixes no unit for it.
     */
    private long createdAt;

    public int getAmount() {
        return amount;
    }

    public String getAction() {
        return action;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
