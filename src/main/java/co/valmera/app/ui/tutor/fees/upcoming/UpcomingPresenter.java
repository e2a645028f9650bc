/*
 * Fetches "upcoming" fee transactions for a date range, tutor and set of batch ids through the
 * paging helpers of the shared list presenter, along with the batches for the filter. One call
 * loads a page and switches the view's refresh indicator. Another fetches every matching row and
 * sums them into the summary.
 */
package co.valmera.app.ui.tutor.fees.upcoming;

import java.util.Set;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.transactions.UpcomingSummaryModel;
import co.valmera.app.ui.tutor.feemanagement.FeeListPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Unpaid instalments due after now, a page at a time, with their total. */
public class UpcomingPresenter<V extends UpcomingView> extends FeeListPresenter<V> {

    @Inject
    public UpcomingPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchTransactions(String startDate, String endDate, int tutorId, Set<Integer> batchIds) {
        // The second lambda receives the on or off signal from fetchPage and turns the view's
        // refresh indicator on or off to match.
        fetchPage("upcoming", startDate, endDate, tutorId, batchIds, list -> getView().showTransactions(list),
                on -> { if (on) getView().showRefreshing(); else getView().hideRefreshing(); });
    }

    public void fetchTotalAmount(String startDate, String endDate, int tutorId, Set<Integer> batchIds) {
        // The total is summed on the device over all matching rows fetched by fetchAll, not only
        // over the page that is shown.
        fetchAll("upcoming", startDate, endDate, tutorId, batchIds, list -> getView().showSummary(new UpcomingSummaryModel(total(list, true, true))));
    }

    public void fetchBatches(int tutorId) {
        fetchBatches(tutorId, batches -> getView().setBatches(batches));
    }
}
