/*
 * Screen contract for coupon sharing; it adds nothing to the base view.
 */
package co.valmera.app.ui.tutor.coupon.share

import co.valmera.app.ui.base.BaseView

interface CouponShareView : BaseView
