/*
 * Callbacks for the homework screen: the submission to show, the outcome of a save, and a reset
 * when a save fails.
 */
package co.valmera.app.ui.student.batch.homework;

import co.valmera.app.data.model.homework.AssignmentStudentDetail;
import co.valmera.app.ui.base.BaseView;

/** The student's (or parent's) homework screen. */
public interface HomeworkDetailView extends BaseView {
    void bindHomeworkDetail(AssignmentStudentDetail homework);

    void showSubmissionResult(boolean isResubmit);

    void resetSubmitState();
}
