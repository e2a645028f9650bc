/*
 * Builds one JSON body from the message itself plus the recipient fields, posts it, and reports to
 * the view on the UI scheduler. The subscription is held in the composite disposable. A reply that
 * arrives after the view is detached is ignored.
 */
package co.valmera.app.ui.common.chat.broadcast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chat.Message;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;

/**
 * Sends a broadcast to the server ("broadcasts"): the message and its recipients, chosen one by one or
 * as everyone matching the filters (batches, courses, user types, app downloads) less those unchosen.
 */
public class CreateBroadcastPresenter<V extends CreateBroadcastView> extends BasePresenter<V> {

    @Inject
    public CreateBroadcastPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** Voice notes are the tutors'. */
    public int getVoiceNoteStatus() {
        // Gives the analytics yes/no value: YES for tutors, NO for everyone else.
        return isTutor() ? Analytics.YesNo.YES.getValue() : Analytics.YesNo.NO.getValue();
    }

    private static ArrayList<Integer> ids(ArrayList<ChatUser> users) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Only user ids are sent; an empty list becomes an empty array.
        for (ChatUser user : users) ids.add(user.getUserId());
        return ids;
    }

    public void sendBroadcast(ArrayList<Integer> courseIds, ArrayList<Integer> batchIds, ArrayList<Integer> userTypeIds,
                              ArrayList<Integer> appDownloadIds, ArrayList<ChatUser> selectedUsers, ArrayList<ChatUser> unselectedUsers,
                              boolean isAllSelected, Message message, String format) {
        Gson gson = new Gson();
        JsonObject broadcast = gson.toJsonTree(message).getAsJsonObject();
        // Fields added after serialising replace any field of the same name taken from the
        // message.
        broadcast.addProperty("createdBy", getDataManager().getCurrentUserId());
        broadcast.add("courseIds", gson.toJsonTree(courseIds));
        broadcast.add("batchIds", gson.toJsonTree(batchIds));
        broadcast.add("userTypeIds", gson.toJsonTree(userTypeIds));
        broadcast.add("appDownloadIds", gson.toJsonTree(appDownloadIds));
        broadcast.add("selectedUserIds", gson.toJsonTree(ids(selectedUsers)));
        broadcast.add("unselectedUserIds", gson.toJsonTree(ids(unselectedUsers)));
        // Example: with isAllSelected true, batch 4 as the filter and user 12 unselected, everyone
        // in batch 4 but user 12 receives it. With isAllSelected false, selectedUserIds names the
        // recipients.
        broadcast.addProperty("isAllSelected", isAllSelected);
        broadcast.addProperty("format", format);
        getCompositeDisposable().add(getDataManager().sendBroadcast(getDataManager().getAccessToken(), broadcast)
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    // Both branches check the view first, because the reply may arrive after the
                    // screen has closed.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().showMessage("Broadcast sent!");
                    getView().finishWithResult();
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // Only Retrofit failures pass their details to handleApiError; any other error
                    // arrives there as null.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_CHAT_BROADCAST");
                }));
    }
}
