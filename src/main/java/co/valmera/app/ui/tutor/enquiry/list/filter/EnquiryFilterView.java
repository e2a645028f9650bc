/*
 * Callbacks EnquiryFilterPresenter makes on the filter screen after each successful load: the show
 * methods with the options found, then always hideEmptySections.
 */
package co.valmera.app.ui.tutor.enquiry.list.filter;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BaseView;

/** The filter sections whose options come from the server: class & subject, sources and assignees. */
public interface EnquiryFilterView extends BaseView {
    void showClassSubjects(ArrayList<NameId> subjects);

    void showAssignedTo(ArrayList<NameId> assignees);

    void showSources(ArrayList<NameId> sources);

    void hideClassSubjects();

    void hideAssignedTo();

    void hideSources();

    void hideEmptySections();
}
