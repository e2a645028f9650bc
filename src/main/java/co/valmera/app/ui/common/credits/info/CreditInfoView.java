/*
 * Declares the two outcomes the coin rules screen gets: the first rules record, or failure.
 */
package co.valmera.app.ui.common.credits.info;

import co.valmera.app.data.model.credit.CreditInfo;
import co.valmera.app.ui.base.BaseView;

/** The ways to earn coins and their terms, or that they could not be shown. */
public interface CreditInfoView extends BaseView {
    void showCreditInfo(CreditInfo creditInfo);

    void showError();
}
