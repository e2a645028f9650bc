/*
 * Declares what the offline downloads screen does for its presenter: toggle a refresh indicator
 * and take the fetched or reduced list of videos.
 */
package co.valmera.app.ui.screens.offline.downloads;

import java.util.ArrayList;

import co.valmera.app.data.model.content.ContentItem;
import co.valmera.app.ui.base.BaseView;

public interface OfflineDownloadView extends BaseView {
    void showRefreshing();

    void hideRefreshing();

    /** The user's course videos that may be kept offline (the screen keeps those with a download). */
    void onOfflineContentFetched(ArrayList<ContentItem> list);
}
