/*
 * Shows a fixed coupon help screen with four steps, each of whose details can be opened or closed.
 * onCreate inflates the layout, injects the presenter and binds this screen to it, sets up the
 * toolbar, then gives every step a down arrow and an up arrow that swap with each other. The
 * presenter is only attached here and is not called for anything else. The toolbar's back arrow
 * leaves the screen the same way the system back button does.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHelp

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.di.component.ActivityComponent
import co.valmera.gca.R
import kotlinx.android.synthetic.main.coupon_help.*
import javax.inject.Inject

class CouponHelp : BaseActivity(), CouponHelpView {

    @Inject
    lateinit var presenter: CouponHelpPresenter<CouponHelpView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_help)

        // The presenter is lateinit and is only filled by injection, so this must run before
        // anything reads the presenter.
        attachPresenter()
        setupToolbar()

        // Each step's arrows expand or collapse that step's info section.
        stepOneArrowDown.setOnClickListener {
            // The arrow that was tapped hides itself and its partner appears, so the next tap on
            // that partner undoes this change.
            stepOneArrowDown.visibility = View.GONE
            stepOneArrowUp.visibility = View.VISIBLE
            ll_stepOneInfo.visibility = View.VISIBLE
        }
        stepOneArrowUp.setOnClickListener {
            stepOneArrowUp.visibility = View.GONE
            stepOneArrowDown.visibility = View.VISIBLE
            ll_stepOneInfo.visibility = View.GONE
        }

        stepTwoArrowDown.setOnClickListener {
            stepTwoArrowDown.visibility = View.GONE
            stepTwoArrowUp.visibility = View.VISIBLE
            ll_stepTwoInfo.visibility = View.VISIBLE
        }
        stepTwoArrowUp.setOnClickListener {
            stepTwoArrowUp.visibility = View.GONE
            stepTwoArrowDown.visibility = View.VISIBLE
            ll_stepTwoInfo.visibility = View.GONE
        }

        stepThreeArrowDown.setOnClickListener {
            stepThreeArrowDown.visibility = View.GONE
            stepThreeArrowUp.visibility = View.VISIBLE
            ll_stepThreeInfo.visibility = View.VISIBLE
        }
        stepThreeArrowUp.setOnClickListener {
            stepThreeArrowUp.visibility = View.GONE
            stepThreeArrowDown.visibility = View.VISIBLE
            ll_stepThreeInfo.visibility = View.GONE
        }

        stepFourArrowDown.setOnClickListener {
            stepFourArrowDown.visibility = View.GONE
            stepFourArrowUp.visibility = View.VISIBLE
            ll_stepFourInfo.visibility = View.VISIBLE
        }
        stepFourArrowUp.setOnClickListener {
            stepFourArrowUp.visibility = View.GONE
            stepFourArrowDown.visibility = View.VISIBLE
            ll_stepFourInfo.visibility = View.GONE
        }
    }

    /**
     * Once setDisplayHomeAsUpEnabled is on, a tap on the toolbar's navigation icon arrives with
     * the id android.R.id.home. It is treated as back and returns true to consume the tap, while
     * any other item, including a null one, goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun attachPresenter() {
        activityComponent.inject(this)
        // setView comes after inject because the presenter field does not exist until injection
        // has filled it.
        presenter.setView(this)
    }


    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        // Registering the toolbar as the support action bar is what lets the next two lines and
        // the home-item handling above act on it.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Information"
    }

    override fun getActivityComponent(): ActivityComponent? = null
}
