/*
 * Callbacks a presenter uses to feed the homework student picker with paged lists, and to report
 * that a bulk approval has finished.
 */
package co.valmera.app.ui.tutor.batch.homework.selectstudent;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel;
import co.valmera.app.ui.base.BaseView;

public interface StudentSelectionView extends BaseView {
    /** A page of the batch's students; isFresh: the first. */
    void onStudentsLoaded(boolean isFresh, ArrayList<StudentBaseModel> list);

    /** A page of a homework's submissions waiting for approval. */
    void onStudentDetailsLoaded(boolean isFresh, AssignmentStudentDetailsModel model);

    void onBulkApproved();
}
