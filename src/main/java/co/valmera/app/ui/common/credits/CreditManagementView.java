/*
 * Declares the coins screen's callbacks: the summed total, already as text, with the history list,
 * plus the host activity.
 */
package co.valmera.app.ui.common.credits;

import java.util.ArrayList;

import co.valmera.app.data.model.credit.CreditsHistory;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseView;

/** The coins wallet: the total and a page of the history. */
public interface CreditManagementView extends BaseView {
    void showCredits(String totalCredits, ArrayList<CreditsHistory> creditsHistoryList);

    BaseActivity getActivity();
}
