/*
 * Contract a study-material screen implements for its presenter: it shows one folder's contents,
 * takes the tags picked for filtering, shows and stops the refresh indicator, and loads again on a
 * swipe, a retry or a reload.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse;
import co.valmera.app.ui.base.BaseView;

/** The study-material list: a level's folders and files, the tags to filter by, reloads. */
public interface StudyMaterialView extends BaseView {
    void showFolderContent(MultilevelFolderResponse.MultilevelFolder data);

    void onTagsSelected(ArrayList<NameId> list);

    /** Something was added, changed or removed: the list reloads. */
    void onDataChanged();

    void showRefreshing();

    void stopRefreshing();

    void loadData(boolean swipeRefresh);

    void onRetry();

    void onReload();
}
