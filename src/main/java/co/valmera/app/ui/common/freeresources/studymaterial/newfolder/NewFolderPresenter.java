/*
 * Builds folder requests from a name and a tag list, sends them to the server, and tells the view
 * which kind of folder was created or edited. Every body starts in folder(), which keeps only tags
 * whose selected flag is set. The create calls then add the parent, the resource type and, for
 * batches, a batch id or code. All calls go through send(), which runs the request on the io
 * scheduler and reports on the ui scheduler. The tag list held here is set by the view through
 * setTags and read back by getSelectedTagNames; fetchTags only hands the server's tags to the
 * view.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Creates and renames folders with their tags: study-material folders (study_material_folders; a batch's when a
 * batch id is given, else free) and the videos tab's folders (resource_folders; a batch's by its code, else free).
 */
public class NewFolderPresenter<V extends NewFolderView> extends BasePresenter<V> {
    /**
     * Never null: it starts empty and setTags swaps a null argument for a new empty list.
     */
    private ArrayList<NameId> tags = new ArrayList<>();

    @Inject
    public NewFolderPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The tags offered, each with its selected flag. */
    public ArrayList<NameId> getTags() {
        return tags;
    }

    public void setTags(ArrayList<NameId> tags) {
        // A non-null list is kept by reference, so selected flags the view toggles on these NameId
        // objects show up in getSelectedTagNames.
        this.tags = tags == null ? new ArrayList<>() : tags;
    }

    public String getSelectedTagNames() {
        // joinNames receives only the selected tags, in list order.
        return DateUtils2.joinNames(selected(tags));
    }

    /**
     * The fetched tags are passed to the view and not stored here; setTags is the only way this
     * presenter's list changes.
     */
    public void fetchTags() {
        getCompositeDisposable().add(getDataManager().getTags(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (isViewAttached()) getView().onTagsFetched(response.getData());
                }, this::onError));
    }

    /** A study-material folder inside parentFolderId (0: the root); batchId -1 for free study material. */
    public void createFolder(String name, ArrayList<NameId> tags, int parentFolderId, int batchId) {
        // The tags parameter hides the field: only the selected entries of the list passed in are
        // sent, not those of the presenter's own list.
        JsonObject body = folder(name, tags);
        // A negative parent is sent as 0, the root: parentFolderId -1 becomes 0, and 7 stays 7.
        body.addProperty("parentId", Math.max(parentFolderId, 0));
        // batchId -1 means free study material, giving resourceType 0 and no batchId field; any
        // other value, e.g. 12, sends resourceType 1 and batchId 12.
        body.addProperty("resourceType", batchId == -1 ? 0 : 1);
        if (batchId != -1) body.addProperty("batchId", batchId);
        // createdByName comes from the DataManager's stored user name, not from a parameter.
        body.addProperty("createdByName", getDataManager().getUserName());
        // The view receives the parentFolderId as passed, not the clamped value sent, and the full
        // tag list including unselected entries.
        send(getDataManager().createStudyMaterialFolder(getDataManager().getAccessToken(), body),
                () -> getView().onVideoFolderCreated(name, tags, parentFolderId));
    }

    public void editFolder(int folderId, String name, ArrayList<NameId> tags, int batchId) {
        // An edit body carries only name, tags and tagIds; it has no parent, resource type or
        // batch field.
        send(getDataManager().updateStudyMaterialFolder(getDataManager().getAccessToken(), folderId, folder(name, tags)),
                () -> getView().onFolderEdited(name, tags));
    }

    /** A free videos folder. */
    public void createSubfolder(String name, ArrayList<NameId> tags, int parentFolderId) {
        // Same body shape as createFolder, but resourceType is always 0, there is no batch field,
        // and it goes to the resource-folder endpoint.
        JsonObject body = folder(name, tags);
        body.addProperty("parentId", Math.max(parentFolderId, 0));
        body.addProperty("resourceType", 0);
        send(getDataManager().createResourceFolder(getDataManager().getAccessToken(), body),
                () -> getView().onBatchVideosFolderCreated(name, tags));
    }

    public void editSubfolder(int folderId, String name, ArrayList<NameId> tags) {
        // Uses the same resource-folder update call as editBatchResourceFolder; only the view
        // callback differs.
        send(getDataManager().updateResourceFolder(getDataManager().getAccessToken(), folderId, folder(name, tags)),
                () -> getView().onSubfolderEdited(name, tags));
    }

    /** A batch's videos folder. */
    public void createBatchResourceFolder(String name, ArrayList<NameId> tags, int parentFolderId, String batchCode) {
        JsonObject body = folder(name, tags);
        body.addProperty("parentId", Math.max(parentFolderId, 0));
        body.addProperty("resourceType", 1);
        // The batch is named by its code, not by an id; a null batchCode is stored by Gson as a
        // JSON null.
        body.addProperty("batchCode", batchCode);
        send(getDataManager().createResourceFolder(getDataManager().getAccessToken(), body),
                () -> getView().onBatchResourceFolderCreated(name, tags));
    }

    public void editBatchResourceFolder(int folderId, String name, ArrayList<NameId> tags, String batchCode) {
        send(getDataManager().updateResourceFolder(getDataManager().getAccessToken(), folderId, folder(name, tags)),
                () -> getView().onBatchResourceFolderEdited(name, tags));
    }

    /** The name and the selected tags (as records and as ids, which the lists filter on). */
    private JsonObject folder(String name, ArrayList<NameId> tags) {
        // selected() accepts a null list, so null tags produce empty tags and tagIds arrays rather
        // than failing.
        ArrayList<NameId> chosen = selected(tags);
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        JsonArray ids = new JsonArray();
        JsonArray records = new JsonArray();
        // Both arrays are filled in the same pass, so tags and tagIds always list the same tags in
        // the same order; e.g. one selected tag with id 3 and name Algebra gives tags [{id 3, name
        // Algebra}] and tagIds [3].
        for (NameId tag : chosen) {
            ids.add(tag.getId());
            JsonObject record = new JsonObject();
            record.addProperty("id", tag.getId());
            record.addProperty("name", tag.getName());
            records.add(record);
        }
        body.add("tags", records);
        body.add("tagIds", ids);
        return body;
    }

    private static ArrayList<NameId> selected(ArrayList<NameId> tags) {
        ArrayList<NameId> chosen = new ArrayList<>();
        // Keeps list order and any duplicates; a null list gives an empty list, never null.
        if (tags != null) for (NameId tag : tags) if (tag.isSelected()) chosen.add(tag);
        return chosen;
    }

    /**
     * Shared by every create and edit: the call is tracked in the composite disposable, runs on
     * io, and is delivered on ui. The reply body is ignored and only the done callback runs.
     */
    private void send(Observable<?> call, Runnable done) {
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // If the view detached while the call ran, done is skipped, so no callback
                    // reaches a view that is gone.
                    if (isViewAttached()) done.run();
                }, this::onError));
    }

    private void onError(Throwable e) {
        // Any error that is not a RetrofitException reaches handleApiError as null; every failure
        // is tagged API_FOLDER, and nothing happens when no view is attached.
        if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_FOLDER");
    }
}
