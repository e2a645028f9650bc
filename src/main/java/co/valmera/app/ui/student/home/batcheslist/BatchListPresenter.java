/*
 * Fetches the batch list for whichever role is signed in and hands it to the attached view.
 * Students and parents use the student endpoint, keyed by their own id or the selected child's id.
 * Tutors use the tutor endpoint, whose response is unwrapped to its data list. Archived entries
 * are removed on the worker thread, and the result is delivered on the UI thread.
 */
package co.valmera.app.ui.student.home.batcheslist;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The user's batches: a tutor's are those of the tutor's id (owned or taught as a faculty); a student's (or a parent's selected child's) are
 * those in the student record's batchIds; a parent with no child linked has none. Archived batches are left out
 * (AllBatchesActivity lists them).
 */
public class BatchListPresenter<V extends BatchListView> extends BasePresenter<V> {
    @Inject
    public BatchListPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * Parents act for the child chosen in the drawer and students for themselves; only the student
     * endpoint path reads this.
     */
    private int studentId() {
        return isParent() ? getDataManager().getSelectedStudentId() : getDataManager().getStudentId();
    }

    public void fetchBatches() {
        if (isParent() && !ensureStudentSelected()) {   // no child linked yet: nothing to list (the drawer offers to link one)
            if (isViewAttached()) getView().showBatches(new ArrayList<>());
            return;
        }
        String token = getDataManager().getAccessToken();
        Observable<ArrayList<BatchList>> batches = isStudent() || isParent()
                ? getDataManager().getStudentBatches(token, studentId())
                : getDataManager().getTutorBatches(token, getDataManager().getTutorId()).map(response -> response.getData());
        // Batches whose isArchive is 1 are removed in place before the thread switch, so the view
        // never receives them; every other flag value is kept.
        getCompositeDisposable().add(batches.doOnNext(list -> list.removeIf(batch -> batch.getIsArchive() == 1))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(list -> {
                    if (isViewAttached()) getView().showBatches(list);
                }, e -> {
                    // Errors that are not a RetrofitException reach handleApiError as null,
                    // together with the API_BATCHES tag.
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_BATCHES");
                }));
    }
}
