/*
 * What the parent edit presenter reports back: the saved name and mobile, or the parent's removal.
 */
package co.valmera.app.ui.tutor.editstudentparent;

import co.valmera.app.ui.base.BaseView;

/** The student's parent's edit screen. */
public interface EditStudentParentView extends BaseView {
    void onProfileUpdated(String name, String mobile);

    void onParentDeleted();
}
