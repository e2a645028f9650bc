/*
 * Base presenter for the fee tabs. It holds paging state and the request helpers that tab
 * presenters call with their own tab name, dates and batch ids. fetchPage asks for one page after
 * another while hasMoreItems holds. resetPagination restarts at page 1 and bumps a generation
 * number, so replies to earlier requests are ignored. Results go to the Consumer callbacks passed
 * in rather than to view methods, and every API error passes through failed. The shown tutor id
 * comes from DataManager and is shared with the enquiry screens.
 */
package co.valmera.app.ui.tutor.feemanagement;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ListResponse;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * What the fee tabs (unpaid, upcoming, paid) share: the tutor shown (-1: the logged-in one), the search, pages of
 * instalments, the tutor's batches for the filter and reminders.
 */
public abstract class FeeListPresenter<V extends BaseView> extends BasePresenter<V> {
    public static final int PAGE_SIZE = 20;

    /**
     * page is the next page to request; generation counts resets and is captured by each page
     * request.
     */
    private int page = 1, generation;
    /**
     * hasMore starts true so the first page is always requested, and each reply's count sets it
     * afterwards.
     */
    private boolean loading, hasMore = true;
    private String searchQuery;

    public FeeListPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The tutor whose fees are shown ("view as" on the payments screen); -1 is the logged-in tutor. */
    public int getTutorId() {
        return getDataManager().getCaretakerTutorId();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreItems() {
        return hasMore;
    }

    /**
     * This also clears loading, so a page still in flight no longer blocks a new request; the
     * generation check then drops that page's reply.
     */
    public void resetPagination() {
        page = 1;
        hasMore = true;
        loading = false;
        generation++;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /** The next page of the tab's instalments; a page asked for before a reset is dropped. */
    protected void fetchPage(String tab, String startDate, String endDate, int tutorId, Set<Integer> batchIds,
                             Consumer<ArrayList<FeeTransaction>> show, Consumer<Boolean> refreshing) {
        // loading is set before the request so isLoading blocks a second call for the same page.
        loading = true;
        final int current = generation;
        refreshing.accept(true);
        // tutorId goes to getFeeTransactions as given, and page is read now, not when the reply
        // arrives.
        getCompositeDisposable().add(getDataManager().getFeeTransactions(tab, tutorId, batchIds, searchQuery, startDate, endDate, page, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    // A reply from before a reset is ignored entirely, which leaves loading and
                    // page to the newer request.
                    if (current != generation) return;
                    loading = false;
                    // For example, with 45 instalments: after page 2, 40 < 45, so more remain.
                    // After page 3, 60 < 45 is false and hasMore becomes false.
                    hasMore = page * PAGE_SIZE < reply.getCount();
                    page++;
                    // page and hasMore are updated even without a view, so a later call continues
                    // from the right page.
                    if (!isViewAttached()) return;
                    refreshing.accept(false);
                    show.accept(reply.getData());
                }, e -> failed(current, refreshing, e, "API_FEE_TRANSACTIONS")));
    }

    /** All of the tab's instalments that match, for its totals. */
    protected void fetchAll(String tab, String startDate, String endDate, int tutorId, Set<Integer> batchIds, Consumer<List<FeeTransaction>> show) {
        // A null page and page size ask for the whole filtered list in one reply.
        getCompositeDisposable().add(getDataManager().getFeeTransactions(tab, tutorId, batchIds, searchQuery, startDate, endDate, null, null)
                .map(ListResponse::getData)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    if (isViewAttached()) show.accept(list);
                }, e -> failed(generation, b -> { }, e, "API_FEE_SUMMARY")));
    }

    /** The tutor's batches for the filter (students and parents have none to pick). */
    protected void fetchBatches(int tutorId, Consumer<List<BatchList>> show) {
        // Batches are fetched only for tutors; for anyone else, show is never called.
        if (!isTutor()) return;
        // A tutor id of -1 resolves to the logged-in tutor's id.
        getCompositeDisposable().add(getDataManager().getTutorBatches(getDataManager().getAccessToken(), tutorId == -1 ? getDataManager().getTutorId() : tutorId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (isViewAttached()) show.accept(reply.getData());
                }, e -> failed(generation, b -> { }, e, "API_BATCHES")));
    }

    /** Asks the server to remind the student of an instalment; the server keeps the reminder. */
    public void sendReminder(int userFeeId, int transactionId, int tutorId) {
        JsonObject body = new JsonObject();
        body.addProperty("userFeeId", userFeeId);
        body.addProperty("transactionId", transactionId);
        // A tutor id of -1 is sent as the logged-in tutor's id.
        body.addProperty("tutorId", tutorId == -1 ? getDataManager().getTutorId() : tutorId);
        getCompositeDisposable().add(getDataManager().sendFeeReminder(getDataManager().getAccessToken(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    // Success shows a fixed toast; the reply's content is not used.
                    if (isViewAttached()) getView().showToast("Reminder sent");
                }, e -> failed(generation, b -> { }, e, "API_FEE_REMINDER")));
    }

    private void failed(int current, Consumer<Boolean> refreshing, Throwable e, String apiName) {
        // Errors from a request made before a reset are ignored, so they do not clear loading for
        // the newer request.
        if (current != generation) return;
        loading = false;
        if (!isViewAttached()) return;
        refreshing.accept(false);
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, apiName);
    }

    /** What the instalments come to, each with its tax. */
    protected static double total(List<FeeTransaction> transactions, boolean cash, boolean others) {
        double sum = 0;
        for (FeeTransaction t : transactions) {
            // A transaction counts as cash only if its payment mode equals the CASH value, so a
            // null mode counts as other.
            boolean isCash = co.valmera.app.utils.Analytics.PaymentMode.CASH.getValue().equals(t.getPaymentMode());
            // cash and others choose which side is added: cash true with others false sums only
            // cash instalments, and both true sum them all. Each instalment counted adds its
            // discounted amount with tax applied.
            if (isCash ? cash : others)
                sum += co.valmera.app.utils.DateUtils2.calculateAmountWithTax(t.getDiscountedAmount(), t.getTaxType(), t.getTaxValue());
        }
        return sum;
    }
}
