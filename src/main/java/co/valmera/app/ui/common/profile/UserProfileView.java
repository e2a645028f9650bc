/*
 * Screens that show a profile loaded by MvpPresenter and react to its edits.
 */
package co.valmera.app.ui.common.profile;

import co.valmera.app.data.model.studentprofile.TabsResponseModel;
import co.valmera.app.ui.base.BaseView;

/** A user's profile screen: its tabs, picture changes, the student's active flag, and closing after a removal. */
public interface UserProfileView extends BaseView {
    void onTabsLoaded(TabsResponseModel.TabsResponse response);

    void onProfileImageUpdated(String url);

    void onProfileImageRemoved();

    void setActiveStatus(int status);

    void onClose();

    /**
     * A default that routes a string resource to BaseView's showToastRes, so implementers need not
     * write it.
     */
    default void showMessage(int resId) {
        showToastRes(resId);
    }
}
