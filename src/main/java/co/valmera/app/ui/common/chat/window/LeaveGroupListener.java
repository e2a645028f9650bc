/*
 * A confirm-dialog listener for the chat window: the positive button removes the user from the
 * group through the window's presenter and conversation id; the negative button does nothing.
 */
package co.valmera.app.ui.common.chat.window;

import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;

/** Leaves the group once the user confirms. */
public class LeaveGroupListener implements MessageDialog.ConfirmListener {
    private final ChatWindowActivity activity;

    public LeaveGroupListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void positiveBtnClick(int which) {
        activity.presenter.leaveGroup(activity.conversationId);
    }

    @Override
    public void negativeBtnClick(int which) {
    }
}
