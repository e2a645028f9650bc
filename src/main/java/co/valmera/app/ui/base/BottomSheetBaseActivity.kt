/*
 * Hosts a deeplink-driven bottom sheet over an otherwise empty screen. On first creation it reads
 * a DeeplinkModel from the intent and either adds the sign-up sheet fragment, shows the util
 * browser sheet, or finishes. Callbacks from the sheets go to a presenter that shares this
 * activity's view model. Tapping the empty area closes the screen the same way a back press does.
 */
package co.valmera.app.ui.base

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.gca.R
import java.util.Locale
import co.valmera.app.utils.Analytics
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BottomSheetViewModel
import co.valmera.app.ui.base.DeeplinkScreen
import co.valmera.app.ui.common.UtilBrowserSheet
import co.valmera.app.ui.common.onboarding.signup.BottomSheetFragment
import co.valmera.app.ui.common.onboarding.signup.BottomSheetPresenter
import co.valmera.app.utils.ErrorLogger
import timber.log.Timber

class BottomSheetBaseActivity : BaseActivity(), BottomSheetFragment.BottomSheetContract, UtilBrowserSheet.ContactSheetListener {

    lateinit var viewModel: BottomSheetViewModel

    override fun getActivityComponent(): ActivityComponent = activityComponent

    /**
     * Built lazily on first callback, so viewModel must already be assigned in onCreate before any
     * sheet calls back.
     */
    private val presenter: BottomSheetFragment.BottomSheetContract by lazy { BottomSheetPresenter(this, viewModel) }

    override fun onCloseClicked() {
        presenter.onCloseClicked()
    }

    /**
     * Analytics failures are caught and logged so a tracking error never breaks the calling flow;
     * source is added to the map only when non-null.
     */
    fun trackEvent(action: String, source: String?) {
        try {
            val elementsMap = HashMap<String, Any?>()
            elementsMap["ACTION"] = action

            source?.let {
                elementsMap["source"] = source
            }

            Analytics.sendEvent(elementsMap, this)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    override fun onContactSelected(contactNo: String, countryCode: String?, merchantId: Long) {
        presenter.onContactSelected(contactNo, countryCode, merchantId)
    }

    override fun onCancelClicked() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_bottom_sheet)
        viewModel = ViewModelProvider(this, viewModelFactory).get(BottomSheetViewModel::class.java)

        // Portrait is locked on every API level except 26 (Oreo), where the requested orientation
        // is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Only on a fresh start; after recreation the fragment manager restores the sheet itself,
        // so adding it again would stack a duplicate.
        if (savedInstanceState == null) handleDeeplink()

        findViewById<FrameLayout>(R.id.emptyView)?.setOnClickListener {
            onBackPressed()
        }
    }

    private fun handleDeeplink() {
        val deeplinkModel: DeeplinkModel? = intent?.extras?.getParcelable("DEEPLINK_MODEL")
        // Lowercased with the default locale before comparing, so "SIGNUP" and "signup" both match
        // the alias when its value is lowercase.
        val screen = deeplinkModel?.paramOne?.toLowerCase(Locale.getDefault())

        if (screen == DeeplinkScreen.SIGNUP.alias) {

            val sheet = BottomSheetFragment.newInstance(deeplinkModel)
            supportFragmentManager.beginTransaction()
                .apply {
                    setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                    add(R.id.container, sheet, DeeplinkScreen.SIGNUP.alias)
                    commit()
                }

            // The event fires only when the deeplink carries a source.
            deeplinkModel?.paramSource?.run { trackEvent("Sign up Click", this) }
        } else if (deeplinkModel?.screen?.let { it == "UTIL_BROWSER" } == true) {
            UtilBrowserSheet.newInstance(deeplinkModel).show(supportFragmentManager, UtilBrowserSheet::class.java.name)
        } else {
            // A missing model or an unknown screen closes the activity, since it has nothing else
            // to show.
            Timber.e("Unrecognised DeeplinkModel received for BottomSheet: $deeplinkModel")
            finish()
        }
    }

    companion object

}
