/*
 * Loads the coins wallet in one chained request. The coin rules are fetched first, and their first
 * record's redeem deeplink is kept. Only then is the history requested, sorted by createdAt
 * descending. On success the amounts are summed, and the total goes to the view as text along with
 * the list; a failure in either call ends in handleApiError. redeemDeeplink stays null until a
 * rules response with at least one record arrives.
 */
package co.valmera.app.ui.common.credits;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.credit.CreditsHistory;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The user's coins: their history ("credits_history", newest first; the server sends it whole, so there is no next
 * page) and its total; where "redeem" leads comes with the coin rules ("credit_info").
 */
public class CreditManagementPresenter<V extends CreditManagementView> extends BasePresenter<V> {
    /**
     * Raised at the start of fetchCredits; the error branch lowers it, and setLoading lets the
     * screen set it directly.
     */
    private boolean loading;
    /**
     * Starts true and turns false after the first successful fetch, since the whole history
     * arrives in one response.
     */
    private boolean hasMoreItems = true;
    private DeeplinkModel redeemDeeplink;

    @Inject
    public CreditManagementPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    /** The app whose support runs on Intercom ("PERMISSION_SUPPORT"); other builds use Freshchat. */
    public boolean isMainApp() {
        return getDataManager().hasPermission("PERMISSION_SUPPORT");
    }

    public DeeplinkModel getRedeemDeeplink() {
        return redeemDeeplink;
    }

    public String getFormattedTime(long createdAt) {
        return DateUtils.formatDate(createdAt, "dd MMM yyyy, hh:mm a");
    }

    /** The history, with the total of the user's coins. */
    public void fetchCredits() {
        loading = true;
        String token = getDataManager().getAccessToken();
        int userId = getDataManager().getUserId();
        getCompositeDisposable().add(getDataManager().getCreditInfo(token)
                .flatMap(info -> {
                    if (!info.getData().isEmpty()) redeemDeeplink = info.getData().get(0).getRedeemDeeplink();
                    return getDataManager().getCreditsHistory(token, userId, "createdAt", "desc");
                })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    ArrayList<CreditsHistory> history = response.getData();
                    int total = 0;
                    // Amounts are added as they come, so negative entries lower the total: 50, -20
                    // and 10 give "40".
                    for (CreditsHistory entry : history) total += entry.getAmount();
                    hasMoreItems = false;
                    if (isViewAttached()) getView().showCredits(String.valueOf(total), history);
                }, e -> {
                    loading = false;
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_CREDITS");
                }));
    }
}
