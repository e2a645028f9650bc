/*
 * Calls the presenter makes on the UI thread while the view is attached: the participants list, a
 * new group's id, the new name, and a request to reload after a participant edit.
 */
package co.valmera.app.ui.common.chat.group;

import co.valmera.app.data.model.chatV2.ParticipantsResponseModel;
import co.valmera.app.ui.base.BaseView;

/** The group screen (new group or a group's participants) as its presenter sees it. */
public interface ParticipantsView extends BaseView {
    void showParticipants(ParticipantsResponseModel data, boolean freshStart);

    void onGroupCreated(int conversationId);

    void onGroupNameUpdated(String name);

    void reloadParticipants();
}
