/*
 * Loads the paid tab through the shared fee list helpers; each call passes the "paid" status and
 * hands the results to the view.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import java.util.Set;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel;
import co.valmera.app.ui.tutor.feemanagement.FeeListPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Paid instalments, newest receipt first, a page at a time, with their totals in cash and otherwise. */
public class PaidPresenter<V extends PaidView> extends FeeListPresenter<V> {

    @Inject
    public PaidPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchPaidTransactions(String startDate, String endDate, int tutorId, Set<Integer> batchIds) {
        // The second callback toggles the refresh loader: true shows it, false hides it.
        fetchPage("paid", startDate, endDate, tutorId, batchIds, list -> getView().showTransactions(list),
                on -> { if (on) getView().showRefreshLoader(); else getView().hideRefreshLoader(); });
    }

    public void fetchPaidSummary(String startDate, String endDate, int tutorId, Set<Integer> batchIds) {
        // The summary uses fetchAll rather than a page, so both totals cover every matching paid
        // item; they come from the same list with the two flags swapped.
        fetchAll("paid", startDate, endDate, tutorId, batchIds, list -> getView().showPaidSummary(new PaidSummaryModel(total(list, true, false), total(list, false, true))));
    }

    /**
     * This overload passes the batches straight to showBatches.
     */
    public void fetchBatches(int tutorId) {
        fetchBatches(tutorId, batches -> getView().showBatches(batches));
    }
}
