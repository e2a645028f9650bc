/*
 * Holds the batch form's state across its pickers and runs the lookups they need. checkBatchCode
 * reports progress and then a result through setBatchCodeStatus. fetchCourses and fetchSubjects
 * show progress, replace the stored list and can open the picker once the list is there; both send
 * errors to failed. The rest are plain holders that the form reads and sets; categories,
 * selections and the edited batch are never fetched here.
 */
package co.valmera.app.ui.tutor.createbatch.batchinfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The batch form's state: the batch being edited (update mode) or created, its start date, the categories, the
 * chosen category's courses and the chosen course's subjects; and whether a batch code is free.
 */
public class BatchInfoPresenter<V extends BatchInfoView> extends BasePresenter<V> {
    /**
     * The batch the form was opened with; null until setBatch is called.
     */
    private BatchBaseModel batch;
    /**
     * Read through isEditMode.
     */
    private boolean updateMode;
    /**
     * Starts as the moment the presenter was built, until the form sets a date.
     */
    private Calendar batchDate = Calendar.getInstance();
    /**
     * Only ever set by the caller; no request here fills it.
     */
    private ArrayList<NameId> categories;
    /**
     * Replaced whole by each fetchCourses, so it holds the reply of the last fetch to finish.
     */
    private ArrayList<NameId> courseList;
    private ArrayList<NameId> subjectList;
    /**
     * Held for the form; only their setters change them.
     */
    private NameId selectedCourse;
    private ArrayList<NameId> selectedSubjects;

    @Inject
    public BatchInfoPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** A code is free when no batch has it; the form shows the check running, then a tick or a cross. */
    public void checkBatchCode(String batchCode) {
        // Shows the checking state with no cross before the request goes out.
        getView().setBatchCodeStatus(true, false);
        // Codes are looked up lower-cased, so "MATH10" is checked as "math10".
        getCompositeDisposable().add(getDataManager().getBatchByCode(getDataManager().getAccessToken(), batchCode.toLowerCase())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(found -> {
                    // Any match means the code is taken, so the cross shows; an empty list clears
                    // it.
                    if (isViewAttached()) getView().setBatchCodeStatus(false, !found.getData().isEmpty());
                }, e -> {
                    // A failed check also shows the cross, so the code counts as unusable until a
                    // check succeeds.
                    if (isViewAttached()) getView().setBatchCodeStatus(false, true);
                }));
    }

    /** The category's courses; the picker opens with them when asked to. */
    public void fetchCourses(NameId category, boolean openSelection) {
        // Progress is hidden either in the reply or in failed.
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().getBatchCourses(getDataManager().getAccessToken(), category.getId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(courses -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    courseList = courses.getData();
                    // Without openSelection the list is only stored for later.
                    if (openSelection) getView().openCourseSelection();
                }, e -> failed(e, "API_COURSES")));
    }

    /** The course's subjects; the picker opens with them when asked to. */
    public void fetchSubjects(NameId course, boolean openSelection) {
        getView().showProgress();
        // Subjects are asked for with a single courseId filter.
        getCompositeDisposable().add(getDataManager().getBatchSubjects(getDataManager().getAccessToken(), Collections.singletonMap("courseId", course.getId()))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(subjects -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    subjectList = subjects.getData();
                    if (openSelection) getView().openSubjectSelection();
                }, e -> failed(e, "API_SUBJECTS")));
    }

    /**
     * Shared by both fetches: it hides progress and passes the error to handleApiError with the
     * api tag, as null when it isn't a RetrofitException.
     */
    private void failed(Throwable e, String api) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, api);
    }

    public BatchBaseModel getBatch() {
        return batch;
    }

    public void setBatch(BatchBaseModel batch) {
        this.batch = batch;
    }

    public boolean isEditMode() {
        return updateMode;
    }

    public void setUpdateMode(boolean updateMode) {
        this.updateMode = updateMode;
    }

    public Calendar getBatchDate() {
        return batchDate;
    }

    public void setBatchDate(Calendar batchDate) {
        // The Calendar is kept, not copied, so later changes the caller makes to it show here.
        this.batchDate = batchDate;
    }

    public ArrayList<NameId> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<NameId> categories) {
        this.categories = categories;
    }

    public ArrayList<NameId> getCourseList() {
        return courseList;
    }

    public void setCourseList(ArrayList<NameId> courseList) {
        this.courseList = courseList;
    }

    public ArrayList<NameId> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(ArrayList<NameId> subjectList) {
        this.subjectList = subjectList;
    }

    public NameId getSelectedCourse() {
        return selectedCourse;
    }

    public void setSelectedCourse(NameId selectedCourse) {
        this.selectedCourse = selectedCourse;
    }

    public ArrayList<NameId> getSelectedSubjects() {
        return selectedSubjects;
    }

    public void setSelectedSubjects(ArrayList<NameId> selectedSubjects) {
        this.selectedSubjects = selectedSubjects;
    }
}
