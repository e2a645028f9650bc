/*
 * Loads the unpaid dues for the given dates, tutor and batches a page at a time, plus a summary
 * built from every matching due and the tutor's batches for the filter. All three calls delegate
 * to the shared fee list fetches with the "unpaid" key and only supply the view callbacks.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

import java.util.Set;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.ui.tutor.feemanagement.FeeListPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Dues already due and not paid, a page at a time, with their total. */
public class UnpaidPresenter<V extends UnpaidView> extends FeeListPresenter<V> {

    @Inject
    public UnpaidPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchUnpaidTransactions(String startDate, String endDate, int tutorId, Set<Integer> batchIds) {
        // The second callback maps the loading flag onto the swipe refresh spinner: true shows it
        // and false hides it.
        fetchPage("unpaid", startDate, endDate, tutorId, batchIds, list -> getView().showTransactions(list),
                on -> { if (on) getView().showSwipeRefresh(); else getView().hideSwipeRefresh(); });
    }

    public void fetchUnpaidSummary(String startDate, String endDate, int tutorId, Set<Integer> batchIds) {
        fetchAll("unpaid", startDate, endDate, tutorId, batchIds, list -> getView().showSummary(new UnpaidSummaryModel(total(list, true, true))));
    }

    public void fetchBatches(int tutorId) {
        fetchBatches(tutorId, batches -> getView().showBatches(batches));
    }
}
