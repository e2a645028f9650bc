/*
 * Presenter for the videos tab. fetch() builds two query maps from one base (the level's scope,
 * newest first), runs the folder and video calls in parallel with zip, and hands the combined
 * model to the view. Deletes and the visibility switch are single calls; on success each tells the
 * view. Every failure goes through onError, which clears loading and reports under one tag. The
 * batch, the free-resource flag and the co-owner settings are held for the screen, while the
 * fetches take their scope from their arguments.
 */
package co.valmera.app.ui.tutor.batch.resources;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The videos tab: a level's folders (resource_folders) and videos (resources) of a batch (by its code) or of the
 * org's free resources (resourceType 0); students see only the active videos. Deletes folders and videos and turns
 * videos on or off for students.
 */
public class BasePresenter<V extends ResourcesView> extends co.valmera.app.ui.base.BasePresenter<V> {
    private BatchBaseModel batch;
    private boolean freeResource;
    private BatchCoownerSettings coownerSettings;

    @Inject
    public BasePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public BatchBaseModel getBatch() {
        return batch;
    }

    public void setBatch(BatchBaseModel batch) {
        this.batch = batch;
    }

    public boolean isFreeResource() {
        return freeResource;
    }

    public void setFreeResource(boolean freeResource) {
        this.freeResource = freeResource;
    }

    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        this.coownerSettings = coownerSettings;
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return getHelpVideos2();
    }

    /**
     * True only for a tutor whose stored tutor id equals ownerId.
     */
    public boolean isBatchOwner(int ownerId) {
        return isTutor() && ownerId == getDataManager().getTutorId();
    }

    /** The org's free resources are managed by its admins. */
    public boolean canManageFreeResources() {
        return getDataManager().hasPermission("PERMISSION_ADMIN");
    }

    /** The whole level comes in one page. */
    public void resetPagination() {
    }

    public void fetchFreeResources() {
        // Free resources have no batch code, so fetch filters on resourceType 0 instead and starts
        // at folder "0".
        fetch(null, "0", false);
    }

    public void fetchTutorResources(String batchCode, String folderId) {
        fetch(batchCode, folderId, false);
    }

    public void fetchStudentResources(String batchCode, String folderId) {
        fetch(batchCode, folderId, true);
    }

    /**
     * For example, fetchStudentResources("AB12", "5") builds folder query {batchCode AB12, _sort
     * createdAt, _order desc, parentId 5}. The video query has the same base plus folderId 5 and
     * isHidden 0.
     */
    private void fetch(String batchCode, String folderId, boolean activeOnly) {
        // Loading shows only when a view is attached, and hideLoading runs on both outcomes.
        if (isViewAttached()) getView().showLoading();
        Map<String, String> level = new HashMap<>();
        if (batchCode == null) level.put("resourceType", "0");
        else level.put("batchCode", batchCode);
        level.put("_sort", "createdAt");
        level.put("_order", "desc");
        // Each map copies the base, so parentId and folderId never leak into the other query.
        Map<String, String> folders = new HashMap<>(level);
        folders.put("parentId", folderId);
        Map<String, String> videos = new HashMap<>(level);
        videos.put("folderId", folderId);
        // Students only: hidden videos are left out of the query.
        if (activeOnly) videos.put("isHidden", "0");
        String token = getDataManager().getAccessToken();
        // zip waits for both replies. If either fails, the whole fetch fails and neither part
        // reaches the view.
        getCompositeDisposable().add(Observable.zip(getDataManager().getResourceFolders(token, folders), getDataManager().getResources(token, videos),
                        (f, v) -> new FreeResourceV2ApiModel(f.getData(), v.getData()))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onResourcesFetched(model);
                }, this::onError));
    }

    /** The tag filter: the server's tags go to the view's picker. */
    public void onFilterClicked() {
        // No loading indicator is shown here, but a failure still runs onError's hideLoading.
        getCompositeDisposable().add(getDataManager().getTags(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (isViewAttached()) getView().onTagsSelected(response.getData());
                }, this::onError));
    }

    public void deleteFreeFolder(int folderId, boolean refresh) {
        deleted(getDataManager().deleteResourceFolder(getDataManager().getAccessToken(), folderId));
    }

    public void deleteBatchFolder(int folderId, String batchCode) {
        deleted(getDataManager().deleteResourceFolder(getDataManager().getAccessToken(), folderId));
    }

    public void deleteVideo(int videoId) {
        deleted(getDataManager().deleteResource(getDataManager().getAccessToken(), videoId));
    }

    /** active: students see the video. */
    public void updateVideoStatus(int videoId, boolean active) {
        JsonObject body = new JsonObject();
        // The server field is the inverse: active true sends isHidden 0, and false sends 1.
        body.addProperty("isHidden", active ? 0 : 1);
        getCompositeDisposable().add(getDataManager().updateResource(getDataManager().getAccessToken(), videoId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (isViewAttached()) getView().onVideoStatusChanged(active);
                }, this::onError));
    }

    /**
     * Shared by all deletes: onResourceDeleted runs first, then refreshData reloads the level.
     */
    private void deleted(Observable<?> call) {
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().onResourceDeleted();
                    getView().refreshData();
                }, this::onError));
    }

    private void onError(Throwable e) {
        if (!isViewAttached()) return;
        getView().hideLoading();
        // Any throwable that is not a RetrofitException is passed as null.
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_RESOURCES");
    }
}
