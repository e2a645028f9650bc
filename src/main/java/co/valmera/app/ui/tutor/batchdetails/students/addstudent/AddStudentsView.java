/*
 * The callback a screen gets once people were added to a batch; AddStudentFromContactsActivity
 * turns it into its result.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.base.BaseView;

/** A screen that adds people to a batch: the students (or faculty members) it added. */
public interface AddStudentsView extends BaseView {
    void onStudentsAdded(ArrayList<StudentBaseModel> students);
}
