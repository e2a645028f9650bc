package co.valmera.app.ui.tutor.tests.stats;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.BaseView;

/** A test's results: a batch's (tutors: a page of students' marks) or one student's (the student's attempts, a test link). */
public interface BatchStatsView extends BaseView {
    void onStatsCleared();

    void onStatsRefreshed();

    void onStudentsLoaded(BatchStats batchStats, boolean isRefresh);

    void showFetchError();

    void onTestLinkSelected(TestLinkModel.TestLink testLink, TestBaseModel testModel);

    void onStudentStatsLoaded(StudentTestStatsv2 studentTestStatsv2);
}
