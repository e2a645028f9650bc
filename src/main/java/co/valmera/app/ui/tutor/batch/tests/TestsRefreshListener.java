/*
 * Implemented by the screen that holds BatchTestsAdapter; the adapter calls the first two methods
 * on a row tap or an attempt button tap.
 */
package co.valmera.app.ui.tutor.batch.tests;

import co.valmera.app.data.model.base.TestBaseModel;

/** What the tests list tells its screen: a test tapped, its attempt button, a pull to refresh. */
public interface TestsRefreshListener {
    void onTestClicked(TestBaseModel test);

    void onTestAttempt(TestBaseModel test);

    void onRefreshRequested();
}
