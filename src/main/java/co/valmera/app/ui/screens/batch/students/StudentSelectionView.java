/*
 * Declares the callback a student-selection screen uses to receive a batch's students once its
 * presenter has loaded them.
 */
package co.valmera.app.ui.screens.batch.students;

import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.base.BaseView;

/** Choosing students of a batch: the batch's students. */
public interface StudentSelectionView extends BaseView {
    void showStudents(StudentListModel.StudentList studentList);
}
