/*
 * Drives the home screens. Each method either reads the session through DataManager or starts one
 * server call on the io scheduler and delivers its result on the ui scheduler to the attached
 * DrawerView. Every request joins the shared CompositeDisposable, and every callback checks the
 * view again, because the view may have detached, or may not be a home at all, by the time a reply
 * lands. Startup runs fetchInitialDetails, which saves the org and shows the declaration, and then
 * proceedToHome, which builds the tabs and toolbar and starts chat events and the interest check.
 * Only the two startup calls report failures for retry; most refresh calls drop their errors.
 */
package co.valmera.app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.TimeZone;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.surveys.SurveyModel;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.tutor.home.DrawerView;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.gca.R;

/**
 * The presenter of the homes and their drawer: the user's details from the session, the home's tabs, drawer
 * options and toolbar from the server, update notices, surveys, interest categories and joining a batch by code.
 */
public class ActivityPresenter<V extends BaseView> extends BasePresenter<V> {
    /**
     * Set by fetchInitialDetails so that retryApiCall can repeat that call for the same org; null
     * until it first runs.
     */
    private String orgCode;

    @Inject
    public ActivityPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The attached view as a home, or null. */
    private DrawerView home() {
        // Checking the view's type as well as attachment lets other views use this presenter;
        // home-only callbacks then do nothing.
        return isViewAttached() && getView() instanceof DrawerView ? (DrawerView) getView() : null;
    }

    private String token() {
        // Read on every call, so a token saved after login is used by all later requests.
        return getDataManager().getAccessToken();
    }

    private void onApiError(Throwable error, String apiName) {
        // Failures that are not Retrofit's, such as an exception thrown in a success lambda, are
        // wrapped as unexpected errors, so the shared handler always gets one type. The apiName
        // lets a retry come back through retryApiCall.
        if (isViewAttached()) handleRetrofitError(error instanceof RetrofitException ? (RetrofitException) error
                : RetrofitException.unexpectedError(error), null, apiName);
    }

    // The user as the session holds it.

    public UserBaseModel getCurrentUser() {
        return getUserModel();
    }

    /**
     * Same result as getCurrentUser.
     */
    public UserBaseModel getUser() {
        return getUserModel();
    }

    public OrganizationDetails getOrganizationDetails() {
        return getOrgDetails();
    }

    public boolean isGuestUser() {
        return isGuest();
    }

    public String getFcmToken() {
        return getDataManager().getPushToken();
    }

    public String getUserImageUrl() {
        return getDataManager().getUserImageUrl();
    }

    /** 1 when the org shows the moving "name:contact" watermark over its videos. */
    public int getRevolvingTextFlag() {
        return getDataManager().getWatermarkActive();
    }

    public int getSelectedStudentId() {
        return getDataManager().getSelectedStudentId();
    }

    public void setSelectedStudentId(int studentId) {
        // joinBatch uses this id when a parent sends a join request on a child's behalf.
        getDataManager().setSelectedStudentId(studentId);
    }

    public boolean hasLinkedStudents() {
        // The stored JSON is parsed on every call; a missing list counts as no linked students.
        return !getChildren().isEmpty();
    }

    public boolean isTutorPremium() {
        // Either signal is enough: a premium type of exactly "premium" (case-sensitive) or a
        // premium status of 1. So a tutor with type "basic" and status 1 counts as premium.
        return getDataManager().getPremiumType().contentEquals("premium") || getDataManager().getPremiumStatus() == 1;
    }

    /** Faculty members do not create batches. */
    public boolean isBatchCreationRestricted() {
        return isFaculty();
    }

    /** The org has locked batch creation (its "PERMISSION_BATCH_CREATION_LOCKED" feature). */
    public boolean isBatchCreationLocked() {
        // Reads the flag that refreshOrgSettings saved under this key.
        return getDataManager().hasPermission("PERMISSION_BATCH_CREATION_LOCKED");
    }

    public boolean isPermissionAccepted() {
        return getDataManager().isPermissionAccepted();
    }

    public void setPermissionAccepted(boolean accepted) {
        getDataManager().setPermissionAccepted(accepted);
    }

    public int getUnreadNotificationCount() {
        return getDataManager().getUnreadNotificationCount();
    }

    /** Guests see the bell only where the org grants it ("PERMISSION_GUEST_NOTIFICATION_PANEL"). */
    public boolean canShowNotificationPanel() {
        return getDataManager().hasPermission("PERMISSION_GUEST_NOTIFICATION_PANEL");
    }

    public void onNotificationPanelOpened() {
        // Opening the panel clears the stored count; fetchHomeData sets it again on the next
        // resume.
        getDataManager().setUnreadNotificationCount(0);
    }

    private <T extends UserLoginDetails> T withUser(T details) {
        // Every details object carries the session user and org, so the role getters below only
        // add their own fields.
        details.setUser(getUserModel());
        details.setOrganizationDetails(getOrgDetails());
        return details;
    }

    public TutorLoginDetails getTutorDetails() {
        // A new object, filled from the session on each call.
        TutorLoginDetails details = withUser(new TutorLoginDetails());
        details.setTutorId(getDataManager().getTutorId());
        details.setPremiumType(getDataManager().getPremiumType());
        details.setPremiumStatus(getDataManager().getPremiumStatus());
        details.setPremiumExpiry(getDataManager().getPremiumExpiry());
        return details;
    }

    public StudentLoginDetails getStudentDetails() {
        StudentLoginDetails details = withUser(new StudentLoginDetails());
        details.setStudentId(getDataManager().getStudentId());
        return details;
    }

    public ParentLoginDetails getParentDetails() {
        ParentLoginDetails details = withUser(new ParentLoginDetails());
        details.setParentId(getDataManager().getParentId());
        // The children are parsed again from the stored JSON, so the list matches the session at
        // the time of the call.
        details.setChildren(getChildren());
        return details;
    }

    public GuestLoginDetails getGuestDetails() {
        GuestLoginDetails details = withUser(new GuestLoginDetails());
        details.setGuestId(getDataManager().getGuestId());
        return details;
    }

    private ArrayList<StudentBaseModel> getChildren() {
        // The TypeToken keeps the element type, so Gson builds StudentBaseModel items rather than
        // generic maps.
        ArrayList<StudentBaseModel> children = new Gson().fromJson(getDataManager().getChildrenJson(),
                new TypeToken<ArrayList<StudentBaseModel>>() {
                }.getType());
        // Gson gives null when no JSON is stored, so callers always get a list, empty in that
        // case.
        return children == null ? new ArrayList<>() : children;
    }

    /** The drawer's options as the server last sent them (see onDrawerInitialized). */
    public ArrayList<DrawerOptionsModel> getDrawerOptions() {
        ArrayList<DrawerOptionsModel> options = new Gson().fromJson(getDataManager().getDrawerOptionsJson(),
                new TypeToken<ArrayList<DrawerOptionsModel>>() {
                }.getType());
        // As with the children, a missing stored value becomes an empty list.
        return options == null ? new ArrayList<>() : options;
    }

    // The home's start: org details and its declaration, then tabs, toolbar, chat events and categories.

    public void fetchInitialDetails(String orgCode, Context context) {
        // Stored before the request, so a retry after a failure uses the same org code.
        this.orgCode = orgCode;
        getCompositeDisposable().add(getDataManager().getOrgDetails(token())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // If the home has gone while the call ran, the reply is dropped whole, and the
                    // org details are not saved either.
                    if (home() == null) return;
                    // A reply without data saves null org details and shows the declaration with
                    // no acceptance value set.
                    OrganizationDetails org = response.getOrgDetailsData() == null ? null : response.getOrgDetailsData().getOrganizationDetails();
                    saveOrganizationDetails(org);
                    UserLoginDetails details = withUser(new UserLoginDetails());
                    if (org != null) details.setPermissionAcceptance(org.getPermissionAcceptance());
                    // The view decides from these details what to show next; proceedToHome is not
                    // called from here.
                    home().showPermissionAcceptance(details);
                }, e -> onApiError(e, "API_INITIAL_DETAILS")));
    }

    /** Builds the tabs the server gives for the user's type; the first tab with a fixed header gives it. */
    public void proceedToHome() {
        // With no home to fill, no request is made.
        if (home() == null) return;
        // The server chooses the tabs by user type, so a guest and a tutor can get different sets.
        getCompositeDisposable().add(getDataManager().getHomeTabs(token(), getUserType())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (home() == null) return;
                    ArrayList<BottomTabs> tabs = response.getData();
                    // An empty list is treated as a failure: the view offers a retry under
                    // API_HOME_TABS, which retryApiCall sends back here.
                    if (tabs.isEmpty()) {
                        getView().showApiRetry(null, "API_HOME_TABS");
                        return;
                    }
                    FixedModel fixed = null;
                    // Keeps the first non-null fixed header: for tabs whose headers are null, F
                    // and G it picks F; when no tab has one it passes null.
                    for (BottomTabs tab : tabs) if (fixed == null) fixed = tab.getFixed();
                    home().setupTabs(tabs, fixed);
                    OrganizationDetails org = getOrgDetails();
                    // The icons come from the org details that fetchInitialDetails saved, so they
                    // are skipped when none are stored.
                    if (org != null && org.getToolbarItems() != null) home().addToolbarIcons(org.getToolbarItems());
                    // Chat events and the interest check start only after the tabs are set, and
                    // start again on every successful reload.
                    subscribeToSocketEvents();
                    checkCategories();
                }, e -> onApiError(e, "API_HOME_TABS")));
    }

    public void proceed() {
        // Another name for proceedToHome.
        proceedToHome();
    }

    /** A user who has picked no interests yet, in an org that offers some, is asked for them. */
    private void checkCategories() {
        // The category list is requested only after the profile arrives, and the chain yields true
        // only when the user has no categoryIds and the org's list is non-empty.
        getCompositeDisposable().add(getDataManager().getUserProfile(token())
                .flatMap(me -> getDataManager().getCategories(token())
                        .map(categories -> !hasCategories(me.getData()) && categories.getCategories() != null
                                && !categories.getCategories().isEmpty()))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(pending -> {
                    // A false result or a detached home skips the prompt; the empty handler below
                    // swallows errors from either call.
                    if (pending && home() != null) home().openCategoryIfPending();
                }, e -> {
                }));
    }

    private static boolean hasCategories(JsonObject user) {
        JsonElement ids = user == null ? null : user.get("categoryIds");
        // Example: {"categoryIds":[4,9]} gives true; an empty array, a missing key, a value that
        // is not an array, or a null user gives false.
        return ids != null && ids.isJsonArray() && ids.getAsJsonArray().size() > 0;
    }

    public void onHomeCreated() {
        // Blocked packages load once, when the home is created, not on every resume.
        loadBlockedPackages();
    }

    // What the home refreshes on every resume.

    public void fetchHomeData() {
        // The stored count is the size of the returned list, so 3 items store 3 for
        // getUnreadNotificationCount; on failure the old count stays.
        getCompositeDisposable().add(getDataManager().getUnreadNotifications(token(), getDataManager().getUserId(), 0)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> getDataManager().setUnreadNotificationCount(response.getData().size()), e -> {
                }));
    }

    /** The user's record from the server: name, contact, picture and bio go into the session and the drawer. */
    public void fetchUserProfile() {
        getCompositeDisposable().add(getDataManager().getUserProfile(token())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // A reply without data leaves the session untouched.
                    if (response.getData() == null) return;
                    // Only name, email, image and bio are copied into the session; the other
                    // fields of the record are not stored.
                    UserBaseModel user = new Gson().fromJson(response.getData(), UserBaseModel.class);
                    getDataManager().setUserName(user.getName());
                    getDataManager().setUserEmail(user.getEmail());
                    getDataManager().setUserImageUrl(user.getImageUrl());
                    getDataManager().setUserBio(user.getBio());
                    // The drawer is refreshed only after all four values are stored, so it reads
                    // them together.
                    if (home() != null) home().refreshDrawer();
                }, e -> {
                }));
    }

    /** The drawer's options for the user's type; the drawer is rebuilt when they arrive. */
    public void onDrawerInitialized() {
        getCompositeDisposable().add(getDataManager().getDrawerOptions(token(), getUserType())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // Stored as JSON, which getDrawerOptions parses back; a failed call keeps the
                    // options stored before.
                    getDataManager().setDrawerOptionsJson(new Gson().toJson(response.getData()));
                    if (home() != null) home().refreshDrawer();
                }, e -> {
                }));
    }

    public void checkForceUpdate(String orgCode, String versionName) {
        getCompositeDisposable().add(getDataManager().getForceUpdates(token(), orgCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    ArrayList<ForceUpdateModel.ForceUpdate> updates = response.getUpdates();
                    // Only the first update in the list is acted on; an empty or missing list, or
                    // a failed call, leaves the home as it is.
                    if (home() != null && updates != null && !updates.isEmpty()) home().handleForceUpdate(updates.get(0));
                }, e -> {
                }));
    }

    public void refreshOrgSettings(String orgCode) {
        // The org id comes from the view, so nothing is requested while the view is detached.
        if (!isViewAttached()) return;
        // The device's time zone id, for example "Europe/Paris", goes with the request.
        getCompositeDisposable().add(getDataManager().getOrgSettings(getView().getOrgId(), orgCode, TimeZone.getDefault().getID())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(settings -> {
                    // The whole settings object is saved first; then each permission flag is
                    // stored under its own key.
                    getDataManager().saveOrgSettings(settings);
                    // the org's features ("PERMISSION_..." to "1" or "0"), kept where hasPermission reads them
                    if (settings.getData() != null && settings.getData().getPermissions() != null)
                        for (java.util.Map.Entry<String, String> p : settings.getData().getPermissions().entrySet()) saveKeyValue(p.getKey(), p.getValue());
                }, e -> {
                }));
    }

    public void retry(Bundle bundle, String apiName) {
        // Same as retryApiCall.
        retryApiCall(bundle, apiName);
    }

    @Override
    public void retryApiCall(Bundle bundle, String apiName) {
        // Each startup call retries itself, the first with the stored org code; any other name
        // falls through to the base presenter's handling.
        if ("API_INITIAL_DETAILS".equals(apiName) && isViewAttached()) {
            fetchInitialDetails(orgCode, getView().getContext());
        } else if ("API_HOME_TABS".equals(apiName)) {
            proceedToHome();
        } else {
            super.retryApiCall(bundle, apiName);
        }
    }

    // Surveys.

    public boolean shouldShowSurvey(String hash) {
        // A survey is due when it has a hash that is not marked completed; a null or empty hash is
        // never shown.
        return !TextUtils.isEmpty(hash) && !getDataManager().isSurveyCompleted(hash);
    }

    public boolean canShowSurvey(String hash) {
        return shouldShowSurvey(hash);
    }

    /** The first survey for the user's type that was not answered yet is shown. */
    public void fetchOrgSurvey(String orgCode, Context context) {
        getCompositeDisposable().add(getDataManager().getSurveys(token(), getUserType())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // Surveys are checked in the server's order, and the loop stops at the first
                    // one due, so at most one is shown per call.
                    for (SurveyModel survey : response.getData()) {
                        if (shouldShowSurvey(survey.getHash())) {
                            // With the home gone, the loop still stops here, and no later survey
                            // is shown.
                            if (home() != null) home().showSurvey(survey.getHash());
                            return;
                        }
                    }
                }, e -> {
                }));
    }

    // Joining a batch by its code: a request the batch's tutor answers.

    public void joinBatch(String batchCode) {
        if (!isViewAttached()) return;
        getView().showLoading();
        // A parent joins for the child selected in the session; anyone else joins as themselves.
        int studentId = isParent() ? getDataManager().getSelectedStudentId() : getDataManager().getStudentId();
        // The code is resolved to a batch and the join request sent in one chain, so a single
        // error path covers both steps.
        getCompositeDisposable().add(getDataManager().getBatchByCode(token(), batchCode)
                .flatMap(batches -> {
                    // Throwing inside flatMap ends the chain with onError, where this exception
                    // type marks an unknown code.
                    if (batches.getData().isEmpty()) throw new IllegalArgumentException(batchCode);
                    JsonObject request = new JsonObject();
                    // When the code matches several batches, only the first is used.
                    request.addProperty("batchId", batches.getData().get(0).getBatchId());
                    request.addProperty("batchCode", batchCode);
                    request.addProperty("batchName", batches.getData().get(0).getName());
                    request.addProperty("studentId", studentId);
                    request.addProperty("userId", getDataManager().getUserId());
                    request.addProperty("status", "pending");
                    return getDataManager().requestToJoinBatch(token(), request);
                })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // The toast names the batch from the server's reply, or the typed code when
                    // the reply has no batchName.
                    JsonObject request = response.getData();
                    getView().showToast(getView().getContext().getString(R.string.home_join_batch_requested,
                            request != null && request.has("batchName") ? request.get("batchName").getAsString() : batchCode));
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    // An unknown code shows a message naming it; other failures go to the shared
                    // handler under API_JOIN_BATCH.
                    if (e instanceof IllegalArgumentException) {
                        getView().onError(getView().getContext().getString(R.string.home_invalid_batch_code, batchCode));
                    } else {
                        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_JOIN_BATCH");
                    }
                }));
    }

    // Notifications (A16): the notification panel's tutor tabs, create button and help video.
    /** The tutor may create notifications (the org's "PERMISSION_CREATE_NOTIFICATION"). */
    public boolean canCreateNotification() {
        return getDataManager().hasPermission("PERMISSION_CREATE_NOTIFICATION");
    }

    /** The panel's create button works on the tutor's Pro plan (YES: premium status 1). */
    public int getPanelStatus() {
        return getDataManager().getPremiumStatus();
    }

    public ArrayList<co.valmera.app.data.model.jwplayer.HelpVideoData> getHelpVideos() {
        // Returns the list from the base presenter's getHelpVideos2.
        return getHelpVideos2();
    }
}
