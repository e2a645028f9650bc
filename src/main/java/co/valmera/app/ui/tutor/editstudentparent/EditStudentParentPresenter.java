/*
 * Holds the parent being edited (profile, name and the optional new mobile) as the screen sets
 * them, and turns it into server requests. setProfile must come before saveProfile, which reads
 * the parent's id and current mobile from it. Both actions go through call, which shows loading,
 * runs the request on the io scheduler and reports back on the ui scheduler. A result or error
 * that arrives after the view detached is dropped.
 */
package co.valmera.app.ui.tutor.editstudentparent;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ParentBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/** A student's parent (its parents record): its name and, while the parent has not signed up, its mobile; or the parent removed. */
public class EditStudentParentPresenter<V extends EditStudentParentView> extends BasePresenter<V> {
    private ParentBaseModel profile;
    private String batchCode;
    private String name;
    private String mobile;

    @Inject
    public EditStudentParentPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public ParentBaseModel getProfile() {
        return profile;
    }

    public void setProfile(ParentBaseModel profile) {
        this.profile = profile;
    }

    /** The batch whose student it is, when opened from a batch. */
    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The new mobile with its country code, or null to keep it. */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void saveProfile() {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // A null mobile is left out of the body, so the server keeps the mobile it has.
        if (mobile != null) body.addProperty("mobile", mobile);
        // The view is told the mobile that stands after the save. For example, with mobile null
        // and the profile holding X, it gets onProfileUpdated(name, X).
        String savedMobile = mobile != null ? mobile : profile.getMobile();
        call(getDataManager().updateParent(getDataManager().getAccessToken(), profile.getParentId(), body),
                () -> getView().onProfileUpdated(name, savedMobile), "API_UPDATE_PARENT");
    }

    /** The student no longer has the parent (parentId 0), and the parent's record goes. */
    public void deleteParent(int studentId, int parentId) {
        String token = getDataManager().getAccessToken();
        JsonObject unlink = new JsonObject();
        unlink.addProperty("parentId", 0);   // no parent: the app's Gson does not send a JSON null
        // The unlink runs first, and the deletion starts only after it succeeds. If the unlink
        // fails, no delete is sent and the error goes to handleApiError.
        call(getDataManager().updateStudent(token, studentId, unlink).flatMap(r -> getDataManager().deleteParent(token, parentId)),
                () -> getView().onParentDeleted(), "API_DELETE_PARENT");
    }

    private void call(Observable<?> call, Runnable done, String apiName) {
        // With no attached view, no request is started and loading is not shown.
        if (!isViewAttached()) return;
        getView().showLoading();
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(r -> {
            // The view may have gone while the request ran; the reply is then ignored and loading
            // is not hidden.
            if (!isViewAttached()) return;
            getView().hideLoading();
            done.run();
        }, e -> {
            if (!isViewAttached()) return;
            getView().hideLoading();
            // Errors that are not a RetrofitException reach handleApiError as null, with only the
            // api name to go on.
            handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, apiName);
        }));
    }
}
