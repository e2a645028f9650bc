/*
 * The recipients screen, which receives all three recipient groups together once they have loaded.
 */
package co.valmera.app.ui.common.notifications.create.recipients;

import co.valmera.app.data.model.notifications.NotificationRecipientsModel;
import co.valmera.app.ui.base.BaseView;

/** The recipient groups of a new notification. */
public interface NotificationRecipientsView extends BaseView {
    void showRecipients(NotificationRecipientsModel notificationRecipientsModel);
}
