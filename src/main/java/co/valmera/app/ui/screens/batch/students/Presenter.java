/*
 * Loads the students of a batch known only by its code. The code is first resolved to a batch
 * through one request, then that batch's students are requested, and the result reaches the
 * attached view as a StudentList. Loading is shown before the chain starts and hidden on either
 * outcome.
 */
package co.valmera.app.ui.screens.batch.students;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The students of the batch with that code. */
public class Presenter<V extends StudentSelectionView> extends BasePresenter<V> {
    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchStudents(String batchCode) {
        String token = getDataManager().getAccessToken();
        getView().showLoading();
        // The first batch the code lookup returns supplies the id; if the returned list is empty,
        // get(0) throws inside flatMap and RxJava routes that to the error branch.
        getCompositeDisposable().add(getDataManager().getBatchByCode(token, batchCode)
                .flatMap(found -> getDataManager().getBatchStudents(token, found.getData().get(0).getBatchId()))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(students -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().showStudents(new StudentListModel.StudentList(students.getData()));
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // Errors that are not a RetrofitException, such as that one, reach
                    // handleApiError with null in place of the exception.
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_BATCH_STUDENTS");
                }));
    }
}
