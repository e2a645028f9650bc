/*
 * The single-announcement screen as NoticePresenter sees it: analytics hooks fired before each
 * request, and callbacks after the server deletes or saves.
 */
package co.valmera.app.ui.tutor.batch.announcement.preview;

import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseView;

/** One announcement: deleted, or its text edited. */
public interface NoticeView extends BaseView {
    BaseActivity getActivityContext();

    String getDisplayTitle();

    void trackDeleteClick();

    void trackEditClick();

    void onDeleteSuccess();

    void onDescriptionEdited(String description);
}
