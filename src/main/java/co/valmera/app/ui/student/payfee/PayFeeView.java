/*
 * Callback for when every instalment in a payment has been marked paid.
 */
package co.valmera.app.ui.student.payfee;

import co.valmera.app.ui.base.BaseView;

/** A screen that pays or records instalments. */
public interface PayFeeView extends BaseView {
    void onFeesPaid();
}
