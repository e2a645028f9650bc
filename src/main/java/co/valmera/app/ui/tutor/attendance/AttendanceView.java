/*
 * Callbacks MvpPresenter makes to the attendance screen; after marking, it switches the screen to
 * update mode, and after an update, it asks the screen to reload through loadAttendance.
 */
package co.valmera.app.ui.tutor.attendance;

import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.ui.base.BaseView;

/** Marking a class's attendance: the sheet loaded (or none), marked, updated, its topic saved. */
public interface AttendanceView extends BaseView {
    void loadAttendance();

    void onAttendanceLoaded(AttendanceItemModel attendanceItemModel);

    void onNoAttendanceData();

    void onAttendanceMarked(boolean sendSms);

    void switchToUpdateMode();

    void onAttendanceUpdated(boolean sendSms);

    void onTopicUpdated();

    void showCurrentTopic();

    void logTopicMarked();
}
