/*
 * Loads a batch's tests into a paged main list and a separate paged search list, keeping a page
 * number and a has-more flag for each, and hands copies of the lists to a BatchTestsView.
 * loadTests comes first: it fetches page 1 together with the batch's student count and, for
 * students, a scoreboard card, then resets the main list. After that, loadMoreTests appends the
 * next page of whichever list the query selects, and searchTests restarts the search list. A
 * shared loading flag blocks overlapping page loads, and onError clears that flag and reports the
 * failure.
 */
package co.valmera.app.ui.tutor.batch.tests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ListResponse;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A batch's tests tab: the batch's tests (newest first, pages of {@link #PAGE_SIZE}), a search over them, the batch's
 * student count (no students: no test can be assigned) and, for students, the batch's challenge summary.
 */
public class BatchTestsPresenter<V extends BatchTestsView> extends BasePresenter<V> {
    public static final int PAGE_SIZE = 10;
    private final ArrayList<TestListItem> tests = new ArrayList<>();
    private final ArrayList<TestListItem> searchResults = new ArrayList<>();
    /**
     * Holds the query of the latest searchTests call; a reply whose query differs from it is
     * treated as stale. clearSearchResults sets it back to null.
     */
    private String query;
    private int page;
    private int searchPage;
    private boolean hasMore;
    private boolean searchHasMore;
    /**
     * True while loadTests or loadMoreTests has a request in flight; loadMoreTests returns at once
     * while it is set.
     */
    private boolean loading;

    @Inject
    public BatchTestsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public List<TestListItem> getTests() {
        return tests;
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return getHelpVideos2();
    }

    /** Tutors (owners and faculties) manage a batch's tests; students and parents see them. */
    public boolean canManageTests() {
        return isTutor();
    }

    public boolean isOwner(int ownerId) {
        return ownerId == getDataManager().getTutorId();
    }

    public UserBaseModel getUser() {
        return getUserModel();
    }

    private Observable<ListResponse<TestBaseModel>> page(String batchCode, String query, int page) {
        return getDataManager().getTests(getDataManager().getAccessToken(), batchCode, query, PAGE_SIZE, page);
    }

    public void loadTests(String batchCode) {
        String token = getDataManager().getAccessToken();
        loading = true;
        getView().showLoading();
        // The student count needs two calls. The batch is looked up by its code, the first match's
        // id is used to list its students, and the count is the size of that list.
        Observable<Integer> students = getDataManager().getBatchByCode(token, batchCode)
                .flatMap(found -> getDataManager().getBatchStudents(token, found.getData().get(0).getBatchId()))
                .map(list -> list.getData().size());
        // Only students get a scoreboard request. Everyone else, and a student with no scoreboard
        // rows, gets an empty JsonObject; its missing members make Gson return null for both the
        // summary and the footer card passed to the view.
        Observable<JsonObject> summary = isStudent()
                ? getDataManager().getTestScoreboards(token, batchCode).map(list -> list.getData().isEmpty() ? new JsonObject() : list.getData().get(0))
                : Observable.just(new JsonObject());
        // zip waits for all three sources and emits once. A failing student count becomes -1
        // instead of failing the whole load, but a failing test page or scoreboard request goes to
        // onError.
        getCompositeDisposable().add(Observable.zip(page(batchCode, null, 1), students.onErrorReturnItem(-1), summary,
                        (list, count, card) -> new Object[]{list, count, card})
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(result -> {
                    loading = false;
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    ListResponse<TestBaseModel> list = (ListResponse<TestBaseModel>) result[0];
                    JsonObject card = (JsonObject) result[2];
                    Gson gson = new Gson();
                    tests.clear();
                    tests.addAll(list.getData());
                    page = 1;
                    // hasMore compares the rows held with the server's total count, not with the
                    // page length. For example, 10 rows held against a count of 23 means more
                    // pages; once pages 2 and 3 bring the total to 23, it turns false.
                    hasMore = tests.size() < list.getCount();
                    getView().onTestsLoaded(new ArrayList<>(tests), (Integer) result[1],
                            gson.fromJson(card.get("scoreboardSummary"), ScoreBoardSummary.class), gson.fromJson(card.get("footerCard"), FooterCard.class));
                }, this::onError));
    }

    /** The next page of the list, or of the search when a query is given; stale tells whether the search changed meanwhile. */
    public void loadMoreTests(String batchCode, String query, BooleanSupplier stale) {
        // Nothing happens while another page load is running, or when the selected list has no
        // more pages (the main list when query is null, the search list otherwise).
        if (loading || (!(query == null ? hasMore : searchHasMore))) return;
        loading = true;
        // The page requested is one past the selected list's last loaded page, for example 3 when
        // the search has loaded pages 1 and 2. The counter is only advanced once the reply
        // arrives.
        int next = (query == null ? page : searchPage) + 1;
        getCompositeDisposable().add(page(batchCode, query, next)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    loading = false;
                    if (!isViewAttached()) return;
                    if (query == null) {
                        tests.addAll(list.getData());
                        page = next;
                        hasMore = tests.size() < list.getCount();
                        getView().onTestsUpdated(null, false, new ArrayList<>(tests));
                    } else if (!stale.getAsBoolean()) {
                        searchResults.addAll(list.getData());
                        searchPage = next;
                        searchHasMore = searchResults.size() < list.getCount();
                        getView().onTestsUpdated(query, true, new ArrayList<>(searchResults));
                    }
                }, this::onError));
    }

    public void searchTests(String batchCode, String query) {
        // Recording the query before the request lets the reply compare itself against whatever
        // query is the latest when it arrives.
        this.query = query;
        getCompositeDisposable().add(page(batchCode, query, 1)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    if (!isViewAttached()) return;
                    getView().setRefreshing(false);
                    // A reply for a superseded query is still passed on, with searchResult false
                    // and its own rows, but the stored search list and its paging are left to the
                    // current query.
                    boolean current = query.equals(this.query);
                    if (current) {
                        searchResults.clear();
                        searchResults.addAll(list.getData());
                        searchPage = 1;
                        searchHasMore = searchResults.size() < list.getCount();
                    }
                    getView().onTestsUpdated(query, current, current ? new ArrayList<>(searchResults) : list.getData());
                }, this::onError));
    }

    public void clearSearchResults() {
        query = null;
        searchResults.clear();
    }

    /** A student's online test: how it opens (its link and kind, from the test record). */
    public void openTest(TestBaseModel test) {
        getCompositeDisposable().add(getDataManager().getTest(getDataManager().getAccessToken(), test.getBatchTestId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(found -> {
                    if (!isViewAttached()) return;
                    getView().onTestLinkClicked(TestLinkModel.TestLink.of(found.getData()), test);
                }, this::onError));
    }

    private void onError(Throwable e) {
        loading = false;
        if (!isViewAttached()) return;
        getView().hideLoading();
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_BATCH_TESTS");
    }
}
