/*
 * Declares the contract a screen's presenter offers, generic over the BaseView type V that setView
 * attaches and detachView releases. Beyond that pair it groups session and user-role queries,
 * organization, fee and instalment lookups, API error and retry handling, push token and socket
 * setup, and permission helpers.
 */
package co.valmera.app.ui.base;

import android.os.Bundle;

import java.util.ArrayList;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;
import rebus.permissionutils.PermissionEnum;

/** The presenter contract that BasePresenter implements for every screen. */
public interface BasePresenter2<V extends BaseView> {
    void setView(V view);

    void detachView();

    DataManager getDataManager();

    int getCurrentUserId();

    String getMobile2();

    String getEmail2();

    boolean isFeatureEnabled();

    boolean isSingleSession();

    boolean isFaculty();

    boolean isPremium();

    int getUserType();

    int getCaretakerTutorId();

    UserBaseModel getUserModel();

    boolean isStudent();

    boolean isTutor();

    boolean isParent();

    boolean isGuest();

    /**
     * Takes the same Bundle and API name pair as BaseView.showApiRetry, so a failed call's
     * arguments and name can pass between presenter and view.
     */
    void onApiRetry(Bundle bundle, String apiName);

    void fetchOrgDetails();

    void fetchFeeSettings(int tutorId);

    OrganizationDetails getOrgDetails();

    OrganizationDetails getOrganizationDetails2();

    DeeplinkModel getDeeplink();

    float getTaxValue();

    void fetchInstalment(Integer parentInstalmentId);

    boolean ensureStudentSelected();

    void updatePushToken(String orgCode);

    void saveKeyValue(String key, String value);

    void subscribeToSocketEvents();

    /**
     * Receives the same Bundle and API name as onApiRetry alongside the RetrofitException that the
     * call failed with.
     */
    void handleApiError(RetrofitException retError, Bundle bundle, String apiName);

    void setNotificationsEnabled(boolean areNotificationsEnabled);

    boolean isEnabledFor(String appTypePos);

    void logoutWithRedirect(boolean shouldShowMsg);

    /** The permissions (manifest names) as the permission dialog asks for them. */
    PermissionEnum[] getPermissionRequests(String... permissions);

    boolean hasPermission(String permission);

    ArrayList<HelpVideoData> getHelpVideos2();

    int getOrgType();

    int getOrgCount();

    int getUserCount();

    /**
     * Has the same shape as getPermissionRequests: string varargs in, a PermissionEnum array out.
     */
    PermissionEnum[] getLogTrees(String... args);

    void loadBlockedPackages();

    /** The survey with this hash was answered on the screen named: kept on the device and sent to the server. */
    void markSurveyCompleted(String hash, String screenName);
}
