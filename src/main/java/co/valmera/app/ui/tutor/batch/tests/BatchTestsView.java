/*
 * The screen side of BatchTestsPresenter. It receives the first page with the student count and
 * scoreboard card, later pages or search results, the refresh spinner state, and the link used to
 * open a test.
 */
package co.valmera.app.ui.tutor.batch.tests;

import java.util.List;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.ui.base.BaseView;

public interface BatchTestsView extends BaseView {
    boolean isStudent();

    /** The first page; stackIndex is the batch's student count (-1 when unknown). */
    void onTestsLoaded(List<? extends TestListItem> data, int stackIndex, ScoreBoardSummary scoreboardSummary, FooterCard footerCard);

    /** A later page, or a search's results (searchResult false when the query changed meanwhile). */
    void onTestsUpdated(String query, boolean searchResult, List<? extends TestListItem> data);

    void setRefreshing(boolean refreshing);

    void onTestLinkClicked(TestLinkModel.TestLink item, TestBaseModel test);
}
