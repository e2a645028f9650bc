/*
 * Shows the coupon_share layout and attaches an injected presenter to this activity as its view;
 * the activity does nothing else itself.
 */
package co.valmera.app.ui.tutor.couponManagement.couponShare

import android.os.Bundle
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import javax.inject.Inject
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.tutor.coupon.share.CouponSharePresenter
import co.valmera.app.ui.tutor.coupon.share.CouponShareView

class CouponShare : BaseActivity(), CouponShareView {

    @Inject
    lateinit var presenter : CouponSharePresenter<CouponShareView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_share)
        attachPresenter()
    }

    override fun getActivityComponent(): ActivityComponent?= null

    private fun attachPresenter() {
        // Injection must come before setView, because presenter is a lateinit field that inject
        // fills.
        activityComponent.inject(this)
        presenter.setView(this)
    }
}
