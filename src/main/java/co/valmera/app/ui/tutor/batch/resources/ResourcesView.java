/*
 * Callbacks the videos-tab presenter uses to deliver a level's folders and videos, the tags to
 * filter by, and the outcome of a delete or a visibility change, and to ask the screen to reload.
 */
package co.valmera.app.ui.tutor.batch.resources;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.ui.base.BaseView;

/** The videos tab (or a videos folder): a level's folders and videos, the tags to filter by, changes made. */
public interface ResourcesView extends BaseView {
    void onResourcesFetched(FreeResourceV2ApiModel freeResourceV2ApiModel);

    void onTagsSelected(ArrayList<NameId> tags);

    void onResourceDeleted();

    void onVideoStatusChanged(boolean active);

    /**
     * Called right after onResourceDeleted.
     */
    void refreshData();

    void reloadResources();

    void addResourceItems(ArrayList<ResourceItem> resourceItems, int skip);

    String getBatchCodeForTracking();
}
