/*
 * Implements the sign-up sheet's contract for a host activity, and both paths end by finishing the
 * activity. A logged-in user is simply closed. Otherwise the entered number is packed into a
 * DeeplinkModel, and DeeplinkRouter opens it first.
 */
package co.valmera.app.ui.common.onboarding.signup

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BottomSheetBaseActivity
import co.valmera.app.ui.base.BottomSheetViewModel
import co.valmera.app.utils.DeeplinkRouter

/**
 * The sign-up sheet's actions: closing it closes the host; a number entered there goes on to the
 * login sheet's OTP page (UTIL_LOGIN_REGISTRATION, continue_with_prefilled).
 */
class BottomSheetPresenter(
    private val activity: BottomSheetBaseActivity,
    private val viewModel: BottomSheetViewModel
) : BottomSheetFragment.BottomSheetContract {

    override fun onCloseClicked() {
        activity.finish()
    }

    override fun onContactSelected(contactNo: String, countryCode: String?, merchantId: Long) {
        if (viewModel.isLoggedIn()) {
            activity.finish()
            return
        }
        // Only the number is forwarded; the country code and merchant id are not used here.
        val model = DeeplinkModel().apply {
            screen = "UTIL_LOGIN_REGISTRATION"
            paramOne = "continue_with_prefilled"
            paramTwo = contactNo
        }
        DeeplinkRouter.openDeeplink(activity, model)
        activity.finish()
    }
}
