/*
 * Provides the shared base for the app's screens. It builds and injects a per-screen dependency
 * component, styles the status bar, warns and closes on emulated or rooted devices, and routes
 * presenter actions to view callbacks, several of which are empty hooks for subclasses. Actions
 * arrive through actionObserver, which observeActions attaches in onResume and which dispatches
 * each action type to a method of the view interface. The logout bus listener lives from onCreate
 * to onDestroy, while the deeplink listener and any deeplink upload it starts live from onResume
 * to onPause. Permission requests go through a rationale dialog, then the permission library, and
 * come back through onPermissionResult and onPermissionsResult.
 */
package co.valmera.app.ui.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import butterknife.Unbinder;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.Permissions;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.gca.R;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.analytics.uxcam.UxCamTracker;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.di.component.DaggerActivityComponent;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.utils.events.DeeplinkEvent;
import co.valmera.app.utils.events.LogoutEvent;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BasePresenter.Events.Action;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.ui.base.Navigator;
import co.valmera.app.ui.common.permissions.dialog.PermissionsDialog;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.LogUtils;
import co.valmera.app.utils.NetworkUtils;
import co.valmera.app.utils.rx.SchedulerProvider;

import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.PermissionUtils;
import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Holds the dialog from the latest showLoading call. It stays non-null after cancel, so
     * hideLoading and isLoading also check isShowing.
     */
    public ProgressDialog progressDialog;
    @Inject
    public DataManager dataManager;
    @Inject
    public UxCamTracker uxCamTracker;

    static {
        // Runs once when the class loads, so every subclass can use vector drawables from
        // resources in compat views before any screen is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Inject
    public Navigator navigator;

    @Inject
    public SchedulerProvider schedulerProvider;
    @Inject
    public ViewModelProvider.Factory viewModelFactory;
    /**
     * Built in onCreate from this screen's module and the application's component; null until
     * then.
     */
    public ActivityComponent activityComponent;
    /**
     * Set by subclasses through setUnBinder and unbound in onDestroy before super.onDestroy runs.
     */
    public Unbinder unbinder;
    /**
     * At most one snackbar from showErrorSnackbar is kept here; each new one replaces it after the
     * previous is dismissed.
     */
    public Snackbar snackbar;
    /**
     * Root whose touch handling disableTouch and enableTouch toggle; onCreate sets it to the
     * content view, and setParentView can replace it.
     */
    public ViewGroup parentView;
    /**
     * Built lazily by showDeveloperSettingsDialog and reused on later calls.
     */
    public AlertDialog settingsDialog;
    /**
     * Set on the first LogoutEvent so later ones don't open the settings screen again; nothing in
     * this class resets it, so it triggers once per screen instance.
     */
    public boolean settingsOpened = false;
    /**
     * Deeplink bus listener, created in onResume and disposed in onPause.
     */
    public Disposable rxSubscription;
    /**
     * Logout bus listener, created in onCreate and disposed in onDestroy.
     */
    public Disposable eventSubscription;
    /**
     * Latest deeplink upload from sendDeeplink; each call overwrites it, and onPause disposes only
     * the one it holds.
     */
    public Disposable deeplinkSubscription;

    /**
     * Picks the view method by the action's concrete type, tested in the order below; an action of
     * any other type is only logged.
     */
    public final Observer<Action> actionObserver = action -> {
        if (action instanceof Action.ShowError) {
            onError(((Action.ShowError) action).getMessage());

        } else if (action instanceof Action.BundleData) {
            Action.BundleData update = (Action.BundleData) action;
            onBundleReceived(update.getBundle(), update.getKey());

        } else if (action instanceof Action.ShowToast) {
            showToast(((Action.ShowToast) action).getMessage());
        } else if (action instanceof Action.Logout) {
            navigateToLogin();
        } else if (action instanceof Action.ClearNotifications) {
            cancelNotifications();
        } else if (action instanceof Action.ResetSession) {
            resetSession();
        } else if (action instanceof Action.Loading) {
            // true shows the dialog, replacing any open one; false cancels it.
            boolean b = ((Action.Loading) action).isShowing();
            if (b)
                showLoading();
            else
                hideLoading();
        } else if (action instanceof Action.FeeSettings) {
            // onFeeSettingsReceived always runs before the settings are handed to
            // handleFeeSettings.
            onFeeSettingsReceived();
            handleFeeSettings(((Action.FeeSettings) action).getSettings());
        } else if (action instanceof Action.Notify) {
            onNotified();
        } else if (action instanceof Action.CreateLead) {
            CreateLeadResponse createLeadResponse = ((Action.CreateLead) action).getResponse();
            // A CreateLead action whose response is null is dropped here, because openLeadLink
            // reads the response without a null check.
            if (createLeadResponse != null)
                openLeadLink(createLeadResponse);
        } else if (action instanceof Action.Refresh) {
            onRefresh();
        } else if (action instanceof Action.BlockedPackages) {
            saveBlockedPackages(((Action.BlockedPackages) action).getPackages());
        } else if (action instanceof Action.ShowSnackbar) {
            showSnackbar(((Action.ShowSnackbar) action).getMessage());
        } else if (action instanceof Action.SocketEvent) {
            onGlobalSocketEvent(((Action.SocketEvent) action).getEvent());
        } else {
            Timber.e("WARNING: Unrecognised Action Received in BaseActivity");
        }
    };

    @SuppressLint("HardwareIds")
    public static boolean isEmulator(Context context) {
        // A null Android ID counts as an emulator on its own, as does any single build-property
        // marker below; for example, a FINGERPRINT starting with generic returns true even when an
        // ID exists.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT) ||
                androidId == null || Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    public static boolean isRooted(Context context) {
        // Test-keys tags and the su binary count only off an emulator, while Superuser.apk counts
        // everywhere. For example, an emulator with /system/xbin/su and no Superuser.apk returns
        // false, and a phone with test-keys tags returns true.
        boolean isEmulator = isEmulator(context);
        String buildTags = Build.TAGS;
        if (!isEmulator && buildTags != null && buildTags.contains("test-keys"))
            return true;
        if (new File("/system/app/Superuser.apk").exists())
            return true;
        File file = new File("/system/xbin/su");
        return !isEmulator && file.exists();
    }

    // Folder shared with the host system by the BlueStacks emulator
    public static boolean isBlueStacksDevice() {
        // Returns true only if that folder exists under external storage.
        if (new File(Environment.getExternalStorageDirectory().toString() + File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder").exists())
            return true;

        return false;
    }

    @Override
    public void navigateToLogin() {
        // Finishes this screen after starting login so that Back doesn't return to it.
        startActivity(LoginLandingActivity.Companion.loginIntent(this));
        finish();
    }

    @Override
    public void hideLoading() {
        // Calling it with no dialog, or with one already closed, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
    }

    @Override
    public void showLoading() {
        // Cancels any open dialog first because the field is overwritten next, and an older dialog
        // would otherwise stay on screen with no reference left to close it.
        hideLoading();
        progressDialog = ErrorLogger.showProgressDialog(this);
    }

    @Override
    public void cancelNotifications() {
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted; if the service lookup returns null,
        // nothing happens.
        if (nManager != null) nManager.cancelAll();
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public boolean isNetworkConnected() {
        return NetworkUtils.isConnected(getApplicationContext());
    }

    @Override
    public void showSnackbar(String str) {
        // The snackbar is anchored to the activity's content root.
        ErrorLogger.showSnackbar(this, getContentView(), str);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermission(String str) {
        // Below API 23 permissions are granted at install, so it returns true without asking the
        // library.
        return Build.VERSION.SDK_INT < 23 || PermissionUtils.isGranted(this, PermissionEnum.fromManifestPermission(str));
    }

    @Override
    public Application getApp() {
        return getApplication();
    }

    public void disableTouch() {
        // Without parentView it only logs, so calling it before setParentView leaves touch as it
        // was.
        if (parentView != null) ImageLoader.setTouchEnabled(parentView, false);
        else LogUtils.log("call setParentView() before using enable/disableTouch() methods");
    }

    public void enableTouch() {
        if (parentView != null) ImageLoader.setTouchEnabled(parentView, true);
        else LogUtils.log("call setParentView() before using enable/disableTouch() methods");
    }

    public ActivityComponent getActivityComponent() {
        return activityComponent;
    }

    public BasePresenter getPresenter() {
        // Null by default, which makes observeActions do nothing; screens with a presenter
        // override it.
        return null;
    }

    public String getUserData() {
        return dataManager.getUserData();
    }

    @Override
    public void resetSession() {
        ((ValmeraApplication) getApplication()).resetSession();
    }

    public final View getContentView() {
        return this.findViewById(android.R.id.content);
    }

    public void dismissSettingsDialog() {
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
    }

    public void dismissSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    public boolean isAdbEnabled() {
        // True only on API 17 and up when the ADB setting equals the YES value of Analytics.YesNo;
        // a missing setting reads as 0.
        return Build.VERSION.SDK_INT >= 17
                && Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) == Analytics.YesNo.YES.getValue();
    }

    @Override
    public void hideKeyboard() {
        // Closing the keyboard needs a focused view's window token, so with no focus it does
        // nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isUnsafeDevice() {
        // Any one check is enough; they run in this order and stop at the first true.
        return isEmulator(this) || isRooted(this) || isBlueStacksDevice();
    }

    @Override
    public boolean isLoading() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void saveBlockedPackages(ArrayList<String> packages) {
        // Stores the list as one JSON array string under the packages key in a private preferences
        // file, replacing any earlier list; for example, [a, b] is saved as ["a","b"]. apply
        // writes asynchronously.
        SharedPreferences pref = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE);
        String json = new Gson().toJson(packages);
        pref.edit().putString("packages", json).apply();
    }

    @Override
    public Integer getOrgId() {
        // Parses the org id string resource; a value that isn't a whole number makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(getString(R.string.valmera_org_id));
    }

    public void initViews() {
        //dummy methods
    }

    public void showKeyboard() {
        // SHOW_IMPLICIT asks for the keyboard without forcing it; with no focused view nothing
        // happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showDeveloperSettingsDialog() {
        // Built only once, so later calls just show the same dialog again. It can't be cancelled,
        // so its only exit is the button, which opens developer settings and finishes this screen.
        if (settingsDialog == null) {
            settingsDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("Alert!")
                    .setMessage(R.string.label_content_dialog)
                    .setPositiveButton("Go To Setting", (dialog, which) -> {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        BaseActivity.this.finish();
                    }).create();
        }
        if (!settingsDialog.isShowing()) settingsDialog.show();
    }

    @Override
    public void onFeeSettingsReceived() {
        //dummy method
    }

    public void startUxCam() {
        // The tracker is initialized before this screen is attached to it.
        uxCamTracker.initialize();
        uxCamTracker.attach(this);
    }

    public final void subscribeToDeeplinkEvents() {
        // Uploads each DeeplinkEvent from the secondary bus and ignores other event types. An
        // error ends the stream and is logged, so no more deeplinks arrive until the next onResume
        // subscribes again.
        rxSubscription = ((ValmeraApplication) getApplicationContext()).getSecondaryEventBus().toObservable().
                subscribe(event -> {
                    if (event instanceof DeeplinkEvent)
                        sendDeeplink(((DeeplinkEvent) event).getDeeplinkModel());
                }, e -> {
                    ErrorLogger.logException(new Exception(e.getMessage()));
                });
    }

    @Override
    public void onNotified() {
        //dummy method
    }

    public final void observeActions() {
        // LiveData ignores a repeat registration of the same observer with the same owner, so
        // calling this on every resume attaches it once; it is removed when this screen is
        // destroyed.
        final BasePresenter presenter = this.getPresenter();
        if (presenter != null) {
            presenter.getActions().observe(this, actionObserver);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The component must be built and injected before any injected field is used below; the UX
        // flag check at the end of onCreate reads dataManager.
        DaggerActivityComponent.Builder componentBuilder = DaggerActivityComponent.builder();
        componentBuilder.activityModule(new ActivityModule(this));
        componentBuilder.appComponent(((ValmeraApplication) getApplication()).getAppComponent());

        activityComponent = componentBuilder.build();
        activityComponent.inject(this);

        // On Lollipop and up the window draws its own status bar background. Clearing the
        // translucent flag lets the primary-dark color show.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat
                    .getColor(this, R.color.colorPrimaryDark));
        }

        // Default root for enableTouch and disableTouch; subclasses can call setParentView to
        // replace it.
        setParentView((ViewGroup) findViewById(android.R.id.content));

        eventSubscription = ((ValmeraApplication) getApplicationContext()).getPrimaryEventBus().toObservable().
                subscribe(event -> {
                    // The first LogoutEvent opens the settings screen with the PARAM_LOG_OUT
                    // extra; settingsOpened stops repeats from this screen.
                    if (event instanceof LogoutEvent && !settingsOpened) {
                        settingsOpened = true;
                        final Intent intent = new Intent(BaseActivity.this, SettingsActivity.class);
                        intent.putExtra("PARAM_LOG_OUT", "");
                        startActivity(intent);
                    }
                }, e -> {
                    // The error is logged and the stream ends, so later logout events are not
                    // heard by this screen.
                    ErrorLogger.logException(new Exception(e.getMessage()));
                });
        // On an unsafe device the screen shows a non-cancelable warning whose only button finishes
        // it; the rest of onCreate still runs first.
        if (isUnsafeDevice()) {
            new AlertDialog.Builder(this)
                    .setTitle("Warning!")
                    .setMessage("This app don't work with emulator or rooted device.")
                    .setCancelable(false)
                    .setPositiveButton("Okay",
                            (dialog, which) -> {BaseActivity.this.finish();}).create().show();
        }
        // UX tracking starts only when the stored flag equals the YES value.
        if (dataManager.getUxCamFlag() == Analytics.YesNo.YES.getValue())
            startUxCam();
    }

    @Override
    public void onDestroy() {
        // The deeplink subscriptions are not handled here; onPause already disposes them.
        if (unbinder != null) unbinder.unbind();
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onError(String message) {
        // A null message falls back to the default API error text, and the snackbar always gets a
        // DISMISS action.
        if (message != null) {
            showErrorSnackbar(message, true);
        } else {
            showErrorSnackbar(getString(R.string.api_default_error), true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            // Reports the push click with the new intent's extras. Any exception is logged, so
            // super.onNewIntent still runs.
            CleverTapAPI.getDefaultInstance(this).pushNotificationClickedEvent(intent.getExtras());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops deeplink listening and any upload in flight when the screen leaves the foreground;
        // onResume subscribes again.
        if (rxSubscription != null && !rxSubscription.isDisposed()) {
            rxSubscription.dispose();
        }
        if (deeplinkSubscription != null && !deeplinkSubscription.isDisposed()) {
            deeplinkSubscription.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the permission library so the callback set in askPermissions runs.
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both listeners are set up on each resume, mirroring the disposal in onPause.
        subscribeToDeeplinkEvents();
        observeActions();
    }

    @Override
    public void showSnackbarRes(int resId) {
        // The resource variants here and below resolve the string and delegate to the text
        // version.
        showSnackbar(getString(resId));
    }

    @Override
    public void onErrorRes(int resId) {
        onError(getString(resId));
    }

    @Override
    public void showToastRes(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showToast(String str) {
        ErrorLogger.showToast(this, str);
    }

    public void showErrorSnackbarRes(int resId, boolean rb) {
        showErrorSnackbar(getString(resId), rb);
    }

    public void showErrorSnackbar(String str, boolean rb) {
        // Dismisses any previous snackbar first so only one shows. LENGTH_INDEFINITE keeps it up
        // until dismissed; rb adds a DISMISS action, and without it the snackbar stays until the
        // next dismissSnackbar or replacement.
        dismissSnackbar();
        snackbar = Snackbar.make(findViewById(android.R.id.content), str, Snackbar.LENGTH_INDEFINITE);
        if (rb) {
            snackbar.setAction("DISMISS", (view) -> {
                dismissSnackbar();
            });
        }
        snackbar.show();
    }

    @TargetApi(23)
    public void askPermissions(int requestCode, PermissionEnum... permission) {
        // The rationale list holds only permissions not yet granted. Read and write variants map
        // to one entry keyed by one of the pair; for example, a missing READ_CONTACTS adds the
        // WRITE_CONTACTS entry. Constants not listed below add no entry but are still requested on
        // Allow.
        ArrayList<Permissions> permissions = new ArrayList<>();
        for (PermissionEnum request : permission) {
            if (!hasPermission(request.toString())) {
                switch (request) {
                    case WRITE_CONTACTS:
                    case READ_CONTACTS:
                        permissions.add(new Permissions(PermissionEnum.WRITE_CONTACTS, "Contact Permission", "To help us connect you with students, parents and tutors for a better teaching and learning experience", R.drawable.ic_contact_perm));
                        break;
                    case RECEIVE_SMS:
                    case SEND_SMS:
                        permissions.add(new Permissions(PermissionEnum.SEND_SMS, "SMS Permission", "To help you communicate with students, parents and tutors via text SMS", R.drawable.ic_message_perm));
                        break;
                    case WRITE_EXTERNAL_STORAGE:
                    case READ_EXTERNAL_STORAGE:
                        permissions.add(new Permissions(PermissionEnum.READ_EXTERNAL_STORAGE, "Storage Permission", "To share file attachments as assignments, announcements and study material", R.drawable.ic_storage_perm));
                        break;
                    case CAMERA:
                        permissions.add(new Permissions(PermissionEnum.CAMERA, "Camera Permission", "To take and send photos and videos as attachments and to update profile picture", R.drawable.ic_camera_perm));
                        break;
                    case RECORD_AUDIO:
                        permissions.add(new Permissions(PermissionEnum.RECORD_AUDIO, "Microphone Permission", "To send audio recordings and voice notes, and to exchange audio during live class", R.drawable.ic_mic_perm));
                        break;
                }
            }
        }
        // The dialog is shown even when the list is empty. Deny reports false for the request code
        // without asking the system.
        new PermissionsDialog(this, "Enable Permissions", permissions, new PermissionsDialog.Callback() {
            @Override
            public void onDeny() {
                BaseActivity.this.onPermissionResult(requestCode, false);
            }

            @Override
            public void onAllow() {
                // Below API 23 Allow does nothing, and neither onPermissionResult nor
                // onPermissionsResult is called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionManager permissionHelper = PermissionManager.Builder();
                    permissionHelper.permission(permission);
                    permissionHelper.callback((granted, denied, never, all) -> {
                        // Reports true only if every requested permission was granted; for
                        // example, 2 asked and 1 granted gives false. The full lists then go to
                        // onPermissionsResult.
                        BaseActivity.this.onPermissionResult(requestCode, granted.size() == all.size());
                        BaseActivity.this.onPermissionsResult(requestCode, granted, denied, never, all);
                    });
                    permissionHelper.ask(BaseActivity.this);
                }
            }
        }).show();
    }

    /**
     * Empty hook that receives the full granted, denied, never-ask and requested lists from
     * askPermissions.
     */
    public void onPermissionsResult(int requestCode, ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied, ArrayList<PermissionEnum> never, ArrayList<PermissionEnum> all) {
        //dummy method
    }

    /** Whether every permission asked with the code was granted; the screen's fragments hear it too. */
    public void onPermissionResult(int requestCode, boolean b) {
        // Only fragments that extend BaseFragment are told; other fragments are skipped.
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof BaseFragment) ((BaseFragment) fragment).onPermissionResult(requestCode, b);
    }

    public void setParentView(ViewGroup parentView) {
        // Sets the root that enableTouch and disableTouch act on.
        this.parentView = parentView;
    }

    @Override
    public void handleFeeSettings(FeeSettingsModel feeSettingsModel) {
        //dummy method
    }

    @Override
    public void onBundleReceived(Bundle bundle, String s) {
        //dummy method
    }

    public void setUnBinder(Unbinder unBinder) {
        unbinder = unBinder;
    }


    @Override
    public void onActionCompleted() {
        //dummy method
    }

    @Override
    public void openLeadLink(CreateLeadResponse createLeadResponse) {
        // Opens the link only when data exists and the link is non-empty; otherwise it shows a
        // toast. An ACTION_VIEW intent with no app able to open the URI throws
        // ActivityNotFoundException.
        if (createLeadResponse.getData() != null && !TextUtils.isEmpty(createLeadResponse.getData().getLead_link()))
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(createLeadResponse.getData().getLead_link())));
        else
            showToast("Invalid lead link!");
    }

    @Override
    public void onRefresh() {
        //dummy method
    }

    public final void sendDeeplink(DeeplinkModel deeplinkModel) {
        // Posts the body with the stored access token on the io scheduler and delivers on the ui
        // scheduler; both the response and any error are ignored.
        deeplinkSubscription = dataManager.postDeeplink(dataManager.getAccessToken(), buildDeeplinkBody(deeplinkModel))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(new Consumer<BaseResponseModel>() {
                    @Override
                    public void accept(BaseResponseModel baseResponseModel) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                    }
                });
    }

    public final JsonObject buildDeeplinkBody(DeeplinkModel model) {
        // Nests the fields under a deeplink key, giving
        // {"deeplink":{"screen":S,"paramOne":A,"paramTwo":B,"paramThree":C,"paramTracking":T}}.
        JsonObject deeplinkJson = new JsonObject();
        deeplinkJson.addProperty("screen", model.getScreen());

        deeplinkJson.addProperty("paramOne", model.getParamOne());
        deeplinkJson.addProperty("paramTwo", model.getParamTwo());
        deeplinkJson.addProperty("paramThree", model.getParamThree());

        deeplinkJson.addProperty("paramTracking", model.getParamTracking());

        JsonObject baseRequest = new JsonObject();
        baseRequest.add("deeplink", deeplinkJson);

        return baseRequest;
    }

    @Override
    public void onGlobalSocketEvent(GlobalSocketEvent globalSocketEvent) {
        // Default handling only logs; screens that react to socket events override it.
        Timber.d("GSE received");
    }

    // Players (A19): a player is blocked while the screen is mirrored or cast (a second display is attached);
    // the block shows over the player until it is lifted. Blocked apps are checked by the players.
    public AlertDialog playerBlockedDialog;

    public boolean isPlayerBlocked() {
        // More than one display gives true, for example the built-in screen plus a cast or
        // mirrored one. A null manager gives false.
        android.hardware.display.DisplayManager displays = (android.hardware.display.DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        return displays != null && displays.getDisplays().length > 1;
    }

    public void showPlayerBlockedView() {
        if (playerBlockedDialog == null) {
            // Built once and reused; it can't be cancelled, and Close finishes the screen.
            playerBlockedDialog = new AlertDialog.Builder(this).setCancelable(false)
                    .setTitle("Screen sharing detected")
                    .setMessage(R.string.player_blocked_message)
                    .setPositiveButton("Close", (dialog, which) -> finish()).create();
        }
        if (!playerBlockedDialog.isShowing()) playerBlockedDialog.show();
    }

    public void hidePlayerBlockedView() {
        // Dismisses it only if it is showing and keeps the instance for reuse by
        // showPlayerBlockedView.
        if (playerBlockedDialog != null && playerBlockedDialog.isShowing()) playerBlockedDialog.dismiss();
    }

    // The free live class keeps the orientation it opened in.
    public boolean isLandscapeMode() {
        // Reads the current configuration, so it reflects the orientation at the moment of the
        // call.
        return getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setLandscapeOrientation() {
        // Sensor landscape allows either landscape direction, following the device sensor.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public void setPortraitOrientation() {
        // Locks the screen to upright portrait.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** The blocked apps (screen recorders and the like) the org names; the players check which are installed. */
    public void onBlockedPackagesFetched(ArrayList<String> blockedPackages) {
    }
}
