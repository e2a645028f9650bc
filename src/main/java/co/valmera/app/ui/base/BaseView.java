/*
 * Declares what a presenter may call on its screen: context and organization lookups, network and
 * loading state, navigation, and ways to show errors, toasts and snackbars. The default methods
 * map other names onto those core calls, for example openLoginScreen to navigateToLogin, so each
 * screen implements a behaviour once and every alias follows it. The empty defaults are optional
 * events that a screen may ignore.
 */
package co.valmera.app.ui.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.gca.R;

/** What every presenter may ask of its screen; BaseActivity and BaseFragment implement it. */
public interface BaseView {
    Application getApp();

    Context getAppContext();

    Integer getOrgId();

    boolean isLoading();

    boolean isNetworkConnected();

    void cancelNotifications();

    void handleFeeSettings(FeeSettingsModel feeSettingsModel);

    void hideKeyboard();

    void showLoading();

    void hideLoading();

    void navigateToLogin();

    void onActionCompleted();

    void onBundleReceived(Bundle bundle, String key);

    void onError(String message);

    void onErrorRes(int resId);

    void onFeeSettingsReceived();

    void onGlobalSocketEvent(GlobalSocketEvent globalSocketEvent);

    void onNotified();

    void onRefresh();

    void openLeadLink(CreateLeadResponse createLeadResponse);

    void resetSession();

    void saveBlockedPackages(ArrayList<String> packages);

    void showSnackbar(String message);

    void showSnackbarRes(int resId);

    void showToast(String message);

    void showToastRes(int resId);

    /**
     * Returns the application context unless overridden. In a BaseFragment, Fragment's own
     * getContext wins over this default, because a class method always beats an interface default.
     */
    default Context getContext() {
        return getAppContext();
    }

    default void showError(int resId) {
        onErrorRes(resId);
    }

    /** A failed call that the screen could repeat: the screens without a retry control show the error. */
    default void showApiRetry(Bundle bundle, String apiName) {
        // Ignores both arguments and shows the generic API error resource, so screens that offer
        // no retry still show that the call failed.
        onErrorRes(R.string.api_default_error);
    }

    default void openLoginScreen() {
        navigateToLogin();
    }

    default void setBlockedPackages(ArrayList<String> packages) {
        saveBlockedPackages(packages);
    }

    default void onLeadCreated(CreateLeadResponse createLeadResponse) {
        openLeadLink(createLeadResponse);
    }

    default void onFeeSettingsFetched(FeeSettingsModel feeSettingsModel) {
        handleFeeSettings(feeSettingsModel);
    }

    /**
     * No-op events, so a screen overrides only the ones it reacts to.
     */
    default void onFeeSettingsError() {
    }

    default void onTaxSettingsUpdated() {
    }

    default void onOrgDetailsUpdated() {
    }

    default void onLogout() {
    }

    default void onLogoutComplete() {
    }

    // Messages by text, as most screens show them: an error (snackbar) and a plain message (toast).
    default void showError(String message) {
        onError(message);
    }

    default void showMessage(String message) {
        showToast(message);
    }

    default void showMessage(int resId) {
        showToastRes(resId);
    }

    // Tests (A09, A10): an error or a warning as a message of its own.
    default void showErrorMessage(int resId) {
        // Errors and warnings both go through onErrorRes, so they look the same unless a screen
        // overrides one of them.
        onErrorRes(resId);
    }

    default void showWarningMessage(int resId) {
        onErrorRes(resId);
    }
}
