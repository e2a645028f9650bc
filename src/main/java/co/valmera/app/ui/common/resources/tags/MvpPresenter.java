/*
 * Creates a tag on the server from a typed name and hands the created tag back to the tag picker
 * view, already marked selected. The view is told before the request is sent. The call runs on the
 * io scheduler, its answer arrives on the ui scheduler, and its subscription joins the presenter's
 * composite disposable.
 */
package co.valmera.app.ui.common.resources.tags;

import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

/** Makes a new tag on the server; the picker then offers it, selected. */
public class MvpPresenter<V extends TagView> extends BasePresenter<V> {
    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void createTag(String name) {
        // Null, empty and whitespace-only names send nothing. For example, "  " trims to empty and
        // returns.
        if (name == null || name.trim().isEmpty()) return;
        JsonObject body = new JsonObject();
        body.addProperty("name", name.trim());
        getView().onAddTagClicked();
        getCompositeDisposable().add(getDataManager().createTag(getDataManager().getAccessToken(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // An answer that arrives after the view has detached is dropped.
                    if (!isViewAttached()) return;
                    response.getData().setIsSelected(true);
                    getView().onTagSelected(response.getData());
                }, e -> {
                    // Only a RetrofitException is passed on typed; any other error reaches
                    // handleApiError as null, with the API_CREATE_TAG key.
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_CREATE_TAG");
                }));
    }
}
