/*
 * Implemented by the screen; the presenter calls it with search results and after a successful
 * link.
 */
package co.valmera.app.ui.parent.linkstudent;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.base.BaseView;

/** A parent looks for a student to link as a child. */
public interface SearchStudentView extends BaseView {
    void showStudents(ArrayList<StudentBaseModel> students);

    void onStudentLinked(StudentBaseModel student);
}
