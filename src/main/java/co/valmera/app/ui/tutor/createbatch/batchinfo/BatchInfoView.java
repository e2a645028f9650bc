/*
 * What the batch form shows for its presenter: the pickers, progress, resets and the state of the
 * batch code check.
 */
package co.valmera.app.ui.tutor.createbatch.batchinfo;

import co.valmera.app.ui.base.BaseView;

/** The batch form: course and subject pickers open once their lists arrive; the code check's state. */
public interface BatchInfoView extends BaseView {
    void openSubjectSelection();

    void openCourseSelection();

    void hideProgress();

    void showProgress();

    void resetSelections();

    void resetCategory();

    /** The code is being checked; the cross marks it taken (or not allowed). */
    void setBatchCodeStatus(boolean isChecking, boolean isShowCross);
}
