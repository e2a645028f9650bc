package co.valmera.app.ui.tutor.tests.stats;

import android.app.Activity;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.BaseView;

/** A test's stats screen: a student's result, how the test opens again, and the batch's stats. */
public interface BatchStatsView extends BaseView {
    void renderStats(StudentTestStatsv2 testStats);

    void openTestLink(TestLinkModel.TestLink testLink, TestBaseModel test);

    /** No result stored for the student. */
    void onDataEmpty();

    void onBatchStatsLoaded(BatchStats batchStats, boolean markAsViewed);

    void onLoadingFinished();

    Activity getActivity();

    void onBackRequested();
}
