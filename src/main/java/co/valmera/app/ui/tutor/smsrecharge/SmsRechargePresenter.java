package co.valmera.app.ui.tutor.smsrecharge;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel;
import co.valmera.app.data.model.sms.SmsDetailsModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The tutor's SMS credits ("sms_accounts") and live-class hours ("live_credits": its durationLeft, in hours, is the balance
 * that going live, the live form and the reports read), each the record of the tutor. A
 * recharge, made only after the checkout paid, is kept ("sms_recharges" / "live_recharges", with the payment id and
 * amount) and added to the balance; live hours first pay back the hours owed.
 */
public class SmsRechargePresenter<V extends SmsRechargeView> extends BasePresenter<V> {
    private SmsDetailsModel.SmsDetailsData smsAccount;
    private LiveStreamResponseModel.LiveStreamData liveAccount;

    @Inject
    public SmsRechargePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** Recharges are bought by the institute's staff who run it: tutors, not faculty. */
    public boolean hasPermission() {
        return isTutor() && !isFaculty();
    }

    public void fetchSmsDetails() {
        run(getDataManager().getSmsAccounts(token(), getDataManager().getTutorId()), accounts -> {
            if (accounts.getData().isEmpty()) {
                getView().onError("No SMS account yet");
                return;
            }
            smsAccount = accounts.getData().get(0);
            getView().showSmsDetails(smsAccount);
        });
    }

    public void fetchLiveStreamDetails() {
        run(getDataManager().getLiveAccounts(token(), getDataManager().getTutorId()), accounts -> {
            if (accounts.getData().isEmpty()) {
                getView().onError("No live class account yet");
                return;
            }
            liveAccount = accounts.getData().get(0);
            getView().showLiveStreamDetails(new LiveStreamResponseModel(liveAccount));
        });
    }

    public void rechargeSms(String razorpayId, long amount, long units) {
        JsonObject balance = new JsonObject();
        balance.addProperty("smsLeft", smsAccount.getSmsLeft() + units);
        run(getDataManager().addSmsRecharge(token(), recharge(razorpayId, amount, units))
                .flatMap(r -> getDataManager().updateSmsAccount(token(), smsAccount.getId(), balance)), r -> getView().onSmsRechargeSuccess());
    }

    public void rechargeLive(String razorpayId, long amount, long hours) {
        long owed = liveAccount.getNegativeCredits() == null ? 0 : liveAccount.getNegativeCredits();
        JsonObject balance = new JsonObject();
        balance.addProperty("durationLeft", String.valueOf(hoursLeft(liveAccount.getDurationLeft()) + hours - owed));
        balance.addProperty("negativeCredits", 0);
        run(getDataManager().addLiveRecharge(token(), recharge(razorpayId, amount, hours))
                .flatMap(r -> getDataManager().updateLiveAccount(token(), liveAccount.getId(), balance)), r -> getView().onLiveRechargeSuccess());
    }

    /** The whole hours at the start of a balance text ("12" or "12 hrs"); none reads as 0. */
    static long hoursLeft(String durationLeft) {
        String digits = durationLeft == null ? "" : durationLeft.trim().replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private JsonObject recharge(String razorpayId, long amount, long units) {
        JsonObject body = new JsonObject();
        body.addProperty("tutorId", getDataManager().getTutorId());
        body.addProperty("razorpayId", razorpayId);
        body.addProperty("amount", amount);
        body.addProperty("units", units);
        return body;
    }

    private String token() {
        return getDataManager().getAccessToken();
    }

    private <T> void run(Observable<T> call, io.reactivex.functions.Consumer<T> onResult) {
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(result -> {
                    if (isViewAttached()) onResult.accept(result);
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_RECHARGE");
                }));
    }
}
