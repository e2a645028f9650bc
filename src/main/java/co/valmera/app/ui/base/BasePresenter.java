/*
 * Base presenter for the app's screens. It keeps the attached view, one CompositeDisposable for
 * every Rx call it starts and a main-thread coroutine scope, and reads and writes session and
 * profile values through DataManager. Each network call is subscribed on the io scheduler and
 * observed on the ui scheduler. Most failures go through handleApiError; a 401 with an expired
 * token runs callRefreshToken, which saves the new token and replays the call by its API name
 * through retryApiCall. Push setup runs updatePushToken, then the Firebase instance id, then
 * registerPushToken, and logout2 undoes it. setView must come before any method that calls
 * getView(), and detachView ends all pending work.
 */
package co.valmera.app.ui.base;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.util.BlockedPackagesResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.gca.R;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.push.IntercomPushClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppLogger;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.rx.SchedulerProvider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import rebus.permissionutils.PermissionEnum;

/**
 * Generic over the view type, so subclasses get their own view interface back from getView without
 * casts. Most state lives in DataManager, not in fields here, so separate presenter instances read
 * the same session values.
 */
public class BasePresenter<V extends BaseView> implements BasePresenter2<V> {

    /**
     * Every Rx chain in this class uses it: io() for subscribeOn and ui() for observeOn. The
     * socket subscription and saveNotification are the exceptions and use the Rx schedulers
     * directly.
     */
    public final SchedulerProvider schedulerProvider;
    /**
     * Holds every subscription this presenter starts. After detachView disposes it, RxJava
     * disposes any subscription added later as soon as it is added, so calls made after detach
     * never deliver.
     */
    public final CompositeDisposable compositeDisposable;
    public final DataManager dataManager;
    /**
     * Null until setView and again after detachView. Methods that call getView() without a check
     * need the view to be attached.
     */
    public V view;
    /**
     * Built in the constructor and cancelled in detachView.
     */
    public CoroutineScope scope;
    /**
     * getActions returns this as plain LiveData, so observers can read it but can't post to it
     * through that type.
     */
    public final MutableLiveData<Events.Action> actions = new MutableLiveData<>();


    @Inject
    public BasePresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                         CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;

        // The context is the main dispatcher plus a SupervisorJob, so one failing child coroutine
        // does not cancel its siblings.
        scope = () -> Dispatchers.getMain().plus(SupervisorKt.SupervisorJob(null));
    }

    /**
     * Static bridge used by the Firebase listener in updatePushToken to reach registerPushToken on
     * the captured presenter.
     */
    public static void callRegisterPushToken(BasePresenter presenter, String orgCode, String token) {
        presenter.registerPushToken(orgCode, token);
    }

    @Override
    public void setView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // Disposing first stops any pending Rx callbacks. Cancelling the scope and then nulling
        // the view makes isViewAttached false for anything still running.
        compositeDisposable.dispose();
        CoroutineScopeKt.cancel(scope, null);
        view = null;
    }

    public LiveData<Events.Action> getActions() {
        return actions;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    public DataManager getDataManager() {
        return dataManager;
    }

    @Override
    public int getCurrentUserId() {
        return getDataManager().getCurrentUserId();
    }


    @Override
    public String getMobile2() {
        return getDataManager().getUserMobile();
    }

    @Override
    public String getEmail2() {
        return getDataManager().getUserEmail();
    }

    @Override
    public boolean isFeatureEnabled() {
        return getDataManager().isFeatureEnabled();
    }

    @Override
    public boolean isSingleSession() {
        // The single-session setting is stored as an int, and only 1 counts as true.
        return getDataManager().getSingleSession() == 1;
    }

    @Override
    public boolean isFaculty() {
        // Exact, case-sensitive match of the stored premium type against "faculty"; isPremium does
        // the same against "premium".
        return getDataManager().getPremiumType().contentEquals("faculty");
    }

    @Override
    public boolean isPremium() {
        return getDataManager().getPremiumType().contentEquals("premium");
    }

    @Override
    public int getUserType() {
        return getDataManager().getUserTypeId();
    }

    @Override
    public int getCaretakerTutorId() {
        return getDataManager().getCaretakerTutorId();
    }

    @Override
    public UserBaseModel getUserModel() {
        // Builds a new model from the stored values on every call, so changes made to the returned
        // object are not saved.
        UserBaseModel userModel = new UserBaseModel();
        userModel.setId(getDataManager().getUserId());
        userModel.setName(getDataManager().getUserName());
        userModel.setEmail(getDataManager().getUserEmail());
        userModel.setMobile(getDataManager().getUserMobile());
        userModel.setType(getDataManager().getUserType());
        userModel.setHash(getDataManager().getHash());
        return userModel;
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    @Override
    public boolean isStudent() {
        // The role checks compare the stored user type with the Analytics.UserType2 values. Since
        // they test the same stored value against different constants, at most one of them is
        // true.
        return getDataManager().getUserType() == Analytics.UserType2.STUDENT.getValue();
    }

    @Override
    public boolean isTutor() {
        return getDataManager().getUserType() == Analytics.UserType2.TUTOR.getValue();
    }

    @Override
    public boolean isParent() {
        return getDataManager().getUserType() == Analytics.UserType2.PARENT.getValue();
    }


    @Override
    public boolean isGuest() {
        return getDataManager().getUserType() == Analytics.UserType2.GUEST.getValue();
    }

    /**
     * Empty by default. Subclasses override it to rerun a call when the user taps retry in the
     * view shown by showApiRetry.
     */
    @Override
    public void onApiRetry(Bundle bundle, String apiName) {

    }


    @Override
    public void fetchOrgDetails() {
        // The loading indicator is shown before subscribing. Both result paths hide it, but only
        // while a view is still attached.
        getView().showLoading();

        this.compositeDisposable.add(getDataManager()
                .getOrgDetails(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(orgDetailsResponse -> {
                    // Skips the update when the view has been cleared, because every line below
                    // calls getView().
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().hideLoading();
                    // The org details are saved before onOrgDetailsUpdated runs, so the view reads
                    // the new values from DataManager.
                    saveOrganizationDetails(orgDetailsResponse.getOrgDetailsData().getOrganizationDetails());
                    getView().onOrgDetailsUpdated();
                }, throwable -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().hideLoading();
                    // The cast assumes the data layer wraps failures as RetrofitException.
                    // "API_ORG_DETAILS" is the key retryApiCall matches after a token refresh.
                    handleApiError((RetrofitException) throwable, null, "API_ORG_DETAILS");
                }));

    }

    @Override
    public void fetchFeeSettings(int tutorId) {
        getView().showLoading();
        this.compositeDisposable.add(getDataManager()
                .getFeeSettings(getDataManager().getAccessToken(), tutorId == -1 ? null : tutorId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(feeSettingsModel -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    // Caching the tax lets getTaxValue answer later without a request.
                    getDataManager().setTax(feeSettingsModel.getFeeSettings().getTax());
                    // The id is stored even when it is -1, so a later getTaxValue refetch uses
                    // the same tutor.
                    getDataManager().setCaretakerTutorId(tutorId);
                    getView().hideLoading();
                    getView().onTaxSettingsUpdated();
                    getView().onFeeSettingsFetched(feeSettingsModel);
                }, throwable -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().hideLoading();
                    getView().showToast("Error fetching tax settings !!\nTry again.");
                    getView().onFeeSettingsError();
                    // The bundle carries the tutor id so that, after a token refresh, retryApiCall
                    // can call fetchFeeSettings again with the same id.
                    Bundle bundle = new Bundle();
                    bundle.putInt("CARETAKER_TUTOR_ID", tutorId);
                    handleApiError((RetrofitException) throwable, bundle, "API_FEE_SETTINGS");
                }));

    }


    @Override
    public OrganizationDetails getOrgDetails() {
        return getOrganizationDetails2();
    }

    @Override
    public OrganizationDetails getOrganizationDetails2() {
        // Returns null when no org JSON is stored or the stored JSON is empty. Otherwise it parses
        // the JSON written by saveUserLoginDetails or saveOrganizationDetails, so every call
        // returns a new object.
        OrganizationDetails orgDetails = null;
        String orgDetailsJson = getDataManager().getOrgDetailsJson();
        if (orgDetailsJson != null && !orgDetailsJson.equals("")) {
            // The anonymous TypeToken subclass captures the full type for Gson to use.
            TypeToken<OrganizationDetails> token = new TypeToken<OrganizationDetails>() {
            };
            orgDetails = new Gson().fromJson(orgDetailsJson, token.getType());
        }
        return orgDetails;
    }

    @Override
    public DeeplinkModel getDeeplink() {
        // Only the first toolbar item is checked. The result is null when there are no org
        // details, the toolbar list is null or empty, or the first item has no deeplink.
        DeeplinkModel deeplink = null;
        OrganizationDetails orgDetails = getOrganizationDetails2();
        if (orgDetails != null && orgDetails.getToolbarItems() != null && orgDetails.getToolbarItems().size() > 0) {
            ToolbarItem toolbarItem = orgDetails.getToolbarItems().get(0);
            if (toolbarItem.getDeeplink() != null) {
                deeplink = toolbarItem.getDeeplink();
            }
        }
        return deeplink;
    }

    @Override
    public float getTaxValue() {
        // -1f marks a tax that is not loaded yet. In that case a fetch starts with the stored
        // caretaker tutor id and -1f is returned at once; the real value arrives later through
        // onTaxSettingsUpdated, and the next call returns the cached value, for example 18.
        if (getDataManager().getTax() != -1f) {
            return getDataManager().getTax();
        } else {
            fetchFeeSettings(getDataManager().getCaretakerTutorId());
            return -1f;
        }
    }

    @Override
    public void fetchInstalment(Integer parentInstalmentId) {

        // When no parent instalment id is given, an empty JSON object is sent.
        JsonObject queryMap = new JsonObject();
        if (parentInstalmentId != null) {
            queryMap.addProperty("instalmentId", parentInstalmentId);
        }
        getView().showLoading();
        this.compositeDisposable.add(getDataManager()
                .createLead(getDataManager().getAccessToken(), queryMap)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(parentInstalmentResponse -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().hideLoading();
                    getView().onLeadCreated(parentInstalmentResponse);
                }, throwable -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().hideLoading();
                    // This error path shows the server message straight away and does not go
                    // through handleApiError, so an expired token here gets no refresh and no
                    // retry.
                    getView().showToast(((RetrofitException) throwable).getErrorMessage());
                }));
    }


    @Override
    public boolean ensureStudentSelected() {
        // Only parents have students to choose from, so every other role returns false before any
        // parsing.
        if (!isParent()) {
            return false;
        }
        final TypeToken<ArrayList<StudentBaseModel>> token = new TypeToken<ArrayList<StudentBaseModel>>() {
        };
        // Gson returns null for null JSON, which the check below covers, along with an empty list.
        ArrayList<StudentBaseModel> children = new Gson().fromJson(getDataManager().getChildrenJson(), token.getType());
        if (children == null || children.size() <= 0) {
            return false;
        } else {
            // -1 means nothing is selected; the first child then becomes the selection. An
            // existing selection is kept without checking it against the list here;
            // saveParentLoginDetails does that check.
            if (getDataManager().getSelectedStudentId() == -1) {
                getDataManager().setSelectedStudentId(children.get(0).getStudentId());
            }
            return true;
        }

    }


    @Override
    public void updatePushToken(final String orgCode) {
        // The refreshed flag is saved in DataManager, so this reset runs only until the flag is
        // true. It clears the stored token and the sent flag, which forces the registration below
        // to run.
        if (!getDataManager().isPushTokenRefreshed()) {
            getDataManager().setPushToken(null);
            getDataManager().setPushTokenSent(false);
            getDataManager().setPushTokenRefreshed(true);
        }
        // Registration runs only for a logged-in user whose token has not yet reached the server.
        // A guest or logged-out session never subscribes to topics here.
        if (!getDataManager().isPushTokenSent() &&
                getDataManager().getLoginMode() == Analytics.LoginMode.MODE_LOGGED_IN.getType()) {
            getDataManager().setPushToken(null);
            getDataManager().setPushTokenSent(false);
            // The instance id arrives asynchronously, so this method returns before any
            // registration happens.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // A failed task is dropped. The sent flag stays false, so the next
                    // updatePushToken call tries again.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    if (task.getResult() != null) {
                        String token = task.getResult().getToken();
                        callRegisterPushToken(BasePresenter.this, orgCode, token);
                    }
                }
            });

        }
    }

    public final void registerPushToken(String orgCode, String token) {
        // A null or empty token does nothing. Otherwise the device leaves the unregistered-user
        // topics, then joins the org, "valmera_all" and role topics. Org code "clp" never gets
        // the wl_ topics. User types other than tutor, student or parent get only the common
        // topics.
        if (!TextUtils.isEmpty(token)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(orgCode + "_unregistered_user");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("unregistered_user");
            FirebaseMessaging.getInstance().subscribeToTopic(orgCode);
            FirebaseMessaging.getInstance().subscribeToTopic("valmera_all");
            if(!orgCode.equals("clp")){
                FirebaseMessaging.getInstance().subscribeToTopic("wl_all");
            }
            if (getDataManager().getUserType() == Analytics.UserType2.TUTOR.getValue()) {
                FirebaseMessaging.getInstance().subscribeToTopic("tutors");
                FirebaseMessaging.getInstance().subscribeToTopic(orgCode + "_tutors");
                if(isPremium()){
                    FirebaseMessaging.getInstance().subscribeToTopic("pro_tutors");
                    FirebaseMessaging.getInstance().subscribeToTopic(orgCode +"_pro_tutors");
                }else{
                    FirebaseMessaging.getInstance().subscribeToTopic("non_pro_tutors");
                    FirebaseMessaging.getInstance().subscribeToTopic(orgCode +"_non_pro_tutors");
                }
                if(!orgCode.equals("clp")){
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_tutors");
                    if(isPremium()){
                        FirebaseMessaging.getInstance().subscribeToTopic("wl_pro_tutors");
                    }else{
                        FirebaseMessaging.getInstance().subscribeToTopic("wl_non_pro_tutors");
                    }
                }
            } else if (getDataManager().getUserType() == Analytics.UserType2.STUDENT.getValue()) {
                FirebaseMessaging.getInstance().subscribeToTopic("students");
                FirebaseMessaging.getInstance().subscribeToTopic(orgCode + "_students");
                if(!orgCode.equals("clp")){
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_students");
                }
            } else if (getDataManager().getUserType() == Analytics.UserType2.PARENT.getValue()) {
                FirebaseMessaging.getInstance().subscribeToTopic("parents");
                FirebaseMessaging.getInstance().subscribeToTopic(orgCode + "_parents");
                if(!orgCode.equals("clp")){
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_parents");
                }
            }
            // Freshchat, CleverTap and Intercom need a context, so they get the token only while a
            // view is attached. Topics and the server call below do not depend on the view.
            if (getView() != null && getView().getContext() != null) {
                Freshchat.getInstance(getView().getContext()).setPushRegistrationToken(token);
                if (AnalyticsManager.getInstance().getCleverTapInstance(getView().getContext()) != null) {
                    AnalyticsManager.getInstance().getCleverTapInstance(getView().getContext()).a(token, true);
                }
                new IntercomPushClient().sendTokenToIntercom(getView().getAppContext(), token);
            }
            // On success the token is stored and marked sent, which makes later updatePushToken
            // calls skip registration until the sent flag is cleared.
            getCompositeDisposable().add(getDataManager()
                    .registerDeviceToken(getDataManager().getAccessToken(), buildDeviceTokenParams(token, true))
                    .subscribeOn(getSchedulerProvider().io())
                    .observeOn(getSchedulerProvider().ui())
                    .subscribe(baseResponse -> {
                        getDataManager().setPushToken(token);
                        getDataManager().setPushTokenSent(true);
                    }, throwable -> {
                        // Failures are ignored; registration is retried on a later call
                    }));
        }
    }

    /**
     * For example, ("abc", true) gives {"deviceType":"android","deviceToken":"abc"}, and ("abc",
     * false) gives only {"deviceToken":"abc"}.
     */
    public JsonObject buildDeviceTokenParams(String deviceToken, boolean shouldAddDeviceType) {
        JsonObject depositGradingMap = new JsonObject();
        if (shouldAddDeviceType) {
            depositGradingMap.addProperty("deviceType", "android");
        }
        depositGradingMap.addProperty("deviceToken", deviceToken);
        return  depositGradingMap;
    }

    public void saveUserLoginDetails(UserLoginDetails userLoginDetails) {
        // Marks the session as logged in. updatePushToken and isLoggedIn both check this value.
        getDataManager().setLoginMode(Analytics.LoginMode.MODE_LOGGED_IN);
        // getUser() is read without a null check on these lines, so the login details must include
        // a user; the check below only guards the mobile.
        getDataManager().setUserId(userLoginDetails.getUser().getId());
        getDataManager().setUserName(userLoginDetails.getUser().getName());
        getDataManager().setUserEmail(userLoginDetails.getUser().getEmail());
        UserBaseModel userBaseModel = userLoginDetails.getUser();
        if (userBaseModel != null && userBaseModel.getMobile() != null) {
            // The mobile is stored with a leading "+", so a mobile "X" is saved as "+X". A null
            // mobile leaves the previously stored value in place.
            getDataManager().setUserMobile("+" + userLoginDetails.getUser().getMobile());
        }
        getDataManager().setUserImageUrl(userLoginDetails.getUser().getImageUrl());
        getDataManager().setUserDob(userLoginDetails.getUser().getDob());
        getDataManager().setUserBio(userLoginDetails.getUser().getBio());
        getDataManager().setUserType(userLoginDetails.getUser().getType());
        getDataManager().setUserCreatedDate(userLoginDetails.getUserCreatedDate());
        // The org-derived settings are saved only when user settings are present. Inside this
        // block getOrganizationDetails() is read without a check, so it must be non-null whenever
        // settings are.
        if (userLoginDetails.getUserSettings() != null) {
            getDataManager().setSmsSetting(userLoginDetails.getUserSettings().getSms());
            getDataManager().setEmailSetting(userLoginDetails.getUserSettings().getEmails());
            getDataManager().setNotificationSetting(userLoginDetails.getUserSettings().getNotifications());
            getDataManager().setContentStoreFeature(userLoginDetails.getOrganizationDetails().getIsContentStoreFeature());
            getDataManager().setStoreEnabled(userLoginDetails.getOrganizationDetails().getIsStoreEnabled());
            getDataManager().setGroupStudyEnabled(userLoginDetails.getOrganizationDetails().getIsGroupStudyEnabled());
            getDataManager().setOrgDetailsJson(new Gson().toJson(userLoginDetails.getOrganizationDetails()));
            getDataManager().setYoutubeKey(userLoginDetails.getOrganizationDetails().getYoutubeKey());
            getDataManager().setWatermarkActive(userLoginDetails.getOrganizationDetails().getIsWatermarkActive());
        }

    }

    /**
     * Tokens are saved apart from the profile, so a caller that needs both calls this method as
     * well as saveUserLoginDetails.
     */
    public void saveUserTokens(UserLoginDetails userLoginDetails) {
        getDataManager().setAccessToken(userLoginDetails.getToken());
        getDataManager().setRefreshToken(userLoginDetails.getRefreshToken());
        getDataManager().setTokenExpiryTime(userLoginDetails.getTokenExpiryTime());
    }

    @Override
    public void saveKeyValue(String key, String value) {
        getDataManager().setKeyValue(key, value);
    }

    public void saveStudentLoginDetails(StudentLoginDetails studentLoginDetails) {
        getDataManager().setStudentId(studentLoginDetails.getStudentId());
        // Parents are stored as a JSON string, the same way as the children list and the org
        // details.
        getDataManager().setParentsJson(new Gson().toJson(studentLoginDetails.getParents()));
    }

    public void saveTutorLoginDetails(TutorLoginDetails tutorLoginDetails) {
        // Null tutor details leave every tutor value unchanged.
        if (tutorLoginDetails != null) {
            getDataManager().setTutorId(tutorLoginDetails.getTutorId());
            getDataManager().setPremiumExpiry(tutorLoginDetails.getPremiumExpiry());
            getDataManager().setPremiumStatus(tutorLoginDetails.getPremiumStatus());
            getDataManager().setPremiumType(tutorLoginDetails.getPremiumType());
            Gson gson = new Gson();
            // Gson serialises a null model as the string "null", so a missing upgrade model still
            // overwrites the stored JSON.
            String upgradeToProData = gson.toJson(tutorLoginDetails.getUpgradeToProModel());
            getDataManager().setUpgradeToProJson(upgradeToProData);

            if (tutorLoginDetails.getOrganizationDetails() != null) {
                getDataManager().setHelpVideos(tutorLoginDetails.getOrganizationDetails().getHelpVideos());
                getDataManager().setYoutubeKey(tutorLoginDetails.getOrganizationDetails().getYoutubeKey());
            }
        }
    }

    public void saveParentLoginDetails(ParentLoginDetails parentLoginDetails) {
        getDataManager().setParentId(parentLoginDetails.getParentId());
        // The children JSON must be saved before the check below, because hasStudentId reads the
        // list back from DataManager.
        getDataManager().setChildrenJson(new Gson().toJson(parentLoginDetails.getChildren()));

        if (parentLoginDetails.getChildren() != null && parentLoginDetails.getChildren().size() > 0) {
            // Keeps the current selection if it is still one of the children; otherwise the first
            // child is selected. For example, selection 7 with children [3, 7] stays 7, while with
            // children [3, 5] it becomes 3. No children gives -1.
            if (getDataManager().getSelectedStudentId() == -1 || !hasStudentId(getDataManager().getSelectedStudentId())) {
                getDataManager().setSelectedStudentId(parentLoginDetails.getChildren().get(0).getStudentId());
            } else {
                getDataManager().setSelectedStudentId(getDataManager().getSelectedStudentId());
            }
        } else {
            getDataManager().setSelectedStudentId(-1);
        }

    }

    public void saveGuestLoginDetails(GuestLoginDetails guestLoginDetails) {
        // Null guest details change nothing, including the guest id.
        if (guestLoginDetails == null) {
            return;
        }
        getDataManager().setGuestId(guestLoginDetails.getGuestId());

        if (guestLoginDetails.getOrganizationDetails() != null) {
            getDataManager().setHelpVideos(guestLoginDetails.getOrganizationDetails().getHelpVideos());
            getDataManager().setYoutubeKey(guestLoginDetails.getOrganizationDetails().getYoutubeKey());
        }
    }


    /**
     * Parses the stored children JSON again and scans it in order, returning on the first matching
     * id.
     */
    public final boolean hasStudentId(int studentId) {
        final TypeToken<ArrayList<StudentBaseModel>> token = new TypeToken<ArrayList<StudentBaseModel>>() {
        };
        ArrayList<StudentBaseModel> children = new Gson().fromJson(getDataManager().getChildrenJson(), token.getType());
        for (StudentBaseModel baseModel : children) {
            if (baseModel.getStudentId() == studentId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null is ignored. This method saves more than the org block in saveUserLoginDetails does,
     * adding help videos, counts, dates, the YouTube HTML and the UXCam flag.
     */
    public void saveOrganizationDetails(OrganizationDetails organizationDetails) {
        if (organizationDetails != null) {
            getDataManager().setContentStoreFeature(organizationDetails.getIsContentStoreFeature());
            getDataManager().setStoreEnabled(organizationDetails.getIsStoreEnabled());
            getDataManager().setGroupStudyEnabled(organizationDetails.getIsGroupStudyEnabled());
            getDataManager().setOrgDetailsJson(new Gson().toJson(organizationDetails));
            getDataManager().setHelpVideos(organizationDetails.getHelpVideos());
            getDataManager().setYoutubeKey(organizationDetails.getYoutubeKey());
            getDataManager().setWatermarkActive(organizationDetails.getIsWatermarkActive());
            getDataManager().setTotalStudents(organizationDetails.getTotalStudents());
            getDataManager().setOrgCreatedDate(organizationDetails.getOrgCreatedDate());
            getDataManager().setTotalSignedUp(organizationDetails.getTotalSignedUp());
            getDataManager().setTotalStudyMaterial(organizationDetails.getTotalStudyMaterial());
            getDataManager().setAppUsageStartDate(organizationDetails.getAppUsageStartDate());
            getDataManager().setYoutubeHtml(organizationDetails.getYoutubeHtml());
            getDataManager().setUxCamEnabled(organizationDetails.getUxCamEnabled());
        }
    }

    /**
     * Replaces the CleverTap profile with placeholder values instead of deleting it. The
     * role-specific id key is chosen from the current user type, which is why logout2 calls this
     * before clearPreferences. Any exception, including one from a missing view, is logged rather
     * than thrown.
     */
    public final void clearCleverTapSession() {
        try {
            if (AnalyticsManager.getInstance().getCleverTapInstance(getView().getContext()) != null) {
                HashMap<String, Object> profile = new HashMap<>();
                profile.put("Name", "Unidentified User");
                profile.put("Email", "null@null.com");
                profile.put("Identity", "-1");
                profile.put("Phone", "-1");
                profile.put("Photo", "-1");
                profile.put("Org Code", "-1");
                profile.put("Org Id", "-1");
                profile.put("User Id", "-1");
                profile.put("User Type", "-1");
                if (isTutor()) {
                    profile.put("Tutor Id", "-1");
                    profile.put("isTutorPremium", "-1");
                } else if (isStudent()) {
                    profile.put("Student Id", "-1");
                } else if (isParent()) {
                    profile.put("Parent Id", "-1");
                }

                AnalyticsManager.getInstance().getCleverTapInstance(getView().getContext()).b(profile);
                AnalyticsManager.getInstance().getCleverTapInstance(getView().getContext()).a("-1", true);
            }
        } catch (Exception e) {
            AppLogger.logError("ERROR : Clevertap Session Clear");
            ErrorLogger.logException(e);
        }
    }

    /**
     * Leaves every topic registerPushToken can add, whatever the current role, so a change of role
     * leaves no old role topics behind. The wl_ topics are skipped for "clp", just as registration
     * skips them.
     */
    public final void unsubscribeFromPushTopics(String orgCode) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(orgCode);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("valmera_all");
        if(!orgCode.equals("clp")){
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_all");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_tutors");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_students");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_parents");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_pro_tutors");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_non_pro_tutors");
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic("tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("pro_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("non_pro_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(orgCode + "_pro_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(orgCode + "_non_pro_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("students");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("parents");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(orgCode + "_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(orgCode + "_students");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(orgCode + "_parents");
    }

    /**
     * Sends the stored refresh token along with the org id taken from the view, so it needs an
     * attached view.
     */
    public JsonObject getRefreshTokenRequest() {
        String refreshToken = getDataManager().getRefreshToken();
        JsonObject refreshTokenMap = new JsonObject();
        refreshTokenMap.addProperty("refreshToken", refreshToken);
        refreshTokenMap.addProperty("orgId", getView().getOrgId());
        return refreshTokenMap;
    }


    /**
     * Only GlobalSocketEvent instances reach the view, on the main thread. Other events, and
     * events arriving after detach, are dropped. The app context must be a ValmeraApplication.
     */
    @Override
    public void subscribeToSocketEvents() {
        // The cast requires the view's app context to be the application class.
        ValmeraApplication application = (ValmeraApplication) view.getAppContext();
        compositeDisposable.add(application.getSocketRxBus()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (isViewAttached()) {
                        if (event instanceof GlobalSocketEvent) {
                            view.onGlobalSocketEvent((GlobalSocketEvent) event);
                        }
                    }
                }));
    }

    @Override
    public void handleApiError(RetrofitException retError, Bundle bundle, String apiName) {

        // A null error shows the default message and does not try a refresh.
        if (retError == null) {
            getView().showError(R.string.api_default_error);
            return;
        }

        if (retError.getKind() == RetrofitException.Kind.HTTP) {
            // Only a 401 that is also flagged as an expired token leads to a refresh and replay.
            // Any other 401 falls through to the message path.
            if (retError.getStatusCode() == 401 && retError.isTokenExpired()) {
                callRefreshToken(bundle, apiName);
            } else {
                if (retError.getErrorMessage() != null) {
                    getView().onError(retError.getErrorMessage());
                } else {
                    getView().showError(R.string.some_error);
                }
            }
        } else if (retError.getKind() == RetrofitException.Kind.NETWORK) {
            // Network failures show the same connection message whether or not the cause was a
            // timeout.
            if (retError.getCause() instanceof SocketTimeoutException) {
                getView().showError(R.string.connection_error);
            } else {
                getView().showError(R.string.connection_error);
            }
        } else {
            getView().showError(R.string.some_error);
        }
    }


    //Common logic for handling retrofit exception
    public void handleRetrofitError(RetrofitException retrofitException, Bundle bundle, String action) {

        // A null error is ignored silently; unlike handleApiError, nothing is shown.
        if (retrofitException == null) {
            return;
        }

        // Instead of an error message, every failure except an expired token offers the retry UI.
        // The bundle and action are passed on to showApiRetry and, later, onApiRetry.
        if (retrofitException.getKind() == RetrofitException.Kind.HTTP) {
            if (retrofitException.getStatusCode() == 401 && retrofitException.isTokenExpired()) {
                callRefreshToken(bundle, action);
            } else {
                getView().showApiRetry(bundle, action);
            }
        } else {
            getView().showApiRetry(bundle, action);
        }
    }

    /**
     * Acts only on an expired token and ignores every other error, so the caller handles those
     * itself.
     */
    public void handleHttpError(RetrofitException retrofitException, Bundle bundle, String action) {

        if (retrofitException == null) {
            return;
        }

        if (retrofitException.getKind() == RetrofitException.Kind.HTTP) {
            if (retrofitException.getStatusCode() == 401 && retrofitException.isTokenExpired()) {
                callRefreshToken(bundle, action);
            }
        }
    }

    public void callRefreshToken(final Bundle bundle, final String action) {

        // Shows loading for the refresh call. Both result paths hide it, but neither checks
        // isViewAttached.
        getView().showLoading();
        JsonObject refreshTokenMap = getRefreshTokenRequest();
        getCompositeDisposable().add(getDataManager()
                .refreshToken(refreshTokenMap)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponseModel -> {
                            // The new access token and its expiry are saved before the replay, so
                            // the retried call sends the new token. The refresh token itself is
                            // not changed here.
                            getDataManager().setAccessToken(baseResponseModel.getAuthToken().getToken());
                            getDataManager().setTokenExpiryTime(baseResponseModel.getAuthToken().getTokenExpiryTime());
                            // The replay runs before hideLoading. A replayed fetch calls
                            // showLoading itself first, so the hideLoading after it hides that
                            // fetch's indicator too.
                            retryApiCall(bundle, action);
                            getView().hideLoading();
                        },
                        e -> {
                            getView().hideLoading();
                            // A failed refresh ends the session: the user is logged out with a
                            // message and sent to the login screen.
                            logoutWithRedirect(true);
                        }));
    }

    public void retryApiCall(Bundle bundle, String apiName) {
        // Only these two API names are replayed; any other name just gets the new token. apiName
        // must be non-null, and the fee-settings case expects the bundle built in
        // fetchFeeSettings.
        if (apiName.equals("API_FEE_SETTINGS")) {
            fetchFeeSettings(bundle.getInt("CARETAKER_TUTOR_ID"));
        } else if (apiName.equals("API_ORG_DETAILS")) {
            fetchOrgDetails();
        }

    }

    @Override
    public void setNotificationsEnabled(boolean areNotificationsEnabled) {
        getDataManager().setNotificationsEnabled(areNotificationsEnabled);
    }

    @Override
    public boolean isEnabledFor(String appTypePos) {
        return getDataManager().isEnabledFor(appTypePos);
    }

    @Override
    public void logoutWithRedirect(boolean shouldShowMsg) {
        logout2(shouldShowMsg, true);
    }

    /**
     * The order matters. Third-party sessions and push topics are cleared while the user type is
     * still stored, then local data is wiped, and only after that is the view told.
     */
    public void logout2(boolean shouldShowMsg, boolean shouldLoginScreen) {
        if (shouldShowMsg) {
            getView().showToast("You have been logged out.\nLogin again please");
        }

        if (getView() != null) {
            // Freshchat needs a context, so its user is reset only while a view is attached.
            Freshchat.resetUser(getView().getContext());
        }
        Intercom.client().logout();
        clearCleverTapSession();
        // Uses the org code stored in the static field, which setOrgCode sets.
        unsubscribeFromPushTopics(ValmeraApplication.orgCode);
        getDataManager().setLoginMode(Analytics.LoginMode.MODE_LOGGED_OUT);
        // These user details survive the logout and are restored after clearing
        String name = getDataManager().getUserName();
        String mobile = getDataManager().getUserMobile();
        String email = getDataManager().getUserEmail();
        String orgId = getDataManager().getOrgId();
        // clearPreferences wipes every stored value; restoreUserDetails then writes back only the
        // four values saved above.
        getDataManager().clearPreferences();
        getDataManager().restoreUserDetails(name, mobile, email, orgId);
        getDataManager().clearSession();
        if (shouldLoginScreen) {
            // When shouldLoginScreen is false the login screen is not opened, but onLogout and
            // onLogoutComplete still run.
            getView().openLoginScreen();
        }
        getView().onLogout();
        getDataManager().clearCache();
        getView().onLogoutComplete();
        m.r.a.p_2.b();

        // deleteInstanceId blocks and can throw IOException, so it runs on a background thread.
        // Deleting the id drops the device's current Firebase token, and the next registration
        // gets a new one.
        new Thread() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public boolean hasPermission(String permission) {
        return getDataManager().hasPermission(permission);
    }

    @Override
    public ArrayList<HelpVideoData> getHelpVideos2() {
        return getDataManager().getHelpVideos();
    }

    @Override
    public int getOrgType() {
        return getDataManager().getOrgType();
    }

    @Override
    public int getOrgCount() {
        return getDataManager().getOrgCount();
    }

    @Override
    public int getUserCount() {
        return getDataManager().getUserCount();
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.onAttach(MvpView) before requesting data to the Presenter");
        }
    }


    /**
     * Delegates to ErrorLogger.getLogTrees with the same arguments.
     */
    @Override
    public PermissionEnum[] getLogTrees(String... args) {
        return ErrorLogger.getLogTrees(args);
    }


    @Override
    public void loadBlockedPackages() {
        // Failures are swallowed, and an empty list is not passed on. Only a non-empty list
        // reaches setBlockedPackages on the view.
        getCompositeDisposable().add(getDataManager()
                .getBlockedPackages(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(new Consumer<BlockedPackagesResponseModel>() {
                    @Override
                    public void accept(BlockedPackagesResponseModel blockedPackagesResponseModel) {
                        ArrayList<String> packages = blockedPackagesResponseModel.getData().getBlockedPackages();
                        if (packages.size() > 0) {
                            getView().setBlockedPackages(packages);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Failures are ignored
                    }
                }));
    }

    @Override
    public void markSurveyCompleted(String hash, String screenName) {
        // A null hash does nothing. The local completed flag is set before the request, so the
        // survey stays marked as done even if the post fails, and both results are ignored.
        if (hash == null) return;
        getDataManager().setSurveyCompleted(hash);
        JsonObject body = new JsonObject();
        body.addProperty("hash", hash);
        body.addProperty("screen", screenName);
        body.addProperty("userId", getDataManager().getUserId());
        getCompositeDisposable().add(getDataManager().postSurveyResponse(getDataManager().getAccessToken(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                }, throwable -> {
                }));
    }

    /** What a presenter asks of its screen through {@link #getActions()}; BaseActivity maps each to a view hook. */
    public static class Events {
        public abstract static class Action {
            public static final class ShowError extends Action {
                private final String message;

                public ShowError(String message) {
                    this.message = message;
                }

                public String getMessage() {
                    return message;
                }
            }

            public static final class ShowToast extends Action {
                private final String message;

                public ShowToast(String message) {
                    this.message = message;
                }

                public String getMessage() {
                    return message;
                }
            }

            public static final class ShowSnackbar extends Action {
                private final String message;

                public ShowSnackbar(String message) {
                    this.message = message;
                }

                public String getMessage() {
                    return message;
                }
            }

            public static final class BundleData extends Action {
                private final Bundle bundle;
                private final String key;

                public BundleData(Bundle bundle, String key) {
                    this.bundle = bundle;
                    this.key = key;
                }

                public Bundle getBundle() {
                    return bundle;
                }

                public String getKey() {
                    return key;
                }
            }

            public static final class Loading extends Action {
                private final boolean showing;

                public Loading(boolean showing) {
                    this.showing = showing;
                }

                public boolean isShowing() {
                    return showing;
                }
            }

            public static final class FeeSettings extends Action {
                private final FeeSettingsModel settings;

                public FeeSettings(FeeSettingsModel settings) {
                    this.settings = settings;
                }

                public FeeSettingsModel getSettings() {
                    return settings;
                }
            }

            public static final class CreateLead extends Action {
                private final CreateLeadResponse response;

                public CreateLead(CreateLeadResponse response) {
                    this.response = response;
                }

                public CreateLeadResponse getResponse() {
                    return response;
                }
            }

            public static final class BlockedPackages extends Action {
                private final ArrayList<String> packages;

                public BlockedPackages(ArrayList<String> packages) {
                    this.packages = packages;
                }

                public ArrayList<String> getPackages() {
                    return packages;
                }
            }

            public static final class SocketEvent extends Action {
                private final GlobalSocketEvent event;

                public SocketEvent(GlobalSocketEvent event) {
                    this.event = event;
                }

                public GlobalSocketEvent getEvent() {
                    return event;
                }
            }

            public static final class Logout extends Action {
            }

            public static final class ClearNotifications extends Action {
            }

            public static final class ResetSession extends Action {
            }

            public static final class Notify extends Action {
            }

            public static final class Refresh extends Action {
            }
        }
    }

    // Chat (A14/A15): the runtime permissions to ask for, and the names of attachments' files.
    /** The permissions (manifest names) as the permission dialog asks for them. */
    public PermissionEnum[] getPermissionRequests(String... permissions) {
        // Delegates to the same ErrorLogger.getLogTrees call as getLogTrees.
        return ErrorLogger.getLogTrees(permissions);
    }

    /** The file name of a path or url: its last segment. */
    public String getFileName(String path) {
        // Null gives "". The text after the last '/' is URL-decoded, so "a/b/My%20Notes.pdf"
        // becomes "My Notes.pdf". A path with no '/' is kept whole, a trailing '/' gives "", and
        // URLDecoder also turns '+' into a space.
        if (path == null) return "";
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            return java.net.URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            // When the name cannot be decoded, for example because it has a bad % escape, the raw
            // segment is returned.
            return name;
        }
    }

    /** The type of a path or url's file: its extension, in lower case ("" if none). */
    public String getFileType(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot and lower-cases it with the ROOT locale, so it does
        // not depend on the device language. "My Notes.PDF" gives "pdf", "archive.tar.gz" gives
        // "gz", and "README" or a null path gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
    }

    /** The folder downloads of this screen's attachments go to. */
    public String getDownloadDirectory() {
        // A fixed relative folder name, the same for every attachment.
        return "attachments";
    }

    /** The image to show for an attachment's url: the file itself. */
    public String getImageUrl(String url) {
        // Returns the url unchanged, so the image is loaded from the attachment's own url.
        return url;
    }

    // Notifications (A16): what the push service asks of the session, and the pushes it keeps for the panel.
    /** Readies the session for a caller without a screen (the push service): the stored token is read in. */
    public void init(android.content.Context context) {
        // Loads the stored session through DataManager so that later calls from a caller with no
        // screen find the access token.
        getDataManager().loadSession();
    }

    public boolean isLoggedIn() {
        // Logged in means the stored login mode equals MODE_LOGGED_IN. saveUserLoginDetails sets
        // that mode and logout2 replaces it.
        return getDataManager().getLoginMode() == Analytics.LoginMode.MODE_LOGGED_IN.getType();
    }

    /** Pushes sound and vibrate (below Android O) while the user's notifications are on. */
    public boolean isSoundEnabled() {
        return getDataManager().getNotificationsEnabled();
    }

    public boolean isVibrationEnabled() {
        // Reads the same single notifications flag as isSoundEnabled, so both are on or off
        // together.
        return getDataManager().getNotificationsEnabled();
    }

    public void setOrgCode(String orgCode) {
        // Writes the app-wide static org code, which logout2 and updateFcmToken read later.
        ValmeraApplication.orgCode = orgCode;
    }

    /** Firebase gave the device a new token: it is sent to the server again. */
    public void updateFcmToken() {
        // The sent flag is cleared first; otherwise updatePushToken would skip registration
        // because the old token was already marked as sent.
        getDataManager().setPushTokenSent(false);
        updatePushToken(ValmeraApplication.orgCode);
    }

    /** Keeps a received push (its data) as an unread notification of the user, for the notification panel. */
    public void saveNotification(java.util.Map<String, String> data) {
        JsonObject notification = new JsonObject();
        // Each data entry is copied as a string property. userId, isRead and notificationDate are
        // added after the copy, and since addProperty replaces an existing key, they override the
        // same keys if the push data has them.
        for (java.util.Map.Entry<String, String> entry : data.entrySet()) notification.addProperty(entry.getKey(), entry.getValue());
        notification.addProperty("userId", getDataManager().getUserId());
        notification.addProperty("isRead", 0);
        // The current time is formatted with the pattern from the date_format_Z_gmt string
        // resource.
        notification.addProperty("notificationDate", co.valmera.app.utils.DateUtils.formatDate(System.currentTimeMillis(),
                ValmeraApplication.getAppContext().getString(R.string.date_format_Z_gmt)));
        // Subscribed on io with no observeOn because the result is never shown. Success is ignored
        // and failures are only logged.
        getCompositeDisposable().add(getDataManager().saveNotification(getDataManager().getAccessToken(), notification)
                .subscribeOn(getSchedulerProvider().io())
                .subscribe(response -> {
                }, ErrorLogger::logException));
    }
}
