/*
 * Loads the categories from the server and gives them to the view with a title taken from a string
 * resource. While the user picks, onCategoriesChanged enables submit when something is picked and
 * disables it when nothing is. onCategoriesSelected saves the picked ids under "categoryIds" on
 * the user's record and then shows a thank-you. Results that arrive after the view has detached
 * are dropped, and loading is hidden on both success and failure.
 */
package co.valmera.app.ui.common.chat.options;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashSet;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chatV2.Category;
import co.valmera.app.data.model.chatV2.CategoryResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.gca.R;

/** The interest categories: the org's list from the server; the user's picks are saved on the user's record. */
public class OptionsPresenter<V extends OptionsView> extends BasePresenter<V> {
    @Inject
    public OptionsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchCategories() {
        // Returning early when detached means no loading indicator is shown that nothing would
        // hide.
        if (!isViewAttached()) return;
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getCategories(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    CategoryResponseModel.CategoryResponse categories = new CategoryResponseModel.CategoryResponse();
                    // The title comes from the app's strings, not from the server reply.
                    categories.setTitle(getView().getContext().getString(R.string.home_category_sheet_title));
                    categories.setCategories(response.getCategories());
                    getView().showCategoryResponse(categories);
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_CATEGORIES");
                }));
    }

    public void onCategoriesChanged(HashSet<Category> selectedCategories) {
        if (!isViewAttached()) return;
        // onOptionsCancelled disables submit and onOptionsDismissed enables it, so an empty set
        // disables the button.
        if (selectedCategories.isEmpty()) getView().onOptionsCancelled();
        else getView().onOptionsDismissed();
    }

    /** Saves the picks on the user's record; with none picked the screen just closes. */
    public void onCategoriesSelected(HashSet<Category> selectedCategories) {
        if (!isViewAttached()) return;
        // An empty set closes the screen without sending any request.
        if (selectedCategories.isEmpty()) {
            getView().closeScreen();
            return;
        }
        JsonArray ids = new JsonArray();
        // The ids follow the HashSet's iteration order, which is not fixed.
        for (Category category : selectedCategories) ids.add(category.getId());
        JsonObject body = new JsonObject();
        body.add("categoryIds", ids);
        // Loading is shown only after the empty case has returned.
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().updateUser(getDataManager().getAccessToken(), getDataManager().getUserId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().showThankYou(null, null);
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // Errors that are not RetrofitException reach handleApiError as null.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_CATEGORIES_SAVE");
                }));
    }
}
