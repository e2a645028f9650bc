/*
 * Declares what the profile section editor receives from its adapter and presenter. showProgress
 * and hideProgress default to BaseView's loading indicator, so implementers may leave them out.
 */
package co.valmera.app.ui.common.edituserprofile;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.studentprofile.info.InfoItemModel;
import co.valmera.app.ui.base.BaseView;

/** The editor of one profile section: its fields' changes, a file field opened, and the saved section. */
public interface ProfileView extends BaseView {
    void onFileClicked(InfoItemModel item);

    void updateSubSection(int position, InfoItemModel item, boolean shouldNotifyAdpater);

    void clearSubSection(int position);

    void onProfileUpdated(BaseResponseModel baseResponseModel);

    default void showProgress() {
        showLoading();
    }

    default void hideProgress() {
        hideLoading();
    }
}
