/*
 * Callbacks a notification's detail screen gets after deleting or editing it.
 */
package co.valmera.app.ui.common.notifications.details;

import co.valmera.app.ui.base.BaseView;

/** A sent or scheduled notification's details. */
public interface NotificationDetailView extends BaseView {
    void onNotificationDeleted();

    void showEditError(int recipient);

    void showDeleteError();
}
