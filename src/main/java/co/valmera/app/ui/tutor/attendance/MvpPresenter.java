/*
 * Drives the attendance screen. Every request body starts from the same batch, date and class
 * fields, then adds the marks, the SMS flag or the topic. All four calls share one helper: it
 * shows loading first and switches to the UI thread. It then hides loading and either runs the
 * step's own reaction or reports the error under that call's API tag. Topic edits go to the same
 * update endpoint as changed marks.
 */
package co.valmera.app.ui.tutor.attendance;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ItemResponse;
import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * A batch's attendance sheet for a date and class (classId -1: no class): loading it, marking it (the present
 * students' ids), updating it (the ids whose mark changed) and its topic. The SMS choice goes with the marks.
 */
public class MvpPresenter<V extends AttendanceView> extends BasePresenter<V> {

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    public boolean isHelpVideoAvailable() {
        // Help videos are offered only to tutors.
        return isTutor();
    }

    public boolean isOwner(int ownerId) {
        // True when the sheet's owner is the signed-in tutor.
        return ownerId == getDataManager().getTutorId();
    }

    public void loadAttendance(int batchId, String date, int classId) {
        getView().showLoading();
        call(getDataManager().getAttendanceSheet(getDataManager().getAccessToken(), batchId, date, classId), "API_LOAD_ATTENDANCE", sheet -> {
            // A reply with null data means no sheet exists yet for that date and class, which the
            // view handles apart from a loaded sheet.
            if (sheet.getData() == null) getView().onNoAttendanceData();
            else getView().onAttendanceLoaded(sheet.getData());
        });
    }

    public void markAttendance(int batchId, String date, JsonArray presentIds, boolean sendSms, int classId, String topic) {
        JsonObject body = sheet(batchId, date, classId);
        body.add("presentIds", presentIds);
        body.addProperty("sendSms", sendSms);
        // The topic goes with the first marking, so a new sheet gets its marks and topic in one
        // request.
        body.addProperty("topicName", topic);
        getView().showLoading();
        call(getDataManager().markAttendance(getDataManager().getAccessToken(), body), "API_MARK_ATTENDANCE", sheet -> {
            getView().onAttendanceMarked(sendSms);
            // After a successful mark the sheet exists, so later changes go through
            // updateAttendance.
            getView().switchToUpdateMode();
        });
    }

    public void updateAttendance(int batchId, String date, JsonArray changedIds, boolean sendSms, int classId) {
        JsonObject body = sheet(batchId, date, classId);
        body.add("changedIds", changedIds);
        body.addProperty("sendSms", sendSms);
        getView().showLoading();
        call(getDataManager().updateAttendanceSheet(getDataManager().getAccessToken(), body), "API_UPDATE_ATTENDANCE", sheet -> {
            getView().onAttendanceUpdated(sendSms);
            // The view reloads after an update, so its rows and the loaded marks it compares
            // against match the server again.
            getView().loadAttendance();
        });
    }

    public void saveTopic(int batchId, String date, String topic, int classId) {
        JsonObject body = sheet(batchId, date, classId);
        // Only the topic is added, so this update carries no changedIds or sendSms.
        body.addProperty("topicName", topic);
        getView().showLoading();
        call(getDataManager().updateAttendanceSheet(getDataManager().getAccessToken(), body), "API_SAVE_TOPIC", sheet -> {
            getView().logTopicMarked();
            getView().onTopicUpdated();
            getView().showCurrentTopic();
        });
    }

    private static JsonObject sheet(int batchId, String date, int classId) {
        JsonObject body = new JsonObject();
        body.addProperty("batchId", batchId);
        body.addProperty("date", date);
        body.addProperty("classId", classId);
        return body;
    }

    private void call(Observable<ItemResponse<AttendanceItemModel>> request, String apiName, Consumer<ItemResponse<AttendanceItemModel>> then) {
        getCompositeDisposable().add(request.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    // A reply that arrives after the view has detached is dropped, and the loading
                    // state is left as it was.
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    then.accept(reply);
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // On error the step's reaction is skipped; only the error handler runs.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, apiName);
                }));
    }
}
