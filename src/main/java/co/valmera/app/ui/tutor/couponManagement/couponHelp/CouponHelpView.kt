/*
 * Screen contract for coupon help; it adds nothing to the base view.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHelp

import co.valmera.app.ui.base.BaseView

interface CouponHelpView : BaseView
