/*
 * Sends one update per instalment, in list order. Each update sets isPaid to 1 and adds the
 * payment mode and a receipt timestamp. The view hears back only after every update has succeeded.
 * Loading is shown before the first request and hidden on both success and failure. A single
 * failed request ends the chain and goes to handleApiError.
 */
package co.valmera.app.ui.student.payfee;

import com.google.gson.JsonObject;

import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/** Marks instalments paid (paid online by a student or parent, or recorded by a tutor) with today's receipt date. */
public class PayFeePresenter<V extends PayFeeView> extends BasePresenter<V> {

    @Inject
    public PayFeePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** paymentMode "online" (with the checkout's payment id), "cash" or "card". */
    public void markPaid(List<FeeTransaction> transactions, String paymentMode, String paymentId, String remarks) {
        getView().showLoading();
        // concatMap waits for each update to finish before starting the next, so the requests run
        // one at a time; a failure stops the rest.
        getCompositeDisposable().add(Observable.fromIterable(transactions)
                .concatMap(transaction -> {
                    JsonObject body = new JsonObject();
                    body.addProperty("isPaid", 1);
                    body.addProperty("paymentMode", paymentMode);
                    // The timestamp is taken when each instalment's request is built, so later
                    // instalments can carry slightly later times.
                    body.addProperty("receiptDate", DateUtils2.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                    if (paymentId != null) body.addProperty("paymentId", paymentId);
                    // Blank remarks are left out of the body rather than sent empty.
                    if (remarks != null && !remarks.isEmpty()) body.addProperty("remarks", remarks);
                    return getDataManager().updateFeeTransaction(getDataManager().getAccessToken(), transaction.getId(), body);
                })
                .toList()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(done -> {
                    // Reached once, after toList has collected every update; an empty list arrives
                    // here at once with no request sent.
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onFeesPaid();
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_FEE_PAYMENT");
                }));
    }
}
