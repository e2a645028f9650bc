/*
 * Callbacks the presenter makes on the registered users' screen: a page of users to show, a reload
 * after a deletion, and a delete event to log.
 */
package co.valmera.app.ui.tutor.deleteuser;

import co.valmera.app.data.model.user.DeleteUserApiModel;
import co.valmera.app.ui.base.BaseView;

/** The registered users' screen. */
public interface DeleteUserView extends BaseView {
    void showUsers(DeleteUserApiModel.DeleteUsersData deleteUsersData);

    /** After users were deleted: the list again from the first page. */
    void onRetry();

    void logDeleteEvent(boolean single);
}
