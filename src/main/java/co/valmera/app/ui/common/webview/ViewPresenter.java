/*
 * Presenter for the in-app web view that answers two questions from stored session data: the
 * access token to put into a page, as an empty string when none is stored, and the logged-in
 * user's model from the base presenter.
 */
package co.valmera.app.ui.common.webview;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The in-app web view's session: who is logged in, and the hash a page's "{hash}" stands for (the session token). */
public class ViewPresenter<V extends WebViewContract> extends BasePresenter<V> {

    @Inject
    public ViewPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public String getHash() {
        String token = getDataManager().getAccessToken();
        return token == null ? "" : token;
    }

    public UserBaseModel getCurrentUser() {
        return getUserModel();
    }
}
