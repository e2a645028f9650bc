/*
 * Loads the fee structures of the owner id kept by the base presenter and deletes one by its id,
 * reporting to a StructuresView on the UI thread. A failed load uses the view's own error state,
 * while a failed delete goes to the inherited failed handler. Every callback is skipped once the
 * view is detached.
 */
package co.valmera.app.ui.tutor.fees.settings.structures;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.tutor.fees.FeeSettingsPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The tutor's fee structures: listing and deleting them. */
public class StructuresPresenter<V extends StructuresView> extends FeeSettingsPresenter<V> {

    @Inject
    public StructuresPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void loadStructures(String accessToken) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getFeeStructures(accessToken, getOwnerId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().showStructures(reply);
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().showLoadError();
                }));
    }

    public void deleteStructure(int structureId, String accessToken) {
        // A delete shows no loading indicator; on success the event is tracked first, then the
        // view removes the structure with the id passed in.
        getCompositeDisposable().add(getDataManager().deleteFeeStructure(accessToken, structureId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (!isViewAttached()) return;
                    getView().trackStructureDeleted();
                    getView().onStructureDeleted(structureId);
                }, this::failed));
    }
}
