/*
 * Two result callbacks a presenter calls on the UI: one carries the whole dashboard model, the
 * other the test list for one batch.
 */
package co.valmera.app.ui.student.dashboard;

import java.util.ArrayList;

import co.valmera.app.data.model.student.dashboard.StudentBatchTest;
import co.valmera.app.data.model.student.dashboard.StudentDashboard;
import co.valmera.app.ui.base.BaseView;

/** The student's reports tab: the totals and batches, then the picked batch's tests with the student's results. */
public interface DashboardView extends BaseView {
    void onDashboardLoaded(StudentDashboard dashboardData);

    void onTestsLoaded(ArrayList<StudentBatchTest> tests);
}
