/*
 * Unpaid dues tab contract: it receives pages of unpaid transactions, their summary total and the
 * batches for its filter, and it is told when to show or hide the swipe refresh spinner.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.ui.base.BaseView;

/** The unpaid dues tab. */
public interface UnpaidView extends BaseView {
    void showTransactions(ArrayList<FeeTransaction> transactions);

    void showSummary(UnpaidSummaryModel summary);

    void showBatches(List<BatchList> batches);

    void showSwipeRefresh();

    void hideSwipeRefresh();
}
