/*
 * Hosts a bottom sheet for picking chat categories and relays events between that sheet and an
 * OptionsPresenter. onCreate injects the presenter, gives it this view, finds or creates the
 * sheet, then asks the presenter for categories, which come back through showCategoryResponse and
 * are passed on to the sheet. Sheet callbacks for submit, dismiss, change and back go to the
 * presenter, which ends the flow through showThankYou or closeScreen. The presenter is detached in
 * onDestroy.
 */
package co.valmera.app.ui.common.chatV2.options

import android.os.Bundle
import android.text.TextUtils
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.chat.options.OptionsBottomSheet
import co.valmera.app.ui.common.chat.options.OptionsPresenter
import co.valmera.app.ui.common.chat.options.OptionsView
import co.valmera.app.ui.common.dialogs.message.MessageDialog
import co.valmera.app.utils.DeeplinkRouter.DeeplinkNavigator
import java.util.HashSet
import javax.inject.Inject

class CategoryActivity : BaseActivity(), OptionsBottomSheet.Listener, OptionsView {

    /**
     * A copy of the latest set from onCategoriesChanged; it is cleared and refilled in place, so
     * the presenter always receives this same set instance.
     */
    var selectedCategories = HashSet<Category>()
    /**
     * Nullable because it is set in onCreate, to either the sheet restored by tag or a new one.
     */
    var bottomSheet: OptionsBottomSheet? = null

    @Inject
    lateinit var presenter: OptionsPresenter<OptionsView>

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(co.valmera.gca.R.layout.activity_categories)

        activityComponent.inject(this)
        // The view must be set before fetchCategories so that the presenter has somewhere to
        // deliver the response.
        presenter.setView(this)

        // The sheet is kept in a field so that category responses and option dismiss or cancel
        // events can be forwarded to it. After a rotation the restored sheet is kept.
        bottomSheet = supportFragmentManager.findFragmentByTag("OptionsBottomSheet") as OptionsBottomSheet?
        if (bottomSheet == null) {
            bottomSheet = OptionsBottomSheet(this)
            // Showing under this tag is what lets findFragmentByTag above find the sheet again
            // when the activity is recreated.
            bottomSheet?.show(supportFragmentManager, "OptionsBottomSheet")
        }

        // Runs after the sheet exists; a response arriving while bottomSheet is null is silently
        // dropped by the safe call.
        presenter.fetchCategories()
    }

    override fun showCategoryResponse(responseModel: CategoryResponseModel.CategoryResponse?) {
        bottomSheet?.showCategoryResponse(responseModel)
    }

    override fun onCategoriesSubmitted(selectedCategories: HashSet<Category>) {
        // Submitting and dismissing both end in onCategoriesSelected, so closing the sheet counts
        // as choosing the current selection.
        presenter.onCategoriesSelected(selectedCategories)
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onBackClicked() {
        // Back from the sheet reloads the category list rather than closing the screen.
        presenter.fetchCategories()
    }

    override fun closeScreen() {
        finish()
    }

    override fun showThankYou(message: String?, deeplinkModel: DeeplinkModel?) {
        // Show thank you screen
        bottomSheet?.dismiss()

        // TextUtils.isEmpty is true for null, so message!! is only reached when message is
        // non-null and non-empty.
        val dialog = MessageDialog(this, 3, R.drawable.ic_publish_dialog,
                "Thank You, ${presenter.userModel.name}!",
                if (TextUtils.isEmpty(message)) "We will add you to a community group, where you can interact and learn with your coaching friends online." else message!!,
                "OKAY", object : MessageDialog.ConfirmListener {
            override fun positiveBtnClick(which: Int) {
                // The activity finishes before navigating; a null deeplinkModel falls back to one
                // whose screen is SCREEN_CHATS, and both paths pass the user's type.
                finish()
                if (deeplinkModel == null) {
                    val deeplinkModel = DeeplinkModel()
                    deeplinkModel.screen = "SCREEN_CHATS"
                    DeeplinkNavigator.navigateTo(this@CategoryActivity, deeplinkModel, presenter.userModel.type)
                } else
                    DeeplinkNavigator.navigateTo(this@CategoryActivity, deeplinkModel, presenter.userModel.type)
            }

            override fun negativeBtnClick(which: Int) {
            }
        }, false)
        dialog.show()

    }

    override fun onCategoriesDismissed(selectedCategories: HashSet<Category>) {
        presenter.onCategoriesSelected(selectedCategories)
    }

    override fun onCategoriesChanged(selectedCategories: HashSet<Category>) {
        this.selectedCategories.clear()
        this.selectedCategories.addAll(selectedCategories)

        presenter.onCategoriesChanged(this.selectedCategories)
    }

    override fun onOptionsDismissed() {
        bottomSheet?.onOptionsDismissed()
    }

    override fun onOptionsCancelled() {
        bottomSheet?.onOptionsCancelled()
    }
}
