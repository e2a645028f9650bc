/*
 * Callbacks through which a presenter tells the picker screen that a course, a subject or any
 * NameId item was created.
 */
package co.valmera.app.ui.tutor.createbatch.selectitem;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BaseView;

/** The picker: a course or subject was created (and joins the list). */
public interface SelectMvpView extends BaseView {
    void onCourseCreated();

    void onSubjectCreated();

    void onItemCreated(NameId newItem);
}
