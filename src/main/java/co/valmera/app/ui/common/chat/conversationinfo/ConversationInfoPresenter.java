/*
 * Holds the state of a conversation's info screen: the conversation, its participants, and a
 * replies flag derived from the conversation's turnOffReplyStatus. setConversation must run before
 * updateReplySetting, which reads the conversation's id. The view flips replyEnabled with
 * setReplyEnabled and then calls updateReplySetting. That sends the flag as a status (0 for on, 1
 * for off); success copies the status into the conversation, and failure restores the flag and the
 * view's switch. mapToContacts turns participants into rows for the contacts list.
 */
package co.valmera.app.ui.common.chat.conversationinfo;

import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chat.Conversation;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

/** A conversation's participants and whether its replies are on, which the user may switch on the server. */
public class ConversationInfoPresenter<V extends ConversationInfoView> extends BasePresenter<V> {
    private Conversation conversation;
    private ArrayList<DbParticipant> participants = new ArrayList<>();
    private boolean replyEnabled;

    @Inject
    public ConversationInfoPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * The user is built from the data manager's stored id, name and image, not looked up in the
     * participant list.
     */
    public DbParticipant getCurrentUserParticipant() {
        DbParticipant me = new DbParticipant();
        me.setUserId(getDataManager().getCurrentUserId());
        me.setName(getDataManager().getUserName());
        me.setImageUrl(getDataManager().getUserImageUrl());
        return me;
    }

    public ArrayList<DbParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<DbParticipant> participants) {
        this.participants = participants;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        // Only a status of 0 counts as replies on; 1 or any other value counts as off.
        replyEnabled = conversation.getTurnOffReplyStatus() == 0;
    }

    public boolean isReplyEnabled() {
        return replyEnabled;
    }

    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    /** The participants as contact rows: the name, and "You" for the user. */
    public ArrayList<ContactModel> mapToContacts(ArrayList<DbParticipant> participants) {
        ArrayList<ContactModel> contacts = new ArrayList<>();
        for (DbParticipant participant : participants) {
            // Null entries are skipped, so the result can be shorter than the input.
            if (participant == null) continue;
            boolean me = participant.getUserId() == getDataManager().getCurrentUserId();
            contacts.add(new ContactModel(participant.getName(), me ? "You" : ""));
        }
        return contacts;
    }

    /** Turns the conversation's replies on or off on the server; a failure puts the switch back. */
    public void updateReplySetting() {
        // The value is captured so both callbacks act on what was sent, even if the switch moves
        // again before the reply. For example, switching off gives wanted false and sends 1; on
        // failure replyEnabled returns to true and the switch is checked again.
        boolean wanted = replyEnabled;
        JsonObject update = new JsonObject();
        update.addProperty("turnOffReplyStatus", wanted ? 0 : 1);
        getCompositeDisposable().add(getDataManager().updateConversation(getDataManager().getAccessToken(), conversation.getConversationId(), update)
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> conversation.setTurnOffReplyStatus(wanted ? 0 : 1), e -> {
                    // The flag is restored even when the view is detached, so it still matches the
                    // conversation the next time the screen reads it.
                    replyEnabled = !wanted;
                    if (isViewAttached()) {
                        getView().setRepliesChecked(!wanted);
                        // Errors that are not RetrofitException reach handleApiError as null.
                        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_CHAT_REPLIES");
                    }
                }));
    }
}
