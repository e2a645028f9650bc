/*
 * Callbacks a presenter makes on a lead-picking screen: showItems fills its list of Selectable
 * people, and finishWithResult ends the screen.
 */
package co.valmera.app.ui.tutor.enquiry.leads;

import java.util.ArrayList;

import co.valmera.app.ui.base.BaseView;
import co.valmera.app.ui.base.Selectable;

/** The screens that add an enquiry or assign leads: the people to pick from, and the end of the job. */
public interface LeadView extends BaseView {
    void showItems(ArrayList<? extends Selectable> items);

    void finishWithResult();
}
