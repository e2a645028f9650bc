/*
 * Base presenter for the fee screens: it works out whose fees are shown, loads that tutor's fee
 * settings, switches the EMI option and routes errors. fetchFeeSettings stores the tax in the
 * DataManager and then tells the view. updateEzEmiStatus reuses fetchFeeSettings, so a successful
 * switch reloads the settings by the same path. Subclasses use getOwnerId for their request bodies
 * and failed as their error handler.
 */
package co.valmera.app.ui.tutor.fees;

import android.content.Intent;

import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.app.utils.rx.SchedulerProvider;

/**
 * The fee settings of the tutor shown on the payments screen (the caretaker tutor, -1 the logged-in one): fetching them,
 * saving fields of them and the EzCred EMI switch. The fee screens' presenters build on it.
 */
public class FeeSettingsPresenter<V extends FeeSettingsView> extends BasePresenter<V> {

    @Inject
    public FeeSettingsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public String getAccessToken() {
        return getDataManager().getAccessToken();
    }

    /** The tutor whose fees these are: the caretaker tutor shown on the payments screen, else the logged-in one. */
    public int getOwnerId() {
        // A caretaker id of -1 gives the logged-in tutor's id; any other value, say 57, is used as
        // it is.
        return getCaretakerTutorId() == -1 ? getDataManager().getTutorId() : getCaretakerTutorId();
    }

    /** The settings of the tutor whose fees these are; the tax is kept for the fee screens. */
    public void fetchFeeSettings(String accessToken) {
        getCompositeDisposable().add(getDataManager().getFeeSettings(accessToken, getOwnerId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(settings -> {
                    // The tax is stored before the attached check, so it is kept even if the
                    // screen is already gone. The view hears onTaxSettingsUpdated before it gets
                    // the settings themselves.
                    getDataManager().setTax(settings.getFeeSettings().getTax());
                    if (!isViewAttached()) return;
                    getView().onTaxSettingsUpdated();
                    getView().onFeeSettingsLoaded(settings);
                }, this::failed));
    }

    /** Turns the tutor's EzCred EMI services on or off on the server, then shows the settings again. */
    public void updateEzEmiStatus(int feeSettingsId, int status, String accessToken) {
        JsonObject body = new JsonObject();
        body.addProperty("ezEMIAvailable", status);
        getCompositeDisposable().add(getDataManager().updateFeeSettings(accessToken, feeSettingsId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> fetchFeeSettings(accessToken), this::failed));
    }

    /** Learn more about EzCred: its EMI schemes. */
    public void onLearnMoreClicked(String source) {
        if (isViewAttached()) getView().getContext().startActivity(new Intent(getView().getContext(), EzCreditSchemesActivity.class));
    }

    protected void failed(Throwable e) {
        if (!isViewAttached()) return;
        getView().hideLoading();
        // Errors that are not a RetrofitException reach handleApiError as null, tagged "API_FEES".
        // Loading is hidden first in every case.
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_FEES");
    }
}
