/*
 * Parent home that shows the selected child's name as the toolbar subtitle on every resume, so a
 * child switched elsewhere appears on return.
 */
package co.valmera.app.ui.parent.home;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.student.home.StudentHomeActivity;

/**
 * The parent's home: the student home of the selected child (its tabs come for the parent's type), with the child
 * named under the title. The drawer's parent header shows the child and switches to another.
 */
public class ParentHomeActivity extends StudentHomeActivity {

    @Override
    public void onResume() {
        super.onResume();
        StudentBaseModel child = findSelectedStudent(getPresenter().getParentDetails().getChildren());
        // If no child matches, the subtitle is cleared.
        if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(child == null ? null : child.getName());
    }
}
