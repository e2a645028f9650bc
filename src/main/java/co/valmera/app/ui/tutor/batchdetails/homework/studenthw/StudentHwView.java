/*
 * Callbacks through which StudentHwPresenter hands a loaded submission and a saved review back to
 * the screen, on the ui scheduler.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.studenthw;

import co.valmera.app.data.model.homework.AssignmentStudentDetail;
import co.valmera.app.ui.base.BaseView;

/** The tutor's review of one student's submission. */
public interface StudentHwView extends BaseView {
    void onStudentDetailLoaded(AssignmentStudentDetail studentHw);

    void onHomeworkStatusUpdated();

    void onFinishRequested();
}
