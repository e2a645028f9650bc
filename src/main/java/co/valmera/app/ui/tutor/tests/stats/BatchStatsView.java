package co.valmera.app.ui.tutor.tests.stats;

import android.app.Activity;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.BaseView;

/**
 * A test's results: a batch's (tutors: a page of students' marks) or one student's (the student's attempts, how the
 * test opens again). Each screen overrides the calls of its own kind; the others do nothing there.
 */
public interface BatchStatsView extends BaseView {
    default void onStatsCleared() {
    }

    default void onStatsRefreshed() {
    }

    default void onStudentsLoaded(BatchStats batchStats, boolean isRefresh) {
    }

    default void showFetchError() {
    }

    default void onTestLinkSelected(TestLinkModel.TestLink testLink, TestBaseModel testModel) {
    }

    default void onStudentStatsLoaded(StudentTestStatsv2 studentTestStatsv2) {
    }

    default void renderStats(StudentTestStatsv2 testStats) {
    }

    default void openTestLink(TestLinkModel.TestLink testLink, TestBaseModel test) {
    }

    /** No result stored for the student. */
    default void onDataEmpty() {
    }

    default void onBatchStatsLoaded(BatchStats batchStats, boolean markAsViewed) {
    }

    default void onLoadingFinished() {
    }

    Activity getActivity();

    default void onBackRequested() {
    }
}
