/*
 * The screen that receives the fetched recipients model and the type whose list it should display.
 */
package co.valmera.app.ui.common.notifications.create.recipients.details;

import co.valmera.app.data.model.notifications.NotificationRecipientsModel;
import co.valmera.app.ui.base.BaseView;

/** All the batches or all the courses, to pick a notification's recipients from. */
public interface RecipientDetailsView extends BaseView {
    void showRecipients(NotificationRecipientsModel recipientModel, String recipientType);
}
