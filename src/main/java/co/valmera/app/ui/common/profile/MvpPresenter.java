/*
 * Loads a profile in one chain and performs a tutor's edits on it. fetchProfileTabs reads the
 * users record, enriches a student with their students record, fetches the tabs for the user's
 * type and keeps the resulting MetaData; removeStudent later reads that MetaData for the student
 * id. Each call runs on the io scheduler, answers the view on the ui scheduler, and sends errors
 * through fail. The role checks read the session synchronously.
 */
package co.valmera.app.ui.common.profile;

import com.google.gson.Gson;
import com.google.gson.JsonObject;


import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.studentprofile.MetaData;
import co.valmera.app.data.model.studentprofile.TabsResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.common.profile.tabs.ProfileTabPresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import rebus.permissionutils.PermissionEnum;

/**
 * A user's profile: the users record, for a student their students record (id, active flag), and the tabs the
 * server defines for the user's type ("profile_tabs", by position). Tutors who manage students change pictures,
 * make students inactive and remove them.
 */
public class MvpPresenter<V extends UserProfileView> extends BasePresenter<V> {
    /**
     * Null until fetchProfileTabs succeeds; it is replaced on every successful load and never
     * cleared.
     */
    private MetaData metaData;

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isLoggedIn() {
        // True only when the stored login mode equals the logged-in mode's type.
        return getDataManager().getLoginMode() == Analytics.LoginMode.MODE_LOGGED_IN.getType();
    }

    public boolean isTutorLogin() {
        return isTutor();
    }

    /** Staff who run the institute manage its students; faculty (teaching staff) do not. */
    public boolean hasRightsToManage() {
        // Example: a tutor who is also faculty gets false, and a non-tutor always gets false.
        return isTutor() && !isFaculty();
    }

    /** The institute's admin, as the server grants it ("PERMISSION_ADMIN"). */
    public boolean isAdminLogin() {
        return isTutor() && getDataManager().hasPermission("PERMISSION_ADMIN");
    }

    public UserBaseModel getLoggedInUser() {
        return getUserModel();
    }

    public PermissionEnum[] getPermissions(String... permissions) {
        // Passes the permission names to the base presenter's getLogTrees and returns its result.
        return getLogTrees(permissions);
    }

    public void fetchProfileTabs(int userId) {
        String token = getDataManager().getAccessToken();
        // The requests run in sequence. The users record's data is parsed into MetaData,
        // withStudent may add a students lookup, and the tabs request then uses that user's type.
        // Any failure ends the chain in fail.
        getCompositeDisposable().add(getDataManager().getProfileUser(token, userId)
                .flatMap(user -> withStudent(token, new Gson().fromJson(user.getData(), MetaData.class)))
                .flatMap(user -> getDataManager().getProfileTabs(token, user.getType(), "position")
                        .map(tabs -> new TabsResponseModel.TabsResponse(user, tabs.getData())))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // Stored before the view check, so removeStudent can use it even if the view
                    // detached meanwhile.
                    metaData = response.getMetaData();
                    if (isViewAttached()) getView().onTabsLoaded(response);
                }, e -> fail(e, "API_PROFILE_TABS")));
    }

    /** A student's profile also carries the students record's id and active flag. */
    private Observable<MetaData> withStudent(String token, MetaData user) {
        // Non-students skip the extra request and pass through unchanged.
        if (user.getType() != Analytics.UserType2.STUDENT.getValue()) return Observable.just(user);
        return getDataManager().getRecords(token, "students", ProfileTabPresenter.filter("userId", user.getUserId())).map(students -> {
            // Only the first matching students record is used. With none, studentId and the active
            // flag keep their parsed values.
            if (!students.getData().isEmpty()) {
                JsonObject student = students.getData().get(0);
                user.setStudentId(student.get("studentId").getAsInt());
                if (student.has("isActive")) user.setActive(student.get("isActive").getAsInt());
            }
            return user;
        });
    }

    /** An empty url removes the picture. The session keeps the new picture when it is the user's own. */
    public void updateProfileImage(String url, int userId) {
        JsonObject body = new JsonObject();
        body.addProperty("imageUrl", url);
        getCompositeDisposable().add(getDataManager().updateUser(getDataManager().getAccessToken(), userId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The session image is updated before the view check, so it changes even when
                    // the screen is gone. Another user's picture leaves the session alone.
                    if (userId == getDataManager().getUserId()) getDataManager().setUserImageUrl(url);
                    if (!isViewAttached()) return;
                    // A null url also counts as a removal.
                    if (url == null || url.isEmpty()) getView().onProfileImageRemoved();
                    else getView().onProfileImageUpdated(url);
                }, e -> fail(e, "API_UPDATE_PROFILE_IMAGE")));
    }

    /** Turns an active student inactive and an inactive one active again. */
    public void updateStudentStatus(int studentId, int isActive) {
        // Only the YES value toggles to NO; any other input, including an unknown one, becomes
        // YES.
        int status = isActive == Analytics.YesNo.YES.getValue() ? Analytics.YesNo.NO.getValue() : Analytics.YesNo.YES.getValue();
        JsonObject body = new JsonObject();
        body.addProperty("isActive", status);
        getCompositeDisposable().add(getDataManager().updateStudent(getDataManager().getAccessToken(), studentId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().setActiveStatus(status);
                    getView().showToast(status == Analytics.YesNo.YES.getValue() ? "Student is active" : "Student is inactive");
                }, e -> fail(e, "API_STUDENT_STATUS")));
    }

    /** Removes the user and, for a student, their students record; the screen closes. */
    public void removeStudent(int userId) {
        String token = getDataManager().getAccessToken();
        // -1 when the profile was never loaded, and then only the users record is deleted.
        int studentId = metaData == null ? -1 : metaData.getStudentId();
        Observable<?> removal = getDataManager().deleteUser(token, userId);
        // The students record goes first, and the user is deleted only after that succeeds; if it
        // fails, the users record stays.
        if (studentId != -1) removal = getDataManager().deleteStudent(token, studentId).flatMap(r -> getDataManager().deleteUser(token, userId));
        getCompositeDisposable().add(removal
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().showToast("Student removed");
                    getView().onClose();
                }, e -> fail(e, "API_REMOVE_STUDENT")));
    }

    private void fail(Throwable e, String api) {
        // Errors other than RetrofitException reach handleApiError as null, tagged with the API
        // key; nothing happens without a view.
        if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, api);
    }
}
