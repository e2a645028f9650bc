/*
 * Callbacks for the reports tab: the spinner is shown, then hidden just before the counted
 * dashboard arrives.
 */
package co.valmera.app.ui.tutor.home.dashboard;

import co.valmera.app.data.model.tutordashboard.TutorDashboardModel;
import co.valmera.app.ui.base.BaseView;

/** The tutor's reports tab: its figures, and the pull-to-refresh state. */
public interface DashboardView extends BaseView {
    void hideRefreshing();

    void showRefreshing();

    void showDashboard(TutorDashboardModel tutorDashboard);
}
