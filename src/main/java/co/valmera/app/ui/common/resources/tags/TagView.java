/*
 * The callbacks the tag presenter calls: first when a new tag is requested, then with the created
 * tag.
 */
package co.valmera.app.ui.common.resources.tags;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BaseView;

/** The tag picker: a new tag made. */
public interface TagView extends BaseView {
    void onAddTagClicked();

    /** The new tag, picked. */
    void onTagSelected(NameId tag);
}
