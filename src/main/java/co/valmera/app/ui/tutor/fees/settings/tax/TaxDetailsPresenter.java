/*
 * Builds a JSON body from the tutor's billing name, tax, GST number and address, plus the owner
 * id, and sends it as an update to the fee settings with the given id. On success the tax in the
 * reply is stored in the DataManager, and the view then gets the settings as the server returned
 * them.
 */
package co.valmera.app.ui.tutor.fees.settings.tax;

import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.settings.FeeSettings;
import co.valmera.app.ui.tutor.fees.FeeSettingsPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

/** Saves the billing name, tax percent, GSTIN and address of the tutor's fee settings; the new tax counts from then on. */
public class TaxDetailsPresenter<V extends TaxDetailsView> extends FeeSettingsPresenter<V> {

    @Inject
    public TaxDetailsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void updateFeeSettings(FeeSettings settings, int ownerId) {
        JsonObject body = new JsonObject();
        // The owner id is sent as tutorId, and the access token comes from the base presenter
        // rather than from a parameter.
        body.addProperty("tutorId", ownerId);
        body.addProperty("billingDetails", settings.getBillingDetails());
        body.addProperty("tax", settings.getTax());
        body.addProperty("gstNumber", settings.getGstNumber());
        body.addProperty("address", settings.getAddress());
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().updateFeeSettings(getAccessToken(), settings.getId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    // The tax is stored before the attach check, so the new value is kept even
                    // when the view has already been detached.
                    getDataManager().setTax(reply.getData().getTax());
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onSettingsUpdated(reply.getData());
                }, this::failed));
    }
}
