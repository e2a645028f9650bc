/*
 * Holds the fragment, its options dialog and the chosen student until the user answers. Yes reads
 * the fragment's presenter and batchId at that moment, asks it to take the student out of that
 * batch, then closes the options dialog. No leaves the options open.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.app.Dialog;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;

/** The remove confirmation of a student's options: on yes the student leaves the batch and the options close. */
public class RemoveStudentListener implements MessageDialog.ConfirmListener {
    private final StudentsFragment fragment;
    private final Dialog optionsDialog;
    private final StudentBaseModel student;

    public RemoveStudentListener(StudentsFragment fragment, Dialog optionsDialog, StudentBaseModel student) {
        this.fragment = fragment;
        this.optionsDialog = optionsDialog;
        this.student = student;
    }

    @Override
    public void positiveBtnClick(int which) {
        fragment.presenter.removeStudent(fragment.batchId, student.getStudentId());
        optionsDialog.dismiss();
    }

    @Override
    public void negativeBtnClick(int which) {
    }
}
