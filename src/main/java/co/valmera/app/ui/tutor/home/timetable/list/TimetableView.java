/*
 * Callbacks for the timetable tab: a progress indicator shown while loading, the merged items of
 * the day, a finished delete, and a fetched test to open.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import java.util.ArrayList;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.ui.base.BaseView;

/** The timetable tab: the day's items (a page of them), a deleted event, a test to open. */
public interface TimetableView extends BaseView {
    void hideProgress();

    void showProgress();

    void onEventDeleted();

    /**
     * lastItemDate is the date the items belong to, and isRefresh tells whether they replace the
     * current list.
     */
    void showEvents(ArrayList<TimetableEvent> eventsList, String lastItemDate, Boolean isRefresh);

    void openTest(TestLinkModel.TestLink testLink, TestBaseModel testBaseModel);
}
