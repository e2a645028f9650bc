/*
 * Gives every screen fragment a BaseView by forwarding nearly all view calls to its host activity,
 * cast to BaseActivity, so loading, errors, toasts, snackbars, permissions and navigation behave
 * as they do on the activity. Subclasses build their UI in setUp, which onViewCreated calls. They
 * hand an Unbinder in through setUnbinder so onDestroyView can release it, and they track whether
 * their data is loaded through loadData, setDataLoaded and setNeedsRefresh. Event hooks such as
 * onRefresh or onPermissionResult do nothing here and exist to be overridden.
 */
package co.valmera.app.ui.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

import javax.inject.Inject;

import butterknife.Unbinder;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.gca.R;
import rebus.permissionutils.PermissionEnum;

/** A screen part hosted by a BaseActivity: the view calls go to the host. */
public abstract class BaseFragment extends Fragment implements BaseView {
    @Inject
    public ViewModelProvider.Factory viewModelFactory;
    /**
     * Released in onDestroyView; it stays null, and release is skipped, when a subclass never
     * calls setUnbinder.
     */
    public Unbinder unbinder;

    /**
     * Runs from onViewCreated with the freshly inflated view, so it runs again each time the
     * fragment's view is rebuilt.
     */
    public abstract void setUp(View view);

    public BaseActivity getBaseActivity() {
        // requireActivity throws IllegalStateException when the fragment is detached, and the cast
        // throws ClassCastException under a host that is not a BaseActivity; the unguarded
        // delegations below depend on both holding.
        return (BaseActivity) requireActivity();
    }

    /** The hosting screen (the name some fragments call it by). */
    public BaseActivity getHostActivity() {
        // Same cast and the same failure cases as getBaseActivity.
        return (BaseActivity) requireActivity();
    }

    public ActivityComponent getActivityComponent() {
        return getBaseActivity().activityComponent;
    }

    public int getOrganizationId() {
        // The id is kept as a string resource and parsed on every call; a value that is not a
        // plain integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(getString(R.string.valmera_org_id));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the view passed in is already this fragment's view when subclasses
        // look up their widgets in setUp.
        setUp(view);
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    public void setUnBinder(Unbinder unbinder) {
        // Alias spelled with a capital B; both spellings store the same field.
        setUnbinder(unbinder);
    }

    public void showErrorMessage(String message) {
        onError(message);
    }

    public void showToast(int resId) {
        showToastRes(resId);
    }

    public void showMessage(int resId) {
        showToastRes(resId);
    }

    public void showAlert(String message) {
        // A null button listener still closes the dialog on OK, since the dialog dismisses itself
        // after a button click.
        new AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onDestroyView() {
        // Unbinds before super so the bound view fields are cleared while the fragment still runs
        // its own teardown.
        if (unbinder != null) unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public Application getApp() {
        return requireActivity().getApplication();
    }

    @Override
    public Context getAppContext() {
        return requireContext().getApplicationContext();
    }

    @Override
    public Integer getOrgId() {
        return getOrganizationId();
    }

    @Override
    public boolean isLoading() {
        // The instanceof check also fails when getActivity() is null, so a detached fragment
        // reports false instead of throwing.
        return getActivity() instanceof BaseActivity && getBaseActivity().isLoading();
    }

    @Override
    public boolean isNetworkConnected() {
        return getBaseActivity().isNetworkConnected();
    }

    @Override
    public void cancelNotifications() {
        getBaseActivity().cancelNotifications();
    }

    @Override
    public void handleFeeSettings(FeeSettingsModel feeSettingsModel) {
        getBaseActivity().handleFeeSettings(feeSettingsModel);
    }

    @Override
    public void hideKeyboard() {
        // Guarded like isLoading, so hiding the keyboard or the spinner after detachment is
        // silently skipped.
        if (getActivity() instanceof BaseActivity) getBaseActivity().hideKeyboard();
    }

    @Override
    public void showLoading() {
        getBaseActivity().showLoading();
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) getBaseActivity().hideLoading();
    }

    @Override
    public void navigateToLogin() {
        getBaseActivity().navigateToLogin();
    }

    /**
     * The empty hooks here let a subclass override only the events it handles.
     */
    @Override
    public void onActionCompleted() {
    }

    @Override
    public void onBundleReceived(Bundle bundle, String key) {
    }

    @Override
    public void onError(String message) {
        getBaseActivity().onError(message);
    }

    @Override
    public void onErrorRes(int resId) {
        getBaseActivity().onErrorRes(resId);
    }

    @Override
    public void onFeeSettingsReceived() {
    }

    @Override
    public void onGlobalSocketEvent(GlobalSocketEvent globalSocketEvent) {
    }

    @Override
    public void onNotified() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void openLeadLink(CreateLeadResponse createLeadResponse) {
        getBaseActivity().openLeadLink(createLeadResponse);
    }

    @Override
    public void resetSession() {
    }

    @Override
    public void saveBlockedPackages(ArrayList<String> packages) {
        getBaseActivity().saveBlockedPackages(packages);
    }

    @Override
    public void showSnackbar(String message) {
        getBaseActivity().showSnackbar(message);
    }

    @Override
    public void showSnackbarRes(int resId) {
        getBaseActivity().showSnackbarRes(resId);
    }

    @Override
    public void showToast(String message) {
        getBaseActivity().showToast(message);
    }

    @Override
    public void showToastRes(int resId) {
        getBaseActivity().showToastRes(resId);
    }

    /**
     * False until loadData or setDataLoaded(true) runs.
     */
    private boolean dataLoaded;

    /** Loads the page's data; a home tab is loaded when first shown. Subclasses call super first. */
    public void loadData() {
        dataLoaded = true;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    // Chat (A14/A15): a home tab's first load on its arguments' word, and permissions asked through the host.
    /** Set from the arguments: load when the view is ready rather than when the tab is first shown. */
    public boolean toPerformApiWork;

    public void setDataLoaded(boolean loaded) {
        // setNeedsRefresh(true) calls this with false, so isDataLoaded reports false until the
        // next loadData sets it back.
        dataLoaded = loaded;
    }

    public boolean hasPermission(String permission) {
        return getBaseActivity().hasPermission(permission);
    }

    /** Asks the host; the answer comes back to {@link #onPermissionResult}. */
    public void askPermissions(int requestCode, PermissionEnum... permissions) {
        // The request code comes back unchanged with the result, so a fragment that asks for
        // several permission sets tells the answers apart by it.
        getBaseActivity().askPermissions(requestCode, permissions);
    }

    public void onPermissionResult(int requestCode, boolean granted) {
    }

    // Study material (A17): the view the screen was built on, and a reload asked of the tab's next showing.
    public android.view.ViewGroup rootView;

    public void initRootView(android.view.ViewGroup root) {
        rootView = root;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        // Inverts its argument: setNeedsRefresh(true) leaves dataLoaded false and
        // setNeedsRefresh(false) marks the data as loaded.
        setDataLoaded(!needsRefresh);
    }
}
