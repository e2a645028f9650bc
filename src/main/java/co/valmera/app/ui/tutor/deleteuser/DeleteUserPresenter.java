/*
 * page, loaded, hasMore and loading persist between calls. The screen drives paging with isLoading
 * and hasMoreUsers, and restarts it with resetUsers, after searchUsers when the query changes.
 * deleteUsers removes the chosen users one after another, then calls the view's onRetry.
 */
package co.valmera.app.ui.tutor.deleteuser;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.user.DeleteUserApiModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.common.profile.tabs.ProfileTabPresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/** The org's registered students and parents (all, students or parents), by name, in pages of 20, with a search; deleting them. */
public class DeleteUserPresenter<V extends DeleteUserView> extends BasePresenter<V> {
    private static final int PAGE_SIZE = 20;
    /**
     * Null until searchUsers sets it, and sent as it stands with every page.
     */
    private String query;
    /**
     * 1-based and advanced only after a successful page, so a failed page is asked for again on
     * the next fetch.
     */
    private int page = 1;
    /**
     * Rows received since the last reset, compared with the server's total.
     */
    private int loaded;
    private boolean hasMore = true;
    /**
     * True while a page request is in flight. fetchUsers does not check it, so callers use
     * isLoading to avoid asking twice.
     */
    private boolean loading;

    @Inject
    public DeleteUserPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The next page under the filter: "STUDENTS", "PARENTS" or any other for both. */
    public void fetchUsers(String filter) {
        if (!isViewAttached()) return;
        // Any filter other than the two names, null included, asks for both user types.
        List<Integer> types = "STUDENTS".equals(filter) ? Arrays.asList(Analytics.UserType2.STUDENT.getValue())
                : "PARENTS".equals(filter) ? Arrays.asList(Analytics.UserType2.PARENT.getValue())
                : Arrays.asList(Analytics.UserType2.STUDENT.getValue(), Analytics.UserType2.PARENT.getValue());
        loading = true;
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getRegisteredUsers(getDataManager().getAccessToken(), types, query, PAGE_SIZE, page)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // Paging state is updated before the attachment check, so it stays right even
                    // if the view has gone. With a total of 45, pages bring 20, 20 and 5; after
                    // the third, loaded is 45 and hasMore turns false.
                    loading = false;
                    page++;
                    loaded += response.getData().size();
                    hasMore = loaded < response.getCount();
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().showUsers(new DeleteUserApiModel.DeleteUsersData(response.getCount(), response.getData()));
                }, e -> {
                    loading = false;
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_REGISTERED_USERS");
                }));
    }

    /**
     * Only stores the query, which takes effect on the next fetchUsers. Paging is reset only by
     * resetUsers.
     */
    public void searchUsers(String query) {
        this.query = query;
    }

    public void resetUsers() {
        page = 1;
        loaded = 0;
        hasMore = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreUsers() {
        return hasMore;
    }

    /** Removes each person as the lists show them: their students or parents record, then the user (as a profile's removal does). */
    public void deleteUsers(ArrayList<Integer> userIds) {
        if (!isViewAttached()) return;
        String token = getDataManager().getAccessToken();
        getView().showLoading();
        // concatMap handles users one at a time. For each user it deletes the student records by
        // studentId, then the parent records by id, one after another.
        getCompositeDisposable().add(Observable.fromIterable(userIds).concatMap(id -> Observable.concat(
                        records(token, "students", id).concatMap(student -> getDataManager().deleteStudent(token, student.get("studentId").getAsInt())),
                        records(token, "parents", id).concatMap(parent -> getDataManager().deleteParent(token, parent.get("id").getAsInt())))
                .toList().toObservable().flatMap(removed -> getDataManager().deleteUser(token, id))).toList()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(deleted -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // true when exactly one user was chosen.
                    getView().logDeleteEvent(userIds.size() == 1);
                    getView().onRetry();
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_DELETE_USERS");
                }));
    }

    /**
     * Finds the records in a collection whose userId matches, using ProfileTabPresenter.filter,
     * and emits them one JsonObject at a time.
     */
    private Observable<JsonObject> records(String token, String collection, int userId) {
        return getDataManager().getRecords(token, collection, ProfileTabPresenter.filter("userId", userId)).flatMapIterable(found -> found.getData());
    }
}
