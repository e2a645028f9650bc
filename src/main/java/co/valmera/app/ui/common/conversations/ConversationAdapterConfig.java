/*
 * Picks the row layout that a conversation list inflates, with one subclass for each style.
 */
package co.valmera.app.ui.common.conversations;

import co.valmera.gca.R;

/** How a conversation list draws its rows: the chats tab's list, or the horizontal strips of cards. */
public abstract class ConversationAdapterConfig {
    /**
     * The layout must contain the ids that the adapter's view holder looks up, or those views come
     * back null.
     */
    public abstract int getItemLayout();

    public static class DefaultConversationConfig extends ConversationAdapterConfig {
        @Override
        public int getItemLayout() {
            return R.layout.item_conversation;
        }
    }

    public static class DisappearingGroupConfig extends ConversationAdapterConfig {
        @Override
        public int getItemLayout() {
            return R.layout.item_conversation_card;
        }
    }
}
