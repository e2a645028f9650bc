/*
 * Pages through the students of the shown tutor's batches, optionally narrowed by a search text.
 * page, loading, hasMore and generation carry state between calls. Each current reply advances
 * page and hasMore. resetPages starts over from page 1 and makes replies to earlier requests
 * ignored.
 */
package co.valmera.app.ui.tutor.fees.records.students;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The students of the shown tutor's batches (all of them, or those picked: "[12,40]"), by name, a page at a time,
 * with a search.
 */
public class StudentListPresenter<V extends StudentListView> extends BasePresenter<V> {
    public static final int PAGE_SIZE = 20;

    private int page = 1, generation;
    private boolean loading, hasMore = true;
    private String searchQuery;

    @Inject
    public StudentListPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    private int tutorId() {
        // Same rule as the fee presenters' owner: -1 means there is no caretaker, so the logged-in
        // tutor's id is used.
        return getDataManager().getCaretakerTutorId() == -1 ? getDataManager().getTutorId() : getDataManager().getCaretakerTutorId();
    }

    public void fetchBatches() {
        getCompositeDisposable().add(getDataManager().getTotalBatches(getDataManager().getAccessToken(), tutorId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (isViewAttached()) getView().onBatchesLoaded(model);
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_BATCHES");
                }));
    }

    public void fetchStudents(int page, String batchIds) {
        loading = true;
        final int current = generation;
        String token = getDataManager().getAccessToken();
        getCompositeDisposable().add((batchIds == null
                        ? getDataManager().getTotalBatches(token, tutorId()).map(model -> {
                            List<Integer> ids = new ArrayList<>();
                            for (BatchList batch : model.getData()) ids.add(batch.getBatchId());
                            return ids;
                        })
                        : io.reactivex.Observable.just(parseIds(batchIds)))
                .flatMap(ids -> getDataManager().getStudentsOfBatches(token, ids.isEmpty() ? java.util.Collections.singletonList(-1) : ids,
                        TextUtils.isEmpty(searchQuery) ? null : searchQuery, page, PAGE_SIZE))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    // A reply from before the last resetPages is dropped entirely, so it cannot
                    // append old rows or move the page back.
                    if (current != generation) return;
                    loading = false;
                    // Page 2 with a count of 45 gives 40 < 45, so there is more to load; page 3
                    // gives 60 < 45, false, which is the end.
                    hasMore = page * PAGE_SIZE < reply.getCount();
                    // This uses the requested page, not the field, so the next call asks for the
                    // page after the one just loaded.
                    this.page = page + 1;
                    if (isViewAttached()) getView().showStudents(reply.getData());
                }, e -> {
                    if (current != generation) return;
                    loading = false;
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_STUDENTS");
                }));
    }

    private static List<Integer> parseIds(String batchIds) {
        List<Integer> ids = new ArrayList<>();
        // Brackets and whitespace are stripped before splitting: "[12, 40]" becomes "12,40" and
        // then [12, 40]. "[]" gives an empty list, and any piece that is not a number throws
        // NumberFormatException.
        for (String id : batchIds.replaceAll("[\\[\\]\\s]", "").split(",")) if (!id.isEmpty()) ids.add(Integer.parseInt(id));
        return ids;
    }

    public int getCurrentPage() {
        return page;
    }

    public void resetPages() {
        page = 1;
        hasMore = true;
        loading = false;
        // Bumping generation makes replies to requests already in flight stale.
        generation++;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreStudents() {
        return hasMore;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /** The user type a profile opened from the list is routed for. */
    public Integer getSource() {
        return getUserType();
    }
}
