/*
 * Lets the presenter put the replies switch back after a failed update.
 */
package co.valmera.app.ui.common.chat.conversationinfo;

import co.valmera.app.ui.base.BaseView;

/** The conversation details screen as its presenter sees it. */
public interface ConversationInfoView extends BaseView {
    void setRepliesChecked(boolean isChecked);
}
