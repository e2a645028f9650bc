/*
 * A submission list row built on StudentBaseModel that converts its raw fields for display. The
 * answer list becomes a count, and the status goes through AssignmentStudentDetail's helpers.
 */
package co.valmera.app.data.model.homework;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;

/** One student's submission of a homework as a list row ("homework_submissions" record: its id, the student's name). */
public class AssignmentStudentInfoModel extends StudentBaseModel {
    private int homeworkId;
    private ArrayList<Attachment> answers;
    /**
     * An int flag, so a missing value parses as 0.
     */
    private int late;
    private String status;

    public int getHomeworkId() {
        return homeworkId;
    }

    /** How many answers the student sent. */
    public int getAttachments() {
        // Despite its name, it returns a count: null answers give 0, and three files give 3.
        return answers == null ? 0 : answers.size();
    }

    public int getLate() {
        return late;
    }

    /** The status as shown ("Submitted"). */
    public String getStatus() {
        return AssignmentStudentDetail.statusValueOf(status);
    }

    /**
     * Shares statusColorOf with the detail view, so a row and its detail use the same colour for a
     * status.
     */
    public String getStatusColor() {
        return AssignmentStudentDetail.statusColorOf(status);
    }
}
