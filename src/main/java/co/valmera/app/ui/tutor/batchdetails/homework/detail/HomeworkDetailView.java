/*
 * Callbacks from the homework detail presenter to its screen: the homework, pages of submissions,
 * and the results of status changes and deletion.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import co.valmera.app.data.model.homework.AssignmentDetail;
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel;
import co.valmera.app.ui.base.BaseView;

public interface HomeworkDetailView extends BaseView {
    void showAssignmentDetail(AssignmentDetail assignmentDetail);

    /** A page of the submissions; clear: the first, in place of what was shown. */
    void showStudents(boolean clear, AssignmentStudentDetailsModel assignmentStudentDetailsModel);

    void onHomeworkDeleted();

    void onHomeworkSubmissionsUpdated();

    void onStatusUpdated(boolean isSmsCheck);

    void onAssignmentDeleted();

    /**
     * Called after the error has already been reported.
     */
    void onDeleteFailed();
}
