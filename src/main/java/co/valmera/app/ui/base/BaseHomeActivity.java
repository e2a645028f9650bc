/*
 * Shared home-screen activity that subclasses complete through the abstract tab,
 * notification-intent, FAB and proceedToHome hooks. initHomeScreen is the setup entry point. It
 * pushes the current user's profile to Crashlytics, Freshchat and an analytics instance, then
 * wires the toolbar, drawer, search view and notification bell, starts the UTM service and asks
 * the presenter for initial details. onResume re-checks Play updates and the server force-update
 * setting and refreshes home data. handleForceUpdate then chooses between a Play in-app update and
 * a store dialog, and onActivityResult restarts a forced flow that did not succeed.
 * showPermissionAcceptance holds proceedToHome behind a declaration dialog when the user has one.
 */
package co.valmera.app.ui.base;

import android.app.Notification;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.common.drawer.DrawerBaseActivity;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService;
import co.valmera.app.ui.custom.CustomScrollView;
import co.valmera.gca.R;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsHelper;
import app.analytics.EventTracker3;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.home.search.HomeSearchListener;
import co.valmera.app.ui.tutor.batch.VisibilityUtils;
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.AppKeys;
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.LogUtils;

import m.r.a.p_2;

/**
 * Subclasses supply the bottom tabs, notification-intent handling, the FAB action and
 * proceedToHome. Every method here except onDestroy calls getPresenter() without a null check.
 */
public abstract class BaseHomeActivity extends DrawerBaseActivity {

    @BindView(R.id.drawer_layout)
    public DrawerLayout drawer_layout;

    @BindView(R.id.ll_common_drawer)
    public LinearLayout ll_common_drawer;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.fab_home)
    public FloatingActionButton fab_home;

    @BindView(R.id.dynamic_filter)
    public LinearLayout dynamicIcon;

    @BindView(R.id.viewPager)
    public ViewPager viewPager;

    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;

    @BindView(R.id.search_view)
    public SearchView searchView;

    @BindView(R.id.iv_search_home)
    public ImageView iv_search_home;

    @BindView(R.id.tv_search_home)
    public TextView tv_search_home;

    @BindView(R.id.iv_notification_panel)
    public ImageView iv_notification_panel;

    @BindView(R.id.bottomNavigationView)
    public BottomNavigationView bottomNavigationView;

    @BindView(R.id.ll_new)
    public View ll_new;

    /**
     * Set through setSearchListener. While it is null, query changes in the search view are not
     * consumed and fall back to SearchView's default handling.
     */
    public HomeSearchListener searchListener;
    /**
     * Created by startInAppUpdate, by showUpdateDownloadedDialog or by the first onResume.
     * onResume only queries update info while this is still null, so that check runs at most once
     * per activity instance unless another path created the manager first.
     */
    public AppUpdateManager mAppUpdateManager;

    /**
     * Supplies the page title of the current viewPager item, used as the search scope and as the
     * homeTab value when the bell is tapped. The bell handler reads it without a null check, so it
     * must be set before the bell can be clicked.
     */
    public BatchDetailsPagerAdapter pagerAdapter;

    /**
     * The empty query is set with submit false so no submit callback fires, then focus is dropped
     * and the view is iconified, which collapses it.
     */
    public void clearSearch() {
        searchView.setQuery("", false);
        searchView.clearFocus();
        searchView.setIconified(true);
    }

    // Status 11: the update has been downloaded
    public InstallStateUpdatedListener installStateListener = installState -> {
        if (installState.installStatus() == 11) {
            // showUpdateDownloadedDialog unregisters this listener, so the prompt appears once per
            // registration made in startInAppUpdate.
            showUpdateDownloadedDialog();
        }
    };


    /**
     * The store URI is the app_link_header string followed by this package name. If no installed
     * activity resolves the VIEW intent, nothing happens.
     */
    public final void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_link_header) + getPackageName()));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Each call creates a fresh AppUpdateManager and stores it in mAppUpdateManager, replacing any
     * earlier one. The install-state listener is registered only when isForceUpdate is false, so
     * only that path leads to the downloaded prompt.
     */
    public final void startInAppUpdate(boolean isForceUpdate) {
        try {
            AppUpdateManager updateManager = mAppUpdateManager = AppUpdateManagerFactory.create(BaseHomeActivity.this);

            if (!isForceUpdate) {
                updateManager.registerListener(installStateListener);
            }

            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // The flag picks update type 1 with request code 70 when forced, and type 0 with
                // code 69 otherwise. The flow starts only when availability reports 2 and that
                // type is allowed. Only code 70 is handled in onActivityResult.
                if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(isForceUpdate ? 1 : 0)) {
                    try {
                        // For a forced update, isAppReady on the application is cleared before the
                        // flow starts.
                        if (isForceUpdate) {
                            ((ValmeraApplication) getApplication()).isAppReady = false;
                        }
                        mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, (isForceUpdate ? 1 : 0), BaseHomeActivity.this, (isForceUpdate ? 70 : 69));
                    } catch (IntentSender.SendIntentException e) {
                        ErrorLogger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure creating the manager or registering the listener is only logged, and no
            // update flow starts.
            ErrorLogger.logException(e);
        }
    }

    /**
     * Sends a chat/chatListOpen socket event through the application's session helper.
     * onChatsTabSelected is its caller here.
     */
    public void sendChatListOpenEvent() {
        ((ValmeraApplication) getApplication()).getSessionHelper().send(new GlobalSocketEvent("chat", "chatListOpen"));
    }

    /**
     * Run once the permission declaration is settled in showPermissionAcceptance: either at once,
     * or after the user ticks the box and taps Done.
     */
    public abstract void proceedToHome();

    /**
     * Builds the same user profile twice. One is a map with display-style keys, passed to the
     * analytics instance's b call. The other is a list of m.r.a.z.a pairs with snake_case keys,
     * handed to p_2.a. The user id goes into both the Identity and User Id map entries.
     */
    public final void initCleverTap() {
        System.out.println(" -- clever tap started: ");
        HashMap<String, Object> userProperties = new HashMap<String, Object>();
        List<m.r.a.z.a> profileUpdate = new ArrayList<m.r.a.z.a>();

        UserBaseModel baseModel = getPresenter().getCurrentUser();
        userProperties.put("Name", baseModel.getName());
        profileUpdate.add(new m.r.a.z.a("name", baseModel.getName()));
        userProperties.put("Email", baseModel.getEmail());
        profileUpdate.add(new m.r.a.z.a("email", baseModel.getEmail()));
        userProperties.put("Phone", baseModel.getMobile());
        profileUpdate.add(new m.r.a.z.a("phone", baseModel.getMobile()));
        userProperties.put("Identity", String.valueOf(baseModel.getId()));
        // A missing photo URL is stored as an empty string rather than null.
        userProperties.put("Photo", (baseModel.getImageUrl() == null ? "" : baseModel.getImageUrl()));


        // Org code and org id are added only when org details exist. getOrgDetails is called again
        // for each value.
        if (getPresenter().getOrgDetails() != null) {
            userProperties.put("Org Code", getPresenter().getOrgDetails().getOrgCode());
            profileUpdate.add(new m.r.a.z.a("org_code", getPresenter().getOrgDetails().getOrgCode()));
            userProperties.put("Org Id", getPresenter().getOrgDetails().getId());
            profileUpdate.add(new m.r.a.z.a("org_id", String.valueOf(getPresenter().getOrgDetails().getId())));
        }

        userProperties.put("User Id", String.valueOf(baseModel.getId()));
        // The user id is added to the list as an a_2 entry that takes only the value, with no key
        // string.
        profileUpdate.add(new m.r.a.z.a.a_2(String.valueOf(baseModel.getId())));
        userProperties.put("User Type", String.valueOf(baseModel.getType()));
        profileUpdate.add(new m.r.a.z.a("user_type", String.valueOf(baseModel.getType())));
        // TUTOR PROFILE
        if (baseModel.getType() == AppConstants.UserType.TUTOR.getValue()) {
            // Type-specific ids go only into the map. For tutors, the premium flag also goes into
            // both collections; it is true only when getPremiumType equals "premium" exactly,
            // case-sensitive. Other user types, including guests, add nothing here.
            userProperties.put("Tutor Id", String.valueOf(getPresenter().getTutorDetails().getTutorId()));
            userProperties.put("isTutorPremium", String.valueOf(getPresenter().getTutorDetails().getPremiumType().contentEquals("premium")));
            profileUpdate.add(new m.r.a.z.a("isTutorPremium", String.valueOf(getPresenter().getTutorDetails().getPremiumType().contentEquals("premium"))));

        } else if (baseModel.getType() == AppConstants.UserType.STUDENT.getValue()) {
            userProperties.put("Student Id", String.valueOf(getPresenter().getStudentDetails().getStudentId()));
        } else if (baseModel.getType() == AppConstants.UserType.PARENT.getValue()) {
            userProperties.put("Parent Id", String.valueOf(getPresenter().getParentDetails().getParentId()));

        }

        // The pair list goes to p_2.a before the map is sent below, and p_2.b records "app_launch"
        // as the last step.
        p_2.a(profileUpdate);

        // getCleverTapInstance is looked up on each use. The map and the FCM token are sent only
        // when it returns non-null, and the token only when it is non-empty.
        if (AnalyticsManager.getInstance().getCleverTapInstance(BaseHomeActivity.this) != null) {
            AnalyticsManager.getInstance().getCleverTapInstance(BaseHomeActivity.this).b(userProperties);
        }

        if (!TextUtils.isEmpty(getPresenter().getFcmToken()) && AnalyticsManager.getInstance().getCleverTapInstance(BaseHomeActivity.this) != null) {
            AnalyticsManager.getInstance().getCleverTapInstance(BaseHomeActivity.this).a(getPresenter().getFcmToken(), true);
        }
        p_2.b("app_launch");
    }

    /**
     * All Crashlytics and Analytics calls share one try block, so a failure partway, such as a
     * null current user, leaves the later keys unset and is only logged. The Org Code key comes
     * from the string resource, not from org details as in initCleverTap.
     */
    public final void initCrashlytics() {
        try {
            UserBaseModel baseModel = getPresenter().getCurrentUser();
            FirebaseCrashlytics.getInstance().setUserId(String.valueOf(baseModel.getId()));
            FirebaseCrashlytics.getInstance().setCustomKey("User Id", baseModel.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("User Name", baseModel.getName());
            FirebaseCrashlytics.getInstance().setCustomKey("User Mobile", baseModel.getMobile());
            FirebaseCrashlytics.getInstance().setCustomKey("User Email", baseModel.getEmail());
            FirebaseCrashlytics.getInstance().setCustomKey("Org Code", getString(R.string.valmera_org_code));
            FirebaseAnalytics.getInstance(this).setUserProperty("user_type",String.valueOf(baseModel.getType()));
        } catch (Exception e) {
            LogUtils.logError("Crashlytics not initialized !!");
            e.printStackTrace();
        }
    }

    /**
     * Initialises Freshchat with the id and key from AppKeys and enables camera and gallery
     * attachments. It then fills the SDK's user from the current user before setting user
     * properties, the notification config and the push token.
     */
    public final void initFreshchat() {
        FreshchatConfig freshchatConfig = new FreshchatConfig(AppKeys.getFreshchatAppId(), AppKeys.getFreshchatAppKey());
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        Freshchat.getInstance(this.getApplicationContext()).init(freshchatConfig);
        FreshchatUser user = Freshchat.getInstance(this.getApplicationContext()).getUser();

        UserBaseModel baseModel = getPresenter().getCurrentUser();

        user.setFirstName(baseModel.getName());
        user.setEmail(baseModel.getEmail());
        // The first two characters of the mobile are dropped and the rest is sent with the +91
        // code; for example "919876543210" becomes "9876543210". A null mobile skips the phone
        // entirely.
        if (baseModel.getMobile() != null)
            user.setPhone("+91", baseModel.getMobile().substring(2));
        try {
            // A MethodNotAllowedException from setUser or setUserProperties is only logged, so the
            // later steps still run.
            Freshchat.getInstance(this.getApplicationContext()).setUser(user);
        } catch (MethodNotAllowedException e) {
            ErrorLogger.logException(e);
        }
        Map<String, String> propertiesMap = new HashMap<>();

        propertiesMap.put("userId", String.valueOf(baseModel.getId()));
        propertiesMap.put("userImageUrl", (baseModel.getImageUrl() == null ? "" : baseModel.getImageUrl()));
        propertiesMap.put("userType", String.valueOf(baseModel.getType()));
        // Unlike initCleverTap, guests also get an id here, under guestId.
        if (baseModel.getType() == AppConstants.UserType.TUTOR.getValue()) {
            propertiesMap.put("tutorId", String.valueOf(getPresenter().getTutorDetails().getTutorId()));
            propertiesMap.put("isTutorPremium", String.valueOf(getPresenter().getTutorDetails().getPremiumType().contentEquals("premium")));
        } else if (baseModel.getType() == AppConstants.UserType.STUDENT.getValue()) {
            propertiesMap.put("studentId", String.valueOf(getPresenter().getStudentDetails().getStudentId()));
        } else if (baseModel.getType() == AppConstants.UserType.PARENT.getValue()) {
            propertiesMap.put("parentId", String.valueOf(getPresenter().getParentDetails().getParentId()));
        } else if (baseModel.getType() == AppConstants.UserType.GUEST.getValue()) {
            propertiesMap.put("guestId", String.valueOf(getPresenter().getGuestDetails().getGuestId()));
        }
        try {
            Freshchat.getInstance(this.getApplicationContext()).setUserProperties(propertiesMap);
        } catch (MethodNotAllowedException e) {
            ErrorLogger.logException(e);
        }

        // Uses high priority with sound, and the same ic_notification drawable for both the small
        // and the large icon.
        FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig()
                .setNotificationSoundEnabled(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(R.drawable.ic_notification)
                .setPriority(Notification.PRIORITY_HIGH);
        Freshchat.getInstance(this.getApplicationContext()).setNotificationConfig(notificationConfig);

        // The FCM token is registered only when non-empty. This call passes the activity rather
        // than the application context used above.
        if (!TextUtils.isEmpty(getPresenter().getFcmToken())) {
            Freshchat.getInstance(this).setPushRegistrationToken(getPresenter().getFcmToken());
        }
    }

    /**
     * Does nothing for non-tutors. For a tutor it registers the identity by user id and then sends
     * the attributes, in that order. The premium expiry is formatted with the
     * date_format_date_month_year pattern. initHomeScreen does not call this method.
     */
    public void initIntercom() {
        if (getPresenter().getCurrentUser().getType() == AppConstants.UserType.TUTOR.getValue()) {
            UserLoginDetails user = getPresenter().getTutorDetails();
            Map<String, Object> userData = new HashMap<>();
            userData.put("Image", (user.getUser().getImageUrl() == null) ? "" : user.getUser().getImageUrl());
            // Org code, org id and the store link are included only when org details exist.
            if (getPresenter().getOrgDetails() != null) {
                userData.put("Org Code", getPresenter().getOrgDetails().getOrgCode());
                userData.put("Org Id", getPresenter().getOrgDetails().getId());
                userData.put("Android App Link", getString(R.string.app_link_header) + getPackageName());
            }

            userData.put("User Type", String.valueOf(user.getUser().getType()));
            userData.put("Tutor Id", String.valueOf(getPresenter().getTutorDetails().getTutorId()));
            userData.put("isTutorPremium", String.valueOf(getPresenter().getTutorDetails().getPremiumType().contentEquals("premium")));
            userData.put("premiumExpiry", DateUtils2.formatDate(getPresenter().getTutorDetails().getPremiumExpiry(), getString(R.string.date_format_date_month_year)));

            UserAttributes.Builder ud1 = new UserAttributes.Builder()
                    .withUserId(String.valueOf(user.getUser().getId()))
                    .withEmail(user.getUser().getEmail())
                    .withName(user.getUser().getName())
                    .withPhone(user.getUser().getMobile())
                    .withCustomAttributes(userData);
            Registration srtRegistration = Registration.create().withUserId(String.valueOf(user.getUser().getId()));
            Intercom.client().registerIdentifiedUser(srtRegistration);
            Intercom.client().updateUser(ud1.build());

            if (!TextUtils.isEmpty(getPresenter().getFcmToken())) {
                new IntercomPushClient().sendTokenToIntercom(getApplication(), getPresenter().getFcmToken());
            }

        }
    }

    /**
     * Colours the inner search text white through the search_src_text id. A lookup failure is only
     * logged, and the listeners below are still attached.
     */
    public final void setupSearchView() {
        try {
            EditText euEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            euEditText.setTextColor(getResources().getColor(R.color.white));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        // The magnifier icon does not expand the search view; it opens AllBatchesActivity instead.
        iv_search_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseHomeActivity.this, AllBatchesActivity.class));
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Without a listener or adapter, returning false leaves the change to SearchView.
                // Otherwise the current tab's title scopes the query: typing "ma" on a tab titled
                // "Batches" calls onSearchQueryChanged("Batches", "ma").
                if (searchListener == null || pagerAdapter == null) {
                    return false;
                } else {
                    String pageTitle = String.valueOf(pagerAdapter.getPageTitle(viewPager.getCurrentItem()));
                    searchListener.onSearchQueryChanged(pageTitle, newText);
                    return true;
                }

            }
        });

        // Closing shows the tv_search_home label again, and returning false lets the view collapse
        // normally.
        searchView.setOnCloseListener(() -> {
            tv_search_home.setVisibility(View.VISIBLE);
            return false;
        });
        searchView.setOnSearchClickListener(view -> {
            // The label is hidden only once the view has actually expanded.
            if (!searchView.isIconified()) {
                tv_search_home.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Read by onBackPressed, which treats the screen of the first entry as the home tab.
     */
    public abstract ArrayList<BottomTabs> getBottomTabs();

    /**
     * Called from initHomeScreen after the drawer is set up.
     */
    public abstract void handleNotificationIntent();

    public abstract void handleFabClick();

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * The user profile goes to Crashlytics, Freshchat and the analytics helper before any view
     * work, so the presenter's current user must already be available. The toolbar becomes the
     * support action bar before the same toolbar is passed to setupDrawer.
     */
    public void initHomeScreen() {

        //init crashlytics
        initCrashlytics();

        //Init Freshchat
        initFreshchat();

        //Init CleverTap
        initCleverTap();

        //Setup res views
        setupToolbar();
        setupDrawer(drawer_layout, toolbar, ll_common_drawer);
        handleNotificationIntent();
        setupSearchView();
        // Tapping the bell switches to the icon without the new badge, tells the presenter the
        // panel opened, logs the current tab title and opens NotificationPanelActivity.
        iv_notification_panel.setOnClickListener(v -> {
            iv_notification_panel.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_notification_bell,this));
            getPresenter().onNotificationPanelOpened();
            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("homeTab",pagerAdapter.getPageTitle(viewPager.getCurrentItem()));
            EventTracker3.AnalyticsTracker.logNotificationPanelClick(this, eventData);
            startActivity(new Intent(getContext(), NotificationPanelActivity.class));
        });

        try {
            Intent serviceIntent = new Intent(getApplicationContext(), UtmUpdateService.class);
            serviceIntent.setAction("ACTION_POST_UTM");
            // From Android O, the UTM service is started with startForegroundService; earlier
            // versions use startService. Any failure to start it is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        // Fetch Initial details
        getPresenter().fetchInitialDetails(getResources().getString(R.string.valmera_org_code), this);
        // A null tint list keeps the menu icons in their own drawable colours instead of tinting
        // them.
        bottomNavigationView.setItemIconTintList(null);
    }

    /**
     * Creates the manager if no other path has made one yet. It then unregisters the install
     * listener so later state updates do not raise the prompt again. Restart calls completeUpdate;
     * Cancel only dismisses.
     */
    public final void showUpdateDownloadedDialog() {
        if(mAppUpdateManager == null)
            mAppUpdateManager = AppUpdateManagerFactory.create(BaseHomeActivity.this);

        try {
            mAppUpdateManager.unregisterListener(installStateListener);
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Update Downloaded")
                    .setMessage("Please restart app to update.")
                    .setCancelable(true)
                    .setPositiveButton("Restart", (dialog, which) -> {
                        mAppUpdateManager.completeUpdate();
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create();
            alertDialog.show();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * The dialog is non-cancelable for a forced update. Its single Update button calls
     * openPlayStore.
     */
    public final void showForceUpdateDialog(ForceUpdateModel.ForceUpdate forceUpdate) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(forceUpdate.getTitle())
                .setMessage(forceUpdate.getMessage())
                .setCancelable(!forceUpdate.isForceUpdate())
                .setPositiveButton("Update", (dialog, which) -> {
                    openPlayStore();
                })
                .create();
        alertDialog.show();
    }

    public final boolean isVersionDifferent(String currentVersionName, String latestVersionName) {
        return !currentVersionName.contentEquals(latestVersionName);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 70 comes from a forced flow. Any result other than RESULT_OK starts the
        // forced update again, so the user cannot back out of it.
        if (requestCode == 70) {
            if (resultCode != RESULT_OK) {
                startInAppUpdate(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open drawer. Otherwise, when bottom tabs exist, it switches to
            // the first tab if another tab is selected, and only leaves the screen from the first
            // tab. Tab ids and names are mapped through Analytics.HomeTab; an exception there is
            // logged and the press is consumed without navigating.
            if (drawer_layout.isDrawerOpen(Gravity.START)) {
                drawer_layout.closeDrawers();
            } else if (getBottomTabs() != null && getBottomTabs().size() > 0) {
                try {
                    if (!co.valmera.app.utils.Analytics.HomeTab.getInstance(bottomNavigationView.getSelectedItemId()).getName().equalsIgnoreCase(getBottomTabs().get(0).getScreen())) {
                        bottomNavigationView.setSelectedItemId(co.valmera.app.utils.Analytics.HomeTab.getInstance(getBottomTabs().get(0).getScreen()).getValue());
                    } else {
                        super.onBackPressed();
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any other failure still falls through to the default back behaviour.
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the view from the presenter, when one exists, before the superclass teardown.
        if (getPresenter() != null) {
            getPresenter().detachView();
        }
        super.onDestroy();
    }

    /**
     * ButterKnife routes fab_home clicks here, and the click is delegated to the subclass through
     * handleFabClick.
     */
    @OnClick(R.id.fab_home)
    public void onFabClicked() {
        handleFabClick();
    }


    @Override
    public void onResume() {
        super.onResume();

        // This runs on the first resume only. Availability 3 relaunches the flow with type 1 and
        // request code 70, as a forced update does, and clears isAppReady. Otherwise an install
        // status of 11 brings up the restart prompt.
        if (mAppUpdateManager == null) {
            mAppUpdateManager = AppUpdateManagerFactory.create(this);
            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == 3) {
                    ((ValmeraApplication) getApplication()).isAppReady = false;
                    try {
                        mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, BaseHomeActivity.this, 70);
                    } catch (IntentSender.SendIntentException e) {
                        ErrorLogger.logException(e);
                    }
                } else if (appUpdateInfo.installStatus() == 11) {
                    showUpdateDownloadedDialog();
                }
            });
        }
        // isAppVisible gates the force-update check. handleForceUpdate sets it back to false, so
        // the check repeats only after the flag is set true again.
        if (ValmeraApplication.isAppVisible)
            getPresenter().checkForceUpdate(this.getString(R.string.valmera_org_code), "1.4.23.2");

        // Org settings, home data and the profile are refreshed on every resume, whatever the
        // update checks decide.
        getPresenter().refreshOrgSettings(this.getString(R.string.valmera_org_code));

        getPresenter().fetchHomeData();
        getPresenter().fetchUserProfile();

    }

    public void setSearchListener(HomeSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void handleForceUpdate(ForceUpdateModel.ForceUpdate forceUpdate) {

        if (forceUpdate.getToUpdate() == AppConstants.YesNo.YES.getValue()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (isVersionDifferent("1.4.23.2", forceUpdate.getVersionName()))
                    showForceUpdateDialog(forceUpdate);
            } else {
                if (forceUpdate.isEnableInAppUpdate()) {
                    try {
                        startInAppUpdate(forceUpdate.isForceUpdate());
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                } else {
                    // Open Dialog for  update here
                    if (isVersionDifferent("1.4.23.2", forceUpdate.getVersionName()))
                        showForceUpdateDialog(forceUpdate);
                }
            }
        }
        ValmeraApplication.isAppVisible = false;
    }

    /**
     * The bell is shown for non-guests, or for guests the presenter allows, and uses the badged
     * icon when the unread count is above zero. With no declaration, or one already accepted,
     * proceedToHome runs at once.
     */
    public void showPermissionAcceptance(UserLoginDetails user) {
        if(!getPresenter().isGuestUser() || getPresenter().canShowNotificationPanel()) {
            iv_notification_panel.setVisibility(View.VISIBLE);
        }
        iv_notification_panel.setImageDrawable(ErrorLogger.getDrawable((getPresenter().getUnreadNotificationCount() > 0 ? R.drawable.ic_notification_bell_new
                : R.drawable.ic_notification_bell), this));
        if (user.getPermissionAcceptance() == null) {
            proceedToHome();
        } else {
            if(getPresenter().isPermissionAccepted()) {
                proceedToHome();
                return;
            }
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_accept_permission, null);
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
            CustomScrollView scrollView = (CustomScrollView) dialogView.findViewById(R.id.scroll_view_msg);
            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
            CheckBox cbAccept = (CheckBox) dialogView.findViewById(R.id.cb_accept);
            TextView tvDone = (TextView) dialogView.findViewById(R.id.tv_done);

            cbAccept.setText(user.getPermissionAcceptance().getButtonText());
            tvTitle.setText(user.getPermissionAcceptance().getTitle());

            // From Android N the legacy HTML mode is passed explicitly; below that, the
            // single-argument fromHtml is used.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvMessage.setText(Html.fromHtml(user.getPermissionAcceptance().getMessage(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvMessage.setText(Html.fromHtml(user.getPermissionAcceptance().getMessage()));
            }

            // Posted so the heights are read after layout. If the content overflows, the checkbox
            // stays hidden until the bottom is reached, so the user must scroll through first. For
            // example, 480 px of content plus 10 px of padding on each side, in a 300 px view,
            // gives 500 > 300 and hides it. If the content fits, the box shows at once.
            scrollView.post(() -> {
                if (scrollView.getHeight() < (scrollView.getChildAt(0).getHeight() + scrollView.getPaddingTop() + scrollView.getPaddingBottom())) {
                    cbAccept.setVisibility(View.GONE);
                } else {
                    cbAccept.setVisibility(View.VISIBLE);
                }
            });

            scrollView.setOnBottomReachedListener(() -> cbAccept.setVisibility(View.VISIBLE));

            // A forced declaration makes the dialog non-cancelable, so ticking the box and tapping
            // Done is the only way past it.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(!user.getPermissionAcceptance().isForced())
                    .setView(dialogView)
                    .create();

            try {
                // Clears the default window background. A failure here is only logged, and the
                // dialog is still shown.
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            alertDialog.show();

            // The listener is attached after show. Done proceeds only when the box is ticked: it
            // records acceptance via setPermissionAccepted(true), dismisses the dialog and calls
            // proceedToHome. Otherwise it shows a toast.
            tvDone.setOnClickListener(v -> {
                if (cbAccept.isChecked()) {
                    getPresenter().setPermissionAccepted(true);
                    alertDialog.dismiss();
                    proceedToHome();
                } else {
                    Toast.makeText(getApplicationContext(), "Please accept the declaration", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void showApiRetry(Bundle bundle, String from) {
        // The offline-downloads button is visible only for non-guests, and the FAB is hidden while
        // the retry layout shows.
        findViewById(R.id.b_offline).setVisibility(VisibilityUtils.getVisibility(!getPresenter().isGuestUser()));
        findViewById(R.id.ll_retry_layout).setVisibility(View.VISIBLE);
        fab_home.hide();
        // Retry restores the FAB, hides the layout and replays the request through the presenter
        // with the same bundle and source tag. Each call to showApiRetry replaces both click
        // listeners.
        findViewById(R.id.b_retry).setOnClickListener(view -> {
            fab_home.show();
            findViewById(R.id.ll_retry_layout).setVisibility(View.GONE);
            getPresenter().retry(bundle, from);
        });
        // Logs an offline-downloads click and opens OfflineDownloadActivity.
        findViewById(R.id.b_offline).setOnClickListener(view -> {
            HashMap<String, Object> eventData = new HashMap<>();
            AnalyticsHelper.INSTANCE.logEvent("Offline downloads click " + eventData);
            startActivity(new Intent(this, OfflineDownloadActivity.class));
        });
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    /**
     * Returns the position of the first tab whose screen matches tabName, ignoring case and
     * skipping tabs with a null screen. For tabs [home, chats, profile] and "CHATS" it returns 1.
     * An empty list returns -1.
     */
    public int findTabIndex(String tabName, List<BottomTabs> bottomTabs) {
        int index = -1;

        for (BottomTabs b : bottomTabs) {
            ++index;
            if (b.getScreen() != null && b.getScreen().equalsIgnoreCase(tabName)) {
                break;
            }
        }
        return index;
    }

    // Chat (A14/A15): the chats tab was opened.
    public void onChatsTabSelected() {
        sendChatListOpenEvent();
    }
}
