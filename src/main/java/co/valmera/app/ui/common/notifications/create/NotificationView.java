package co.valmera.app.ui.common.notifications.create;

import co.valmera.app.ui.base.BaseView;

/** The create/edit notification screen. */
public interface NotificationView extends BaseView {
    /** The notification was stored: the screen closes. */
    void closeScreen();
}
