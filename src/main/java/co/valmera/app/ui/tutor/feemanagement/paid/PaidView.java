/*
 * Callbacks the paid presenter drives: a page of transactions, the summary totals, the batch list,
 * and showing and hiding the refresh loader.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel;
import co.valmera.app.ui.base.BaseView;

/** The paid transactions tab. */
public interface PaidView extends BaseView {
    void showTransactions(ArrayList<FeeTransaction> transactions);

    void showPaidSummary(PaidSummaryModel summary);

    void showBatches(List<BatchList> batches);

    void showRefreshLoader();

    void hideRefreshLoader();
}
