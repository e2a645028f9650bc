/*
 * Every call ChatPresenter makes on the chat window: the refresh indicator, loaded conversations,
 * messages and users, action results, sending through the service, and finishing.
 */
package co.valmera.app.ui.common.chat.window;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseView;

/** The chat window as its presenter sees it. */
public interface ChatWindowView extends BaseView {
    void closeScreen();

    void hideRefreshing();

    void showRefreshing();

    void onChatInitiated();

    void onChatError();

    void onChatCreated();

    void onGroupLeft();

    void finishWithResult();

    String getCurrentTimestamp();

    String generateIdentifierKey();

    void applyDefaultText();

    void showNoInternet(boolean hide);

    void onConversationLoaded(Conversation conversation);

    void onMessagesLoaded(boolean refresh, ArrayList<MessageV2> messages);

    void onUsersLoaded(List<ChatUser> chatUserList);

    /**
     * ChatPresenter reports 1 for a deleted group, 2 for deleted messages, 3 for a cleared chat, 4
     * for a mute change and 5 for the reply setting; value echoes the request.
     */
    void onActionResult(int actionType, int value);

    void onMessageEdit(MessageV2 messageV2);

    void openDoodle(String path);

    void sendMessageViaService(MessageV2 message);

    BaseActivity getBaseActivity();
}
