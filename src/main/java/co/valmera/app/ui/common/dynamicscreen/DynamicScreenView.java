package co.valmera.app.ui.common.dynamicscreen;

import co.valmera.app.ui.base.BaseView;

/** The stand-alone screen that hosts one home tab. */
public interface DynamicScreenView extends BaseView {
    /** Whether the hosted tab is the chats list in front (a chats tab asks its host). */
    boolean isChatsTabActive();
}
