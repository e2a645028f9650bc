/*
 * Loads a study-material folder's files by folderId and runs three changes on it: adding an
 * uploaded file, deleting a file and deleting the folder. All three changes go through change. On
 * success it hides loading and then tells the view either to refresh the attachments or that the
 * folder is gone. On failure it hides loading and reports the error.
 */
package co.valmera.app.ui.common.resources.studymaterial.folderdetail;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.freeresources.FolderDetailModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/** A study-material folder: its files (study_material_files with its folderId), adding and removing them, deleting it. */
public class FolderPresenter<V extends StudyMaterialView> extends BasePresenter<V> {
    private int folderId;

    @Inject
    public FolderPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void initFolder(int folderId) {
        this.folderId = folderId;
    }

    /** Tutors edit folders. */
    public boolean isEditor() {
        // Every tutor is an editor here; a faculty tutor passes isEditor but not
        // hasEditPermission.
        return isTutor();
    }

    /** A batch's faculty member (not its owner) may not. */
    public boolean hasEditPermission() {
        return !isFaculty();
    }

    public void fetchFolderDetail(int folderId) {
        Map<String, String> filters = new HashMap<>();
        filters.put("folderId", String.valueOf(folderId));
        getCompositeDisposable().add(getDataManager().getStudyMaterialFiles(getDataManager().getAccessToken(), filters, null)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The response's data is wrapped in a FolderDetail before it reaches the view.
                    if (isViewAttached()) getView().onFolderDetailFetched(new FolderDetailModel.FolderDetail(response.getData()));
                }, e -> {
                    if (!isViewAttached()) return;
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_FOLDER_DETAIL");
                }));
    }

    /** An uploaded file joins the folder. */
    public void addAttachment(int folderId, Attachment attachment) {
        JsonObject body = new JsonObject();
        body.addProperty("folderId", folderId);
        body.addProperty("url", attachment.getUrl());
        body.addProperty("fileName", attachment.getFileName());
        // The uploaded file name is sent as both fileName and name, so the file is listed under
        // its original name.
        body.addProperty("name", attachment.getFileName());
        body.addProperty("format", attachment.getFormat());
        // The creator is recorded as the logged-in user's name.
        body.addProperty("createdByName", getDataManager().getUserName());
        change(getDataManager().addStudyMaterialFile(getDataManager().getAccessToken(), body), false);
    }

    public void removeAttachment(int folderId, Attachment attachment) {
        // The file is deleted by its own id, so folderId is not sent.
        change(getDataManager().deleteStudyMaterialFile(getDataManager().getAccessToken(), attachment.getId()), false);
    }

    public void deleteFolder(int folderId) {
        change(getDataManager().deleteStudyMaterialFolder(getDataManager().getAccessToken(), folderId), true);
    }

    /**
     * folderGone picks the success callback: only deleteFolder passes true, and the other changes
     * lead to a refresh of the attachments.
     */
    private void change(Observable<?> call, boolean folderGone) {
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    if (folderGone) getView().onFolderDeleted();
                    else getView().onRefreshAttachments();
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_FOLDER_UPDATE");
                }));
    }
}
