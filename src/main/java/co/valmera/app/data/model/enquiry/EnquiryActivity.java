/*
 * A follow-up activity as read from the server. Its id and status are read-only, while its type
 * and due time have setters so callers can change them.
 */
package co.valmera.app.data.model.enquiry;

/**
 * A follow-up activity of an enquiry: its type (call, demo, counselling), when it is due ("endTime",
 * in the server's format) and its status ("created", "done" or "missed").
 */
public class EnquiryActivity {
    private int id;
    private String type;
    /**
     * Kept as text in the server's date format. Nothing here parses or checks it.
     */
    private String endTime;
    private String status;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }
}
