/*
 * Presenter for the batch settings screen. loadBatchSettings resolves the batch by code and keeps
 * it in the batch field. It then fetches the owner and faculties in parallel and combines them
 * with the batch's archive state and permission switches. updatePermission and removeCoowner build
 * on that kept batch, so they need a load first; a saved permission replaces the batch with the
 * server's copy. Archiving takes two steps: an unconfirmed archive only reports what the batch
 * still holds, while a confirmed archive or any unarchive saves.
 */
package co.valmera.app.ui.tutor.batch.settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.data.model.batchV2.ArchiveBatchesResponse;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A batch's settings: its owner (the owner's tutor record), its faculties, its archive state and the co-owner
 * permissions (the batch's batchCoownerSettings, one switch each); archiving, deleting, removing a faculty and
 * who may do what (the owner; a Pro tutor for duplicating).
 */
public class MvpPresenter<V extends BatchSettingsView> extends BasePresenter<V> {
    /**
     * Null until loadBatchSettings resolves the code. Each successful permission save replaces it.
     */
    private BatchList batch;

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * Read fresh on every call.
     */
    private String token() {
        return getDataManager().getAccessToken();
    }

    public boolean hasOwnerAccess(int ownerId) {
        // Compares ids only. Unlike isBatchOwner in the overview presenter, it requires no tutor
        // role.
        return ownerId == getDataManager().getTutorId();
    }

    /** The Pro plan: premium type, or an active premium status. */
    public boolean isProTutor() {
        // Either condition alone is enough: type "premium" or status 1.
        return getDataManager().getPremiumType().contentEquals("premium") || getDataManager().getPremiumStatus() == 1;
    }

    /** Duplicating creates a batch: not while the org locks batch creation. */
    public boolean canDuplicateBatch() {
        return !getDataManager().hasPermission("PERMISSION_BATCH_CREATION_LOCKED");
    }

    /** Faculty members do not create batches, so they are not offered duplication. */
    public boolean shouldHideDuplicate() {
        return isFaculty();
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    public boolean isHelpVideoEnabled() {
        return isTutor();
    }

    /** The co-owners come with the batch settings (loadBatchSettings). */
    public void fetchCoowners() {
    }

    public void loadBatchSettings(String batchCode) {
        // showLoading is called without an attached check, so the view must be attached when this
        // starts.
        String token = token();
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getBatchByCode(token, batchCode).flatMap(found -> {
                    // Stored as a side effect on the io thread, before the owner and faculties
                    // arrive. Only the first lookup match is used.
                    batch = found.getData().get(0);
                    // zip waits for both replies. The owner's data is mapped to BatchOwner with
                    // Gson.
                    return Observable.zip(getDataManager().getTutor(token, batch.getOwnerId()), getDataManager().getBatchFaculties(token, batch.getBatchId()),
                            (owner, faculties) -> new BatchSettingsModel.BatchSettings(new Gson().fromJson(owner.getData(), BatchOwner.class),
                                    faculties.getData(), batch.getIsArchive(), permissions(batch.getBatchCoownerSettings())));
                })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(settings -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onBatchSettingsLoaded(settings);
                }, this::failed));
    }

    private static ArrayList<BatchCoownerSettingsModel> permissions(BatchCoownerSettings s) {
        // A batch without settings still gets all eight switches, read from a fresh settings
        // object.
        if (s == null) s = new BatchCoownerSettings();
        // The list order is fixed: attendance first, study material last.
        ArrayList<BatchCoownerSettingsModel> list = new ArrayList<>();
        list.add(new BatchCoownerSettingsModel("ATTENDANCE", "Mark attendance", s.getAttendancePermission()));
        list.add(new BatchCoownerSettingsModel("ANNOUNCEMENT", "Send announcements", s.getAnnouncementPermission()));
        list.add(new BatchCoownerSettingsModel("TEST", "Manage tests", s.getTestPermission()));
        list.add(new BatchCoownerSettingsModel("BATCH", "Edit batch details and timings", s.getBatchEditPermission()));
        list.add(new BatchCoownerSettingsModel("STUDENT", "Manage students", s.getStudentManagementPermission()));
        list.add(new BatchCoownerSettingsModel("VIDEO", "Manage videos", s.getResourceManagementPermission()));
        list.add(new BatchCoownerSettingsModel("ASSIGNMENT", "Manage assignments", s.getHomeworkManagementPermission()));
        list.add(new BatchCoownerSettingsModel("STUDYMATERIAL", "Manage study material", s.getStudyMaterialPermission()));
        return list;
    }

    /** Saves one co-owner permission into the batch's settings. */
    public void updatePermission(String batchCode, BatchCoownerSettings.PERMISSIONS permission, boolean enabled) {
        // Works on a copy made by a Gson round trip, so the kept batch keeps its old values if the
        // save fails. With no batch or no settings, it starts from a fresh object.
        BatchCoownerSettings settings = batch == null || batch.getBatchCoownerSettings() == null ? new BatchCoownerSettings() : new Gson().fromJson(new Gson().toJson(batch.getBatchCoownerSettings()), BatchCoownerSettings.class);
        // Only the chosen permission changes; the others go out as last loaded or saved.
        int value = enabled ? Analytics.YesNo.YES.getValue() : Analytics.YesNo.NO.getValue();
        switch (permission) {
            case ATTENDANCE: settings.setAttendancePermission(value); break;
            case ANNOUNCEMENT: settings.setAnnouncementPermission(value); break;
            case TEST: settings.setTestPermission(value); break;
            case BATCH_EDIT: settings.setBatchEditPermission(value); break;
            case STUDENT_MANAGEMENT: settings.setStudentManagementPermission(value); break;
            case RESOURCE_MANAGEMENT: settings.setResourceManagementPermission(value); break;
            case HOMEWORK_MANAGEMENT: settings.setHomeworkManagementPermission(value); break;
            case STUDY_MATERIAL_MANAGEMENT: settings.setStudyMaterialPermission(value); break;
        }
        JsonObject body = new JsonObject();
        // The whole settings object is sent, not just the changed switch.
        body.add("batchCoownerSettings", new Gson().toJsonTree(settings));
        getCompositeDisposable().add(getDataManager().getBatchByCode(token(), batchCode)
                .flatMap(found -> getDataManager().updateBatch(token(), found.getData().get(0).getBatchId(), body))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(updated -> {
                    // The server's updated batch becomes the base for the next change. A second
                    // toggle sent before this reply arrives starts from the older copy.
                    batch = updated.getData();
                    if (isViewAttached()) getView().onPermissionUpdated(permission);
                }, e -> {
                    // Loading was never shown here, so failed() is skipped; the view is told which
                    // switch did not save.
                    if (isViewAttached()) getView().onPermissionUpdateFailed(permission);
                }));
    }

    /**
     * Archiving (YES) first shows what the batch still holds (its online and offline tests and its assignments)
     * until confirmed; unarchiving (NO) and confirmed archiving save the batch's archive state.
     */
    public void updateArchiveStatus(String batchCode, int archive, int confirmed) {
        String token = token();
        // Only an unconfirmed archive takes the check path. NO, or YES with confirmed YES, goes
        // straight to saving.
        if (archive == Analytics.YesNo.YES.getValue() && confirmed != Analytics.YesNo.YES.getValue()) {
            getCompositeDisposable().add(getDataManager().getBatchByCode(token, batchCode).flatMap(found -> {
                        int id = found.getData().get(0).getBatchId();
                        return Observable.zip(getDataManager().getBatchTests(token, id), getDataManager().getBatchHomeworks(token, id), (tests, homeworks) -> {
                            int online = 0;
                            // For example, 5 tests with 2 marked isOnline 1, plus 4 homeworks,
                            // give ArchiveData(2, 3, 4). A test without isOnline counts as
                            // offline.
                            for (JsonObject test : tests.getData()) if (test.has("isOnline") && test.get("isOnline").getAsInt() == 1) online++;
                            return new ArchiveBatchesResponse.ArchiveData(online, tests.getData().size() - online, homeworks.getData().size());
                        });
                    })
                    .subscribeOn(getSchedulerProvider().io())
                    .observeOn(getSchedulerProvider().ui())
                    .subscribe(data -> {
                        // This path always sends status 0.
                        if (isViewAttached()) getView().onArchiveDataLoaded(data, 0);
                    }, this::failed));
            // Returns here so nothing is saved until the user confirms.
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("isArchive", archive);
        getCompositeDisposable().add(getDataManager().getBatchByCode(token, batchCode)
                .flatMap(found -> getDataManager().updateBatch(token, found.getData().get(0).getBatchId(), body))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(updated -> {
                    if (!isViewAttached()) return;
                    getView().onArchiveStatusChanged(archive);
                    // Any archive value other than YES gets the unarchived message.
                    getView().onSuccess(archive == Analytics.YesNo.YES.getValue() ? "Batch archived" : "Batch unarchived");
                }, this::failed));
    }

    public void deleteBatch(String batchCode) {
        String token = token();
        // showLoading is called without an attached check, so the view must be attached here too.
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getBatchByCode(token, batchCode)
                .flatMap(found -> getDataManager().deleteBatch(token, found.getData().get(0).getBatchId()))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(deleted -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // Tracking runs before onBatchDeleted.
                    getView().trackBatchDeletion();
                    getView().onBatchDeleted();
                }, this::failed));
    }

    /** Removes the faculty (a tutor, by its tutor id) from the batch. */
    public void removeCoowner(int tutorId) {
        String token = token();
        // Reads batch, so loadBatchSettings must have finished. The faculties are fetched again
        // rather than taken from the loaded settings.
        getCompositeDisposable().add(getDataManager().getBatchFaculties(token, batch.getBatchId())
                .flatMapIterable(faculties -> faculties.getData())
                .filter(faculty -> faculty.getTutorId() != null && faculty.getTutorId() == tutorId)
                .concatMap(faculty -> getDataManager().removeFaculty(token, faculty.getId()))
                .toList()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(removed -> {
                    // Success is reported even when no faculty matched, because an empty list also
                    // completes. The settings are not reloaded here.
                    if (isViewAttached()) getView().onSuccess("Faculty removed");
                }, this::failed));
    }

    private void failed(Throwable e) {
        if (!isViewAttached()) return;
        // hideLoading runs even for calls that never showed loading.
        getView().hideLoading();
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_BATCH_SETTINGS");
    }
}
