/*
 * A confirm-dialog listener for the chat window: the positive button deletes the conversation
 * through the window's presenter, using the window's conversation id; the negative button does
 * nothing.
 */
package co.valmera.app.ui.common.chat.window;

import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;

/** Deletes the one-to-one conversation once the user confirms. */
public class DeleteConversationListener implements MessageDialog.ConfirmListener {
    private final ChatWindowActivity activity;

    public DeleteConversationListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void positiveBtnClick(int which) {
        activity.presenter.deleteConversation(activity.conversationId);
    }

    @Override
    public void negativeBtnClick(int which) {
    }
}
