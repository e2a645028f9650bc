/*
 * Presenter for linking a student. searchStudents turns each returned JSON record into a
 * StudentBaseModel with Gson and passes the list to the view. linkStudent writes the parent's id
 * onto the student record, then merges the student into the children list kept as JSON in the
 * session. Both network calls run on io, deliver on ui, and report errors through handleApiError
 * only while a view is attached.
 */
package co.valmera.app.ui.parent.linkstudent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

/** Finds the org's students by name or number and links one to the logged-in parent (its parentId). */
public class SearchStudentPresenter<V extends SearchStudentView> extends BasePresenter<V> {
    @Inject
    public SearchStudentPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void searchStudents(String query) {
        getCompositeDisposable().add(getDataManager().searchStudents(getDataManager().getAccessToken(), query)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // Records are converted before the attach check, so a detached view simply
                    // drops the list.
                    ArrayList<StudentBaseModel> students = new ArrayList<>();
                    for (JsonObject record : response.getData()) students.add(new Gson().fromJson(record, StudentBaseModel.class));
                    if (isViewAttached()) getView().showStudents(students);
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_SEARCH_STUDENTS");
                }));
    }

    /** The student becomes one of the parent's children and the selected one. */
    public void linkStudent(StudentBaseModel student) {
        // Nothing is sent without a view, since the loading indicator must be shown first.
        if (!isViewAttached()) return;
        getView().showLoading();
        JsonObject body = new JsonObject();
        body.addProperty("parentId", getDataManager().getParentId());
        getCompositeDisposable().add(getDataManager().updateStudent(getDataManager().getAccessToken(), student.getStudentId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // When no children are stored yet, Gson gives null, which is replaced by an
                    // empty list.
                    ArrayList<StudentBaseModel> children = new Gson().fromJson(getDataManager().getChildrenJson(),
                            new TypeToken<ArrayList<StudentBaseModel>>() {
                            }.getType());
                    if (children == null) children = new ArrayList<>();
                    // Children are matched by studentId, so linking the same student twice keeps
                    // one entry. The student becomes the selected child either way.
                    if (!hasStudentId(children, student.getStudentId())) children.add(student);
                    // The session is written even if the view has gone, so it stays in step with
                    // the server.
                    getDataManager().setChildrenJson(new Gson().toJson(children));
                    getDataManager().setSelectedStudentId(student.getStudentId());
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onStudentLinked(student);
                }, e -> {
                    if (!isViewAttached()) return;
                    // A failure hides the loader too, pairing the showLoading above, and leaves
                    // the session's children untouched.
                    getView().hideLoading();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_LINK_STUDENT");
                }));
    }

    private static boolean hasStudentId(ArrayList<StudentBaseModel> children, int studentId) {
        for (StudentBaseModel child : children) if (child.getStudentId() == studentId) return true;
        return false;
    }
}
