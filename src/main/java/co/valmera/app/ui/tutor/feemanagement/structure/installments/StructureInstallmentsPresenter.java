/*
 * Sends a fee structure to the server for the tutor whose fees are shown and passes the saved copy
 * back to the view. The updating flag chooses an update of the structure's own id over adding a
 * new one. A reply ends the loading indicator here, and a failure ends it through the inherited
 * failed handler.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.ui.tutor.fees.FeeSettingsPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

/** Saves a fee structure with its instalments for the tutor: a new one is added, an edited one updated by id. */
public class StructureInstallmentsPresenter<V extends StructureInstallmentsView> extends FeeSettingsPresenter<V> {

    @Inject
    public StructureInstallmentsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void saveStructure(FeeStructure structure, boolean updating) {
        // The structure's serialized fields form the body. isSelected is dropped, and tutorId
        // comes from getOwnerId, so a caretaker saves under the tutor being shown.
        JsonObject body = new Gson().toJsonTree(structure).getAsJsonObject();
        body.remove("isSelected");
        body.addProperty("tutorId", getOwnerId());
        getView().showLoading();
        getCompositeDisposable().add((updating ? getDataManager().updateFeeStructure(getAccessToken(), structure.getId(), body)
                        : getDataManager().addFeeStructure(getAccessToken(), body))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onStructureSaved(reply.getData());
                }, this::failed));
    }
}
