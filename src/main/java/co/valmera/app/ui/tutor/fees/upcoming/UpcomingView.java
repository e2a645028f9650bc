/*
 * Callbacks for the upcoming dues tab: a page of transactions, the summed total, the batches for
 * its filter, and the refresh indicator switched on and off.
 */
package co.valmera.app.ui.tutor.fees.upcoming;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UpcomingSummaryModel;
import co.valmera.app.ui.base.BaseView;

/** The upcoming dues tab. */
public interface UpcomingView extends BaseView {
    void showTransactions(ArrayList<FeeTransaction> transactions);

    void showSummary(UpcomingSummaryModel summary);

    void setBatches(List<BatchList> batches);

    void showRefreshing();

    void hideRefreshing();
}
