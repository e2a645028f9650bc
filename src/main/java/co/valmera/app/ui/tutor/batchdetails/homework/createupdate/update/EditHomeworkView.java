/*
 * Lets the presenter give the homework form its starting data, or null for a new homework.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.createupdate.update;

import co.valmera.app.data.model.homework.AssignmentDetail;
import co.valmera.app.ui.base.BaseView;

public interface EditHomeworkView extends BaseView {
    /** The form's start: the homework edited (null: a new one) and how many students the batch has. */
    void showForm(AssignmentDetail homework, int totalStudents);
}
