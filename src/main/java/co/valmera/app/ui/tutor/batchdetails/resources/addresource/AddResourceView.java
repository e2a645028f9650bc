/*
 * Callbacks a presenter uses to drive the add-video screen: the looked-up video or null, the tag
 * list to offer, and the two signals used to record and finish an addition.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.resources.YoutubeItem;
import co.valmera.app.ui.base.BaseView;

/** The video form: the link's details (null: no such video), the tags offered, the video added. */
public interface AddResourceView extends BaseView {
    void showVideoDetails(YoutubeItem videoItem);

    void showInvalidLinkError();

    void onTagsSelected(ArrayList<NameId> tags);

    void trackAddResource();

    void onVideoAdded();

    co.valmera.app.ui.base.BaseActivity getBaseActivity();
}
