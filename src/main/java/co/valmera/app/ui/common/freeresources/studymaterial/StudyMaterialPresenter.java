/*
 * Loads and edits one level of study material for a view. Callers set batchId, folderId and
 * resourceType, call resetPagination for a fresh list, then call fetchStudyMaterial once per page.
 * Each success advances page and recomputes totalCount and hasMoreItems, which the view reads to
 * decide whether to ask for more. The batch link found at a root load is kept in link so that
 * saveStudyMaterialLink can update it. Every change request ends in whenDone, which tells the view
 * to reload.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ListResponse;
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse;
import co.valmera.app.data.model.freeresources.StudyMaterialModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A level of study material (free resources, resourceType 0, or a batch's, 1; folderId 0 is the root), a page at a
 * time: its folders, its files and, at a batch's root, the batch's external link.
 */
public class StudyMaterialPresenter<V extends StudyMaterialView> extends BasePresenter<V> {
    private static final int PAGE_SIZE = 20;

    /**
     * -1 until set, and sent only for resourceType 1.
     */
    private int batchId = -1;
    private int folderId;
    private int resourceType;
    /**
     * The next page to ask for, counted from 1.
     */
    private int page = 1;
    private int totalCount;
    /**
     * Set when a fetch starts and cleared when it succeeds or fails; read through isLoading.
     */
    private boolean loading;
    private boolean hasMoreItems = true;
    /**
     * The first link returned by the last batch-root load, or null when there was none.
     */
    private StudyMaterialModel link;

    @Inject
    public StudyMaterialPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void resetPagination() {
        page = 1;
        hasMoreItems = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    /** Folders and files of this level, as the last page counted them. */
    public int getTotalCount() {
        return totalCount;
    }

    public boolean isBatchOwner(int ownerId) {
        // Only a tutor can own a batch, so a student with a matching id still gets false.
        return isTutor() && ownerId == getDataManager().getTutorId();
    }

    /** The org's free study material is managed by its admins. */
    public boolean canManageFreeResources() {
        return getDataManager().hasPermission("PERMISSION_ADMIN");
    }

    /**
     * Folders name their level with parentId and files with folderId. For example, resourceType 1,
     * batchId 42 and folderId 0 give resourceType=1, batchId=42, parentId=0.
     */
    private Map<String, String> levelFilters(String parentField) {
        Map<String, String> filters = new HashMap<>();
        filters.put("resourceType", String.valueOf(resourceType));
        if (resourceType == 1) filters.put("batchId", String.valueOf(batchId));
        filters.put(parentField, String.valueOf(folderId));
        return filters;
    }

    /** tagIds: "3,7,12" (null or empty: no tag filter); sort: the field (createdAt newest first). */
    public void fetchStudyMaterial(String tagIds, String search, String sort) {
        loading = true;
        if (isViewAttached()) getView().showRefreshing();
        // A comma list such as 5,9 becomes two tag ids, and no trimming is done, so spaces stay in
        // the ids.
        List<String> tags = TextUtils.isEmpty(tagIds) ? null : Arrays.asList(tagIds.split(","));
        Map<String, String> paging = new HashMap<>();
        paging.put("_limit", String.valueOf(PAGE_SIZE));
        paging.put("_page", String.valueOf(page));
        if (!TextUtils.isEmpty(search)) paging.put("_q", search);
        if (sort != null) {
            paging.put("_sort", sort);
            // Only the createdAt sort asks for descending order, and other sorts send no _order.
            if (sort.equals(Analytics.SortType.CREATED_AT.getValue())) paging.put("_order", "desc");
        }
        Map<String, String> folderFilters = levelFilters("parentId");
        folderFilters.putAll(paging);
        Map<String, String> fileFilters = levelFilters("folderId");
        // Both requests share one paging map, so a page number advances folders and files
        // together.
        fileFilters.putAll(paging);
        String token = getDataManager().getAccessToken();
        // The link is fetched only at a batch's root level, and elsewhere no link request is made.
        Observable<ListResponse<StudyMaterialModel>> links = resourceType == 1 && folderId == 0
                ? getDataManager().getStudyMaterialLinks(token, batchId) : Observable.just(new ListResponse<>());
        // zip emits once all three answers arrive, and if any request fails, the whole load fails
        // into onError.
        getCompositeDisposable().add(Observable.zip(getDataManager().getStudyMaterialFolders(token, folderFilters, tags),
                        getDataManager().getStudyMaterialFiles(token, fileFilters, tags), links,
                        (folders, files, linkList) -> {
                            // Runs on the io thread, before the result reaches the view.
                            link = linkList.getData().isEmpty() ? null : linkList.getData().get(0);
                            return new MultilevelFolderResponse.MultilevelFolder(folders.getData(), folders.getCount(),
                                    files.getData(), files.getCount(), link);
                        })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(data -> {
                    loading = false;
                    totalCount = data.getFoldersCount() + data.getAttachmentsCount();
                    // There are more pages while the larger list is unfinished. With 20 per page,
                    // 45 folders and 10 files, page 2 gives 40 < 45, so there are more; page 3
                    // gives 60, so there are none.
                    hasMoreItems = page * PAGE_SIZE < Math.max(data.getFoldersCount(), data.getAttachmentsCount());
                    // Advanced even when the view has gone, so the next call asks for the
                    // following page.
                    page++;
                    if (!isViewAttached()) return;
                    getView().stopRefreshing();
                    getView().showFolderContent(data);
                }, e -> onError(e, "API_STUDY_MATERIAL")));
    }

    public void fetchTags(String batchCode) {
        getCompositeDisposable().add(getDataManager().getTags(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The tag list reaches the view through onTagsSelected.
                    if (isViewAttached()) getView().onTagsSelected(response.getData());
                }, e -> onError(e, "API_TAGS")));
    }

    /** The uploaded files become files of this level. */
    public void saveAttachments(ArrayList<Attachment> attachments) {
        List<Observable<?>> calls = new ArrayList<>();
        for (Attachment attachment : attachments) {
            JsonObject body = new JsonObject();
            body.addProperty("url", attachment.getUrl());
            body.addProperty("fileName", attachment.getFileName());
            // The file name doubles as the displayed name.
            body.addProperty("name", attachment.getFileName());
            body.addProperty("format", attachment.getFormat());
            body.addProperty("createdByName", getDataManager().getUserName());
            body.addProperty("resourceType", resourceType);
            if (resourceType == 1) body.addProperty("batchId", batchId);
            body.addProperty("folderId", folderId);
            calls.add(getDataManager().addStudyMaterialFile(getDataManager().getAccessToken(), body));
        }
        // concat sends the adds one after another. An empty list completes at once and still
        // triggers onDataChanged.
        whenDone(Observable.concat(calls));
    }

    /** Adds the batch's link, or replaces it (update); an empty link removes it. */
    public void saveStudyMaterialLink(String batchCode, String url, Boolean update) {
        JsonObject body = new JsonObject();
        body.addProperty("batchStudyMaterialUrl", url);
        String token = getDataManager().getAccessToken();
        // update must not be null, as it is unboxed, and without a held link an update request
        // still creates a new one.
        if (update && link != null) {
            whenDone(getDataManager().updateStudyMaterialLink(token, link.getId(), body));
        } else {
            body.addProperty("batchId", batchId);
            body.addProperty("batchCode", batchCode);
            body.addProperty("name", "Study material link");
            body.addProperty("createdByName", getDataManager().getUserName());
            whenDone(getDataManager().createStudyMaterialLink(token, body));
        }
    }

    public void deleteFolder(int id) {
        whenDone(getDataManager().deleteStudyMaterialFolder(getDataManager().getAccessToken(), id));
    }

    public void deleteAttachment(Attachment attachment) {
        whenDone(getDataManager().deleteStudyMaterialFile(getDataManager().getAccessToken(), attachment.getId()));
    }

    private void whenDone(Observable<?> call) {
        // toList turns all emissions into one success, so the view reloads once after the last
        // response.
        getCompositeDisposable().add(call.toList()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(done -> {
                    if (isViewAttached()) getView().onDataChanged();
                }, e -> onError(e, "API_STUDY_MATERIAL_UPDATE")));
    }

    private void onError(Throwable e, String apiName) {
        loading = false;
        if (!isViewAttached()) return;
        getView().stopRefreshing();
        // Errors other than RetrofitException reach handleApiError as null.
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, apiName);
    }
}
