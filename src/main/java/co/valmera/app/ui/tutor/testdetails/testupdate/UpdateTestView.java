package co.valmera.app.ui.tutor.testdetails.testupdate;

import co.valmera.app.ui.base.BaseView;

/** Editing a test's timings: told the saved time (an online test's end, an offline test's start). */
public interface UpdateTestView extends BaseView {
    void onTestUpdated(String testTime);

    void initAnalytics();
}
