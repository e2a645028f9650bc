/*
 * Screen contract for caretaker settings: it is given the tutors plus the ids already marked
 * caretaker, and is told when saving succeeded.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.caretaker;

import java.util.List;
import java.util.Set;

import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.ui.base.BaseView;

/** The caretaker settings screen. */
public interface CaretakerSettingsView extends BaseView {
    void showTutors(List<TutorBaseModel> tutors, Set<Integer> caretakerIds);

    void onCaretakersSaved();
}
