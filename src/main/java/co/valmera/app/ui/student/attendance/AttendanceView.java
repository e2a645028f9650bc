/*
 * Callbacks the attendance presenter drives. Pages arrive with a flag that says whether to replace
 * the list, and the rated attendance comes back after the update succeeds.
 */
package co.valmera.app.ui.student.attendance;

import co.valmera.app.data.model.attendance.StudentAttendance;
import co.valmera.app.data.model.attendance.StudentAttendanceModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseView;

/** A student's attendance history: a page of the month loaded, feedback on a class submitted. */
public interface AttendanceView extends BaseView {
    BaseActivity getHostActivity();

    void onAttendanceFetched(StudentAttendanceModel.AttendanceData attendances, boolean shouldClear);

    void onFeedbackSubmitted(StudentAttendance attendance);

    void trackActivity();
}
