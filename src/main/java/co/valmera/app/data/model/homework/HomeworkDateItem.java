/*
 * Holds one row of a homework list, either a homework or a month header made by header(). Both
 * kinds carry a date in submissionDate, which getSortByDateLong hands back for ordering and
 * grouping, so headers and homeworks sort on the same value. setStatus is the only method that
 * changes a row, and it writes the shown status and its colour together.
 */
package co.valmera.app.data.model.homework;

/**
 * One row of a batch's homework list: a homework ("homeworks" record), or a month's header (onlyHeader) before the
 * homeworks due in that month. status is what the row shows (a tutor: the submissions, a student: their own
 * submission's status, in statusColor).
 */
public class HomeworkDateItem {
    private int id;
    private String topic;
    private String tutorName;
    private long submissionDate;
    private boolean onlyHeader;
    private String status;
    private String statusColor;

    /** A month's header row: the month of the date. */
    public static HomeworkDateItem header(long date) {
        // A header gets only the flag and the date, so its id stays 0 and its topic, tutorName and
        // status stay null; code reading a row should check isOnlyHeader before using those.
        HomeworkDateItem header = new HomeworkDateItem();
        header.onlyHeader = true;
        header.submissionDate = date;
        return header;
    }

    public int getId() {
        return id;
    }

    public String getTopic() {
        return topic;
    }

    public String getTutorName() {
        return tutorName;
    }

    public long getSubmissionDate() {
        return submissionDate;
    }

    /** The date the list is ordered and grouped by: the deadline. */
    public long getSortByDateLong() {
        return submissionDate;
    }

    public boolean isOnlyHeader() {
        return onlyHeader;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public void setStatus(String status, String statusColor) {
        this.status = status;
        this.statusColor = statusColor;
    }
}
