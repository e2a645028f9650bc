/*
 * Callbacks a presenter makes on the categories screen: it hands over the category response,
 * reports whether any category is picked, shows a thank-you message with a deep link, and closes
 * the screen.
 */
package co.valmera.app.ui.common.chat.options;

import co.valmera.app.data.model.chatV2.CategoryResponseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.base.BaseView;

/** The interest-categories screen, as OptionsPresenter drives it. */
public interface OptionsView extends BaseView {
    void showCategoryResponse(CategoryResponseModel.CategoryResponse responseModel);

    /** Some categories are picked: they can be submitted. */
    void onOptionsDismissed();

    /** No category is picked: nothing to submit. */
    void onOptionsCancelled();

    void showThankYou(String message, DeeplinkModel deeplinkModel);

    void closeScreen();
}
