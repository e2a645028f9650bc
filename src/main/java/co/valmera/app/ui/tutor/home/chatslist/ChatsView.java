/*
 * Callbacks through which a presenter drives the chats tab: the bottom-sheet options and header
 * title, the refresh spinner, one changed conversation, and three loaded lists. The lists are all
 * conversations (as a server response), un-replied ones and disappearing groups, each sent with
 * whether it replaces the list and with the title to show above it.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import java.util.ArrayList;

import co.valmera.app.data.model.chatV2.BottomSheetOption;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.ConversationModelV2;
import co.valmera.app.ui.base.BaseView;

/** The chats tab as its presenter sees it. */
public interface ChatsView extends BaseView {
    void updateBottomSheetOptions(ArrayList<BottomSheetOption> options);

    void setHeaderTitle(String title);

    void showRefreshing();

    void hideRefreshing();

    void onConversationUpdated(Conversation conversation);

    void onConversationsLoaded(boolean isRefresh, ConversationModelV2.ConversationResponse response, String conversationTitle);

    void onUnRepliedConversationsLoaded(boolean isRefresh, ArrayList<Conversation> conversations, String conversationHeaderTitle);

    void onDisappearingGroupsLoaded(boolean isRefresh, ArrayList<Conversation> conversations, String conversationTitle);
}
