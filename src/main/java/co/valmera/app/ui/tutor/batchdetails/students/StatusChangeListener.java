/*
 * Keeps the chosen student, and on the positive button asks the fragment's presenter to give the
 * student the opposite status in the fragment's batch. The negative button does nothing.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.utils.Analytics;

/** The make active / inactive confirmation of a student's options: on okay the student's status in the batch flips. */
public class StatusChangeListener implements MessageDialog.ConfirmListener {
    private final StudentsFragment fragment;
    private final StudentBaseModel student;

    public StatusChangeListener(StudentsFragment fragment, StudentBaseModel student) {
        this.fragment = fragment;
        this.student = student;
    }

    @Override
    public void positiveBtnClick(int which) {
        // Only an explicit YES counts as active; a null status counts as inactive, so such a
        // student is made active.
        boolean active = student.getIsStudentActive() != null && student.getIsStudentActive() == Analytics.YesNo.YES.getValue();
        fragment.presenter.setStudentActive(fragment.batchId, student.getStudentId(), !active);
    }

    @Override
    public void negativeBtnClick(int which) {
    }
}
