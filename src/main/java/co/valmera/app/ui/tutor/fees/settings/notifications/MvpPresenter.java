/*
 * Sends only the reminder-days part of a tutor's fee settings to the server and tells the view
 * when the update has gone through. Loading is shown before the request and hidden on success,
 * while any error goes to the inherited failed handler.
 */
package co.valmera.app.ui.tutor.fees.settings.notifications;

import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.settings.FeeSettings;
import co.valmera.app.ui.tutor.fees.FeeSettingsPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

/** Saves on which days before a due date (1, 3, 7) students are reminded of their fees. */
public class MvpPresenter<V extends PaymentNotificationsView> extends FeeSettingsPresenter<V> {

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void saveFeeSettings(FeeSettings settings, String accessToken) {
        JsonObject body = new JsonObject();
        // Only this one field is put in the body, so the other fee settings are not sent with the
        // update.
        body.add("notifications", new com.google.gson.Gson().toJsonTree(settings.getNotifications()));
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().updateFeeSettings(accessToken, settings.getId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    // If the view was detached while the request ran, the reply is dropped and the
                    // view gets no callbacks.
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onSettingsUpdated();
                }, this::failed));
    }
}
