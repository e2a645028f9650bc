/*
 * Gives the compose screen its server calls: the batch list, the SMS count, SMS sending and
 * broadcast sending. Each one runs on the io scheduler and delivers its result on the UI. All of
 * them except the SMS count go through call, which hides loading and passes failures to
 * handleApiError under one tag.
 */
package co.valmera.app.ui.tutor.compose;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chat.Message;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import rebus.permissionutils.PermissionEnum;

/**
 * The composer's server calls: the tutor's batches, the SMS count of the text (the server counts), an enquiry's
 * SMS (one or several enquiries; the server keeps it in sms_messages), a broadcast to the recipients chosen.
 */
public class CreateMessagePresenter<V extends CreateMessageView> extends BasePresenter<V> {

    @Inject
    public CreateMessagePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** Voice notes are the tutors'. */
    public int getVoiceNoteFlag() {
        // Returns the YES value for tutors and NO for everyone else, as Analytics.YesNo defines
        // them.
        return isTutor() ? Analytics.YesNo.YES.getValue() : Analytics.YesNo.NO.getValue();
    }

    /** The app's constants for the manifest permissions. */
    public PermissionEnum[] buildPermissions(String... permissions) {
        PermissionEnum[] asked = new PermissionEnum[permissions.length];
        // Keeps the order given; an empty argument list gives an empty array.
        for (int i = 0; i < permissions.length; i++) asked[i] = PermissionEnum.fromManifestPermission(permissions[i]);
        return asked;
    }

    public void fetchBatches() {
        call(getDataManager().getTutorBatchList(getDataManager().getAccessToken(), getDataManager().getTutorId()),
                batches -> getView().onBatchesFetched(batches));
    }

    public void fetchSmsCount(String text, String messageType, String batchName) {
        // Runs outside call: it hides no loading, and a failed count reaches the view with nothing
        // at all.
        getCompositeDisposable().add(getDataManager().getSmsCount(getDataManager().getAccessToken(), text, messageType, batchName)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(count -> {
                    if (isViewAttached()) getView().onSmsCountFetched(count.getData());
                }, e -> {
                }));
    }

    public void sendSms(String message, String mobile, int enquiryId, int caretakerTutorId) {
        JsonObject sms = new JsonObject();
        sms.addProperty("messageText", message);
        sms.addProperty("mobile", mobile);
        sms.addProperty("enquiryId", enquiryId);
        // -1 means no caretaker, so the user's own tutor id is sent; any other value, say 40, is
        // sent as given.
        sms.addProperty("tutorId", caretakerTutorId == -1 ? getDataManager().getTutorId() : caretakerTutorId);
        sendMultipleSms(sms);
    }

    /** The enquiries' filter (or one enquiry) with the text, "messageText". */
    public void sendMultipleSms(JsonObject sms) {
        // tutorId is filled only when the caller left it out, so the one set by sendSms is kept.
        if (!sms.has("tutorId")) sms.addProperty("tutorId", getDataManager().getTutorId());
        call(getDataManager().sendSms(getDataManager().getAccessToken(), sms), sent -> getView().onSmsSent());
    }

    public void sendBroadcastMessage(ArrayList<Selectable> recipients, Message message) {
        // Gson serializes the message's fields under their own names; createdBy and
        // selectedUserIds are added after that. An empty recipients list sends an empty array.
        JsonObject broadcast = new Gson().toJsonTree(message).getAsJsonObject();
        broadcast.addProperty("createdBy", getDataManager().getCurrentUserId());
        JsonArray ids = new JsonArray();
        for (Selectable recipient : recipients) ids.add(recipient.getItemId());
        broadcast.add("selectedUserIds", ids);
        call(getDataManager().sendBroadcast(getDataManager().getAccessToken(), broadcast), sent -> {
            getView().trackBroadcastSent();
            getView().onBroadcastSent();
        });
    }

    /**
     * The shared result path. If the view is gone, the reply is dropped. Otherwise loading is
     * hidden before the caller's step runs. Failures that are not a RetrofitException reach
     * handleApiError as null.
     */
    private <T> void call(Observable<T> request, Consumer<T> then) {
        getCompositeDisposable().add(request.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    then.accept(reply);
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_COMPOSE");
                }));
    }
}
