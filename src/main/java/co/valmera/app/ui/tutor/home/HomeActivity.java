/*
 * Runs the tutor's home screen: a ViewPager of tab fragments driven by a bottom navigation menu,
 * plus toolbar icons, coach marks, tab badges, surveys and notification routing. Notification
 * handling fills tabName, batchCode and newMessage, which setupTabs and setupListeners read.
 * setupTabs builds one page per BottomTabs entry, adds menu items for at most the first five,
 * attaches the adapter and then calls setupListeners, which wires page changes and menu selection
 * and jumps to tabName when it is set. Menu clicks move the pager, and each page change swaps tab
 * icons, clears badges, toggles the floating button and loads the page's data lazily. Lifecycle
 * callbacks post LifecycleEvent codes to the application's primary event bus.
 */
package co.valmera.app.ui.tutor.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.chatV2.options.CategoryActivity;
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.ui.tutor.home.dashboard.DashboardFragment;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;

import io.intercom.android.sdk.Intercom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import app.analytics.EventLogger;
import app.analytics.EventTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.PlaceholderFragment;
import co.valmera.app.ui.common.home.HomeFragment;
import co.valmera.app.ui.common.legacystore.LegacyStoreFragment;
import co.valmera.app.ui.common.profile.ProfileFragment;
import co.valmera.app.ui.common.profile.details.DetailsFragment;
import co.valmera.app.ui.common.profile.settings.SettingsFragment;
import co.valmera.app.ui.common.store.StoreFragment;
import co.valmera.app.ui.common.helpers.StringUtils2;
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter;
import co.valmera.app.ui.tutor.coachmark.CoachMarkHelper;
import co.valmera.app.ui.base.ActivityPresenter;
import co.valmera.app.ui.tutor.home.DrawerView;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.LogUtils;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.events.LifecycleEvent;

import org.json.JSONException;
import org.json.JSONObject;

import q.b.a.a.a.h;
import q.b.a.a.a.q.k.f;

/**
 * Serves as the DrawerView for the injected presenter and as the listener for its tab fragments.
 * Page index i, tabs index i and, for i below five, menu item i all refer to the same tab.
 */
public class HomeActivity extends BaseHomeActivity implements DrawerView,
        BatchesFragment.BatchesListener, TimeTableFragment.OnFragmentInteractionListener, ChatsListFragment.ChatsListListener,
        SettingsFragment.SettingsListener, DetailsFragment.DetailsListener, ProfileFragment.ProfileListener {

    /**
     * initDependencies injects this field and then attaches this activity as the presenter's view,
     * so it is null before that call.
     */
    @Inject
    public ActivityPresenter<DrawerView> presenter;
    /**
     * Holds the coach mark shown count and the last shown date, which maybeShowCoachMark reads and
     * updates.
     */
    @Inject
    public DataManager appPrefs;
    @Inject
    public CoachMarkHelper coachMarkHelper;

    /**
     * Set by a batch request notification and passed to BatchesFragment when setupTabs creates
     * that page.
     */
    public String batchCode;
    /**
     * Screen to open on start, taken from the PARAM_TAB_NAME extra or chosen by
     * handleNotificationIntent; when it is non-null, setupListeners jumps to the matching tab.
     */
    public String tabName;
    /**
     * Tabs in pager order; the first five also have matching menu items, in the same order.
     */
    public ArrayList<BottomTabs> tabs;
    /**
     * Message from a new-message notification, passed to the chats page when setupTabs creates it.
     */
    public DbMessage newMessage;
    /**
     * Holds the page selected before the current change, so onPageSelected can restore that tab's
     * unselected icon before the field is overwritten.
     */
    public int currentPosition = 0;

    @Override
    public boolean isChatsTabActive() {
        // Works from the pager's current index rather than the menu, so it also holds for tabs
        // past the fifth, which have no menu item.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        return fragment instanceof ChatsListFragment;
    }

    @Override
    public ArrayList<BottomTabs> getBottomTabs() {
        return tabs;
    }

    @Override
    public void showSurvey(String hash) {
        // The survey is fetched only for a non-blank hash, on API 21 or later, and when the
        // presenter approves this hash; if any check fails, nothing happens.
        if (hash != null && !hash.trim().isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && presenter.shouldShowSurvey(hash)) {
            fetchSurvey(hash);
        }
    }

    @Override
    public void openCategoryIfPending() {
        // One-shot application flag: it is cleared before CategoryActivity starts, so the category
        // screen opens once each time the flag is set, however often this runs.
        if (((ValmeraApplication)getApplication()).isAppReady) {
            ((ValmeraApplication)getApplication()).isAppReady = false;
            startActivity(new Intent(getActivityContext(), CategoryActivity.class));
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void handleNotificationIntent() {
        // Any exception, such as an unparseable param_json_object, is logged and swallowed; fields
        // assigned before the failure keep their values.
        try {
            if (getIntent() != null) {
                tabName = getIntent().getStringExtra("PARAM_TAB_NAME");
                // An explicit tab name takes precedence: notification types are not examined, so
                // tabName keeps the requested screen.
                if (!TextUtils.isEmpty(tabName)) {
                    return;
                }
                // Some types open a screen straight away, while BATCH_REQUEST and NEW_MESSAGE only
                // set fields that setupTabs and navigateToSpecificTab read later; unknown types do
                // nothing.
                final String notificationType = getIntent().getStringExtra("type"); //check if notification click
                if (notificationType != null) {
                    if (notificationType.equals(Analytics.NotificationType.BATCH_REQUEST.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        // This value goes to BatchesFragment along with batchCode when setupTabs
                        // builds that page.
                        tabName = "StudentsFragment";
                    } else if (notificationType.equals(Analytics.NotificationType.SMS_REMINDER.getValue())) {
                        //open sms module
                        openSmsRecharge();
                    } else if (notificationType.equals(Analytics.NotificationType.FEES_PAID_ONLINE.getValue())) {
                        openPayments();
                    } else if (notificationType.equals(Analytics.NotificationType.PREMIUM_EXPIRY_REMIND.getValue())) {
                        drawer_layout.openDrawer(Gravity.LEFT);
                    } else if (notificationType.equals(Analytics.NotificationType.HELP_SUPPORT.getValue())) {
                        Intercom.client().displayMessenger();
                    } else if (notificationType.equals(Analytics.NotificationType.HELP_SUPPORT_CHAT.getValue())) {
                        Intercom.client().displayMessageComposer("");
                    } else if (notificationType.equals(Analytics.ChatNotificationType.NEW_MESSAGE.getValue())) {
                        newMessage = getIntent().getParcelableExtra("param_message");
                        // Pointing tabName at the chats tab makes setupListeners switch to it once
                        // the tabs exist.
                        tabName = Analytics.HomeTab.CHATS.getName();
                    } else if (notificationType.equals(Analytics.NotificationType.NEW_SIGN_UP.getValue())) {
                        openSignUps();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.log("Handle notification ERROR : ");
            ErrorLogger.log(e);
        }
    }

    @Override
    public void handleFabClick() {
        // Passes the floating button click to the current page's own action. attributeMap records
        // the source screen and stays empty for page types not listed here, but the click is
        // logged in every case.
        try {
            HashMap<String, Object> attributeMap = new HashMap<>();
            Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (currentFragment instanceof BatchesFragment) {
                attributeMap.put("fromScreen", "BATCHES");
                ((BatchesFragment) currentFragment).onAddBatchClicked();
                HashMap<String, Object> analytics = new HashMap<>();
                analytics.put("ACTION", "Batch add icon click");
                EventTracker.analyticsTracker.trackEvent(analytics, this);

            } else if (currentFragment instanceof TimeTableFragment) {
                attributeMap.put("fromScreen", "TIMETABLE");
                ((TimeTableFragment) currentFragment).openCreateEvent();
            } else if (currentFragment instanceof ChatsListFragment) {
                attributeMap.put("fromScreen", "CHAT");
                ((ChatsListFragment) currentFragment).onEmptyHook();

            } else if(currentFragment instanceof HomeFragment) {
                attributeMap.put("fromScreen", "HOME");

            }

            EventLogger.analyticsTracker.logFabClick(this, attributeMap);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void proceedToHome() {
        presenter.proceedToHome();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initDependencies, because the view binding there looks up
        // views in it.
        setContentView(co.valmera.gca.R.layout.activity_home);

        initDependencies();
        initHomeScreen();
        initIntercom();

        // A survey hash in the launch intent starts the survey check after setup; showSurvey still
        // filters out blank hashes and older API levels.
        if (getIntent().hasExtra("PARAM_SURVEY_HASH")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("PARAM_SURVEY_HASH"))) {
                showSurvey(getIntent().getStringExtra("PARAM_SURVEY_HASH"));
            }
        }
    }

    /**
     * Each lifecycle callback calls super first and then posts a LifecycleEvent code to the
     * application's primary event bus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("OUTDATE destroy");
        ((ValmeraApplication)getActivityContext().getApplicationContext()).getPrimaryEventBus().send(new LifecycleEvent(1));
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("OUTDATE pause");
        ((ValmeraApplication)getActivityContext().getApplicationContext()).getPrimaryEventBus().send(new LifecycleEvent(1));
    }

    @Override
    public void onResume() {
        // onResume posts a different code from onPause, onStop and onDestroy; the meaning of each
        // code is decided by the bus subscribers, not here.
        super.onResume();
        System.out.println("OUTDATE resume");
        ((ValmeraApplication)getActivityContext().getApplicationContext()).getPrimaryEventBus().send(new LifecycleEvent(3));
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("OUTDATE stop");
        ((ValmeraApplication)getActivityContext().getApplicationContext()).getPrimaryEventBus().send(new LifecycleEvent(2));
    }

    /**
     * Logs a fixed app version string through the collateral click event; addToolbarIcons calls it
     * when a toolbar deep link targets SCREEN_MARKETING_COLLATERAL.
     */
    public final void sendAppVersionEvent() {
        try {
            HashMap<String, Object> gtaMap = new HashMap<>();
            gtaMap.put("CT_APP_VERSION", "1.4.23.2");
            EventLogger.analyticsTracker.logCollateralClick(this, gtaMap);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public ActivityPresenter<DrawerView> getPresenter() {
        return presenter;
    }

    /**
     * Visits every page, not just the visible one, and calls the refresh hook of each known page
     * type; other types are left alone. A single exception ends the loop, so pages after the
     * failing one are skipped.
     */
    public void refreshFragments() {
        try {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof BatchesFragment) {
                    ((BatchesFragment) fragment).refresh();
                } else if (fragment instanceof ChatsListFragment) {
                    ((ChatsListFragment) fragment).reloadConversations();
                } else if (fragment instanceof TimeTableFragment) {
                    ((TimeTableFragment) fragment).doNothing();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void updateSearchQuery(String searchQuery) {
        // Search text reaches the profile page only while it is the current page; otherwise it is
        // dropped.
        final BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());

        if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).updateSearchQuery(searchQuery);
        }
    }

    @Override
    public void updateTabState(boolean isHide) {
        // Follows the same rule as updateSearchQuery: only a current profile page receives the tab
        // state.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).updateTabState(isHide);
        }
    }

    @Override
    public void onReloadRequested() {
        // A reload request refreshes only the user image.
        loadUserImage();
    }

    /**
     * Each key is added in its own try block, so a failure on one (a null user, missing
     * organisation details, a short phone number) leaves out only that key and the rest are still
     * returned.
     */
    public final JSONObject buildUserJson(){
        // Stays null if getUser throws; every later read of it then fails inside its own try, and
        // that key is skipped.
        UserBaseModel userBaseModel = null;
        try {
            userBaseModel = presenter.getUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject extraOptions = new JSONObject();
        try {
            extraOptions.put("userId", String.valueOf(userBaseModel.getId()));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            extraOptions.put("email", String.valueOf(userBaseModel.getEmail()));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            extraOptions.put("orgCode",presenter.getOrganizationDetails().getOrgCode());
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            extraOptions.put("orgId", String.valueOf(presenter.getOrganizationDetails().getId()));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            extraOptions.put("isTutorPremium",String.valueOf(presenter.isTutorPremium() ? 1 : 0));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Type 1 maps to STUDENT, 2 to PARENT and any other value to TUTOR.
            extraOptions.put("userType", userBaseModel.getType() == 1 ? "STUDENT" : userBaseModel.getType() == 2 ? "PARENT" : "TUTOR");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Drops the first three characters of the mobile number: a 13-character value yields
            // its last 10. A value shorter than three characters throws, and phoneNo is left out.
            extraOptions.put("phoneNo",userBaseModel.getMobile().substring(3));

        }catch (Exception e){
            e.printStackTrace();
        }
        return extraOptions;
    }

    /**
     * Requests survey content for the hash; the response handler then either opens
     * SMSurveyActivity or clears the application's stored feedback fragment.
     */
    public final void fetchSurvey(final String surveyUrl) {
        String url = m.q.a.h.b.a(surveyUrl, buildUserJson());
        new m.q.a.g.c() {
            @Override
            public void onPostExecute(JSONObject jsonObject) {
                try {
                    // A null response and a closed collector both clear
                    // ValmeraApplication.feedbackFragment, so SMSurveyActivity starts only after a
                    // new fragment has been stored.
                    if (jsonObject != null) {
                        JSONObject survey_status = jsonObject.getJSONObject("survey_status");
                        String html = jsonObject.getString("html");
                        boolean collector_closed = survey_status.getBoolean("collector_closed");

                        if (!collector_closed) {
                            // The fragment is stored in a static application field before
                            // SMSurveyActivity starts, and the hash travels in the intent.
                            ValmeraApplication.feedbackFragment = SMFeedbackFragment.a(url, html, true);
                            startActivity(new Intent(HomeActivity.this, SMSurveyActivity.class).putExtra("PARAM_SURVEY_MONKEY_HASH", surveyUrl));

                        } else {
                            ValmeraApplication.feedbackFragment = null;
                        }
                    } else {
                        ValmeraApplication.feedbackFragment = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(url);
    }

    /**
     * setupTabs calls this right after setting the adapter; both listeners index into pagerAdapter
     * and tabs.
     */
    public void setupListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int position) {
                // currentPosition still holds the previous page here; if that page has a menu
                // item, its unselected icon is restored before the field moves on.
                if (currentPosition < bottomNavigationView.getMenu().size()) {
                    loadMenuIcon(tabs.get(currentPosition).getImageUrl(),
                            Analytics.HomeTab.getInstance(tabs.get(currentPosition).getScreen()).getValue());
                }
                // Updated first because the badge step below uses currentPosition and must act on
                // the newly selected page.
                currentPosition = position;
                refreshFragments();
                clearSearch();
                BaseFragment baseFragment = (BaseFragment) pagerAdapter.getItem(position);
                presenter.isBatchCreationRestricted();
                boolean isHomeTab = baseFragment instanceof HomeFragment;
                // A LifecycleEvent is posted for every selected page except the home page.
                if (!isHomeTab) {
                    ((ValmeraApplication)HomeActivity.this.getActivityContext().getApplicationContext()).getPrimaryEventBus().send(new LifecycleEvent(5));
                }
                // Selecting a tab clears its unread badge; setTabBadgeVisibility ignores pages
                // that have no menu item.
                setTabBadgeVisibility(currentPosition, false);
                if (baseFragment instanceof BatchesFragment) {
                    // The batches page shows the floating button only when batch creation is
                    // neither locked nor restricted. The timetable page shows it and the other
                    // listed pages hide it; page types not listed keep the button's current state.
                    if (!presenter.isBatchCreationLocked() && !presenter.isBatchCreationRestricted()) {
                        fab_home.show();
                    } else {
                        fab_home.hide();
                    }
                    EventLogger.analyticsTracker.logNavClick(HomeActivity.this, "Batch nav Click");
                } else if (baseFragment instanceof ChatsListFragment) {
                    ((ChatsListFragment) baseFragment).registerActivityListener();
                    fab_home.hide();
                    EventLogger.analyticsTracker.logNavClick(HomeActivity.this, "Chats nav Click");
                    onChatsTabSelected();
                } else if (baseFragment instanceof DashboardFragment) {
                    ((DashboardFragment) baseFragment).selectDashboardTab();
                    fab_home.hide();
                    EventLogger.analyticsTracker.logNavClick(HomeActivity.this, "Reports Nav Click");
                } else if (isHomeTab) {
                    fab_home.hide();
                    EventLogger.analyticsTracker.logNavClick(HomeActivity.this, "Home nav Click");

                } else if (baseFragment instanceof StoreFragment) {
                    fab_home.hide();
                    EventLogger.analyticsTracker.logNavClick(HomeActivity.this, "Store nav Click");
                } else if (baseFragment instanceof LegacyStoreFragment) {
                    fab_home.hide();
                } else if (baseFragment instanceof ProfileFragment) {
                    fab_home.hide();
                } else if (baseFragment instanceof TimeTableFragment) {
                    fab_home.show();
                    EventLogger.analyticsTracker.logNavClick(HomeActivity.this, "Timetable nav Click");
                }

                // Pages load their data on first selection; a page that reports its data as loaded
                // is not loaded again.
                if (!baseFragment.isDataLoaded()) {
                    baseFragment.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Jumps to the tab requested by the intent or notification, through tabName.
        if (tabName != null) {
            navigateToSpecificTab();
        }

        // Menu clicks drive the pager: the item id maps to a HomeTab, its name maps to a page
        // position, and setting that page fires onPageSelected when the page changes. Only the
        // first tab with a matching screen gets its selected icon, and returning true lets the
        // menu show the item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            HashMap<String, Object> attributeMap = new HashMap<>();
            Analytics.HomeTab tabEnum = Analytics.HomeTab.getInstance(item.getItemId());
            viewPager.setCurrentItem(pagerAdapter.getPosition(tabEnum.getName()), true);
            for (BottomTabs tab : tabs) {
                if (tab.getScreen() != null && tab.getScreen().equals(tabEnum.getName())) {
                    loadMenuIcon(tab.getSelectedImageUrl(), item.getItemId());
                    break;
                }
            }
            attributeMap.put("tabName", tabEnum.getName());
            EventLogger.analyticsTracker.logBottomTabClick(HomeActivity.this, attributeMap);
            return true;
        });
    }

    public final void navigateToSpecificTab() {
        // Posted to the pager's queue, so it runs after setupListeners returns; by then the menu
        // selection listener is registered and setSelectedItemId moves the pager through it.
        viewPager.post(() -> {
            if (tabs != null && !tabs.isEmpty()) {
                int tabIndex = -1;
                for (int i = 0; i < tabs.size(); i++) {
                    BottomTabs tab = tabs.get(i);
                    // Screen names are compared without regard to case, and the first match wins.
                    if (tab.getScreen() != null && tab.getScreen().equalsIgnoreCase(tabName)) {
                        tabIndex = i;
                        break;
                    }
                }

                // If SCREEN_STORE is requested but not present, this falls back to
                // SCREEN_STORE_OLD; the loop has no break, so the last such tab wins.
                if (tabIndex == -1 && tabName.equalsIgnoreCase("SCREEN_STORE")) {
                    for (int i = 0; i < tabs.size(); i++) {
                        BottomTabs tab = tabs.get(i);
                        if (tab.getScreen() != null && tab.getScreen().equalsIgnoreCase("SCREEN_STORE_OLD")) {
                            tabIndex = i;
                        }
                    }
                }

                // Only tabs that have a menu item (index below the menu size, at most five) can be
                // selected; other matches are ignored.
                if (tabIndex != -1 && tabIndex < bottomNavigationView.getMenu().size()) {
                    bottomNavigationView.setSelectedItemId(Analytics.HomeTab.getInstance(tabs.get(tabIndex).getScreen()).getValue());
                }
            } else
                ErrorLogger.log(new Exception("Error: Can't navigate to specific tab as tabs are empty"));
        });
    }

    public void showUpgradePro() {
        UpgradeProTutorFragment upgradeProTutorFragment = new UpgradeProTutorFragment();
        upgradeProTutorFragment.show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);
    }

    /**
     * Binds views and injects fields, and only then attaches this activity to the presenter,
     * because presenter stays null until inject runs.
     */
    public final void initDependencies() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    /**
     * setupTabs calls this right after adding the tab's menu item, so the index found by
     * tabs.indexOf has a menu item to badge.
     */
    public final void showHighlightBadge(BottomTabs bottomTabs) {
        int index = tabs.indexOf(bottomTabs);
        Menu menu = bottomNavigationView.getMenu();
        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(menu.getItem(index).getItemId());
        badgeDrawable.setVisible(true);
        badgeDrawable.setBackgroundColor(Color.GREEN);
    }

    public final void setTabBadgeVisibility(int tabIndex, boolean visible) {
        // Tabs beyond the fifth have no menu item, so they get no badge.
        Menu menu = bottomNavigationView.getMenu();
        if (tabIndex >= menu.size()) return;
        int tabId = menu.getItem(tabIndex).getItemId();

        // getOrCreateBadge creates the badge on first use, so hiding a badge that never existed
        // still creates a hidden one; the colour is set again on every call.
        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(tabId);
        badgeDrawable.setVisible(visible);
        badgeDrawable.setBackgroundColor(Color.GREEN);
    }

    /**
     * Rebuilds the pager adapter from tabs, reusing fragments the FragmentManager already holds,
     * and adds menu items for the first five tabs. It then attaches the adapter and listeners and
     * loads the starting page.
     */
    @Override
    public void setupTabs(ArrayList<BottomTabs> tabs, FixedModel fixedDetails) {
        this.tabs = tabs;
        pagerAdapter = new BatchDetailsPagerAdapter(getSupportFragmentManager());
        Menu menu = bottomNavigationView.getMenu();

        for (BottomTabs tab : tabs) {
            // Looks up an existing fragment at the next position (the adapter's current count), so
            // a fragment the FragmentManager restored for this pager is reused rather than
            // duplicated; a new one is built from the screen name only when none is found.
            Fragment fragment = BatchDetailsPagerAdapter.findFragment(getSupportFragmentManager(), viewPager.getId(), pagerAdapter.getCount());

            if (fragment == null) {
                // Unknown screen names get a PlaceholderFragment, so page indexes still line up
                // with tabs.
                switch (tab.getScreen()) {
                    case "SCREEN_HOME":
                        fragment = HomeFragment.Companion.newInstance(tab.getQuery(), fixedDetails, false);
                        break;

                    case "SCREEN_TIMETABLE":
                        fragment = TimeTableFragment.newInstance();
                        break;

                    case "SCREEN_CHATS":
                        fragment = ChatsListFragment.newInstanceFromMessage(newMessage);
                        break;

                    case "SCREEN_BATCHES":
                        fragment = BatchesFragment.Companion.newInstance(batchCode, tabName);
                        break;

                    case "SCREEN_REPORTS":
                        fragment = DashboardFragment.newInstance();
                        break;

                    case "SCREEN_STORE":
                        // PARAM_TAB_ID is optional; an empty string is passed when it is absent.
                        String statId = getIntent().hasExtra("PARAM_TAB_ID") ? getIntent().getStringExtra("PARAM_TAB_ID"): "";
                        fragment = StoreFragment.Companion.newInstance(tab.getQuery(),statId, false);
                        break;

                    case "SCREEN_STORE_OLD":
                        String taId = getIntent().hasExtra("PARAM_TAB_ID") ? getIntent().getStringExtra("PARAM_TAB_ID"): "";
                        fragment = LegacyStoreFragment.Companion.newInstance(taId);
                        break;

                    case "SCREEN_PROFILE":
                        fragment = ProfileFragment.Companion.newInstance(getPresenter().getUser().getId(), "");
                        break;

                    default:
                        fragment = new PlaceholderFragment();
                        break;
                }
            }

            pagerAdapter.addFragment(fragment, tab.getScreen());

            // The bottom menu holds at most five items; later tabs still get pages but no menu
            // item, icon or badge.
            if (menu.size() < 5) {
                MenuItem item = menu.add(Menu.NONE, Analytics.HomeTab.getInstance(tab.getScreen()).getValue(),
                        Menu.NONE, tab.getName());
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                // menu.size() is 1 right after the first item is added, so only the first tab
                // starts with its selected icon and the others get their normal one.
                loadMenuIcon(menu.size() == 1 ? tab.getSelectedImageUrl() : tab.getImageUrl(),
                        Analytics.HomeTab.getInstance(tab.getScreen()).getValue());
                // Get top level layout of bottomNavigationView menu item
                BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                // The item just added is the last child of the menu view, at position menu.size()
                // - 1.
                FrameLayout bottomNavigationItemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(menu.size() - 1);

                // A tab flagged as new gets an extra badge view inflated into its item view, while
                // a highlighted tab gets the green BadgeDrawable.
                if (tab.isNew() == Analytics.YesNo.YES.getValue()) {
                    View badgeLayout = LayoutInflater.from(this).inflate(co.valmera.gca.R.layout.view_new_badge, bottomNavigationMenuView, false);
                    bottomNavigationItemView.addView(badgeLayout);
                }

                if (StringUtils2.isTrue(tab.isHighlighted())) {
                    showHighlightBadge(tab);
                }

            }
        }

        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so pages are kept once created instead of
        // being rebuilt on swipes.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);
        setupListeners();

        // The page listener is added only after setAdapter, so the initial page never goes through
        // onPageSelected; its floating button state and data load are handled here instead. Home,
        // store, old store and profile start with the button hidden.
        if (tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_HOME")
                || tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE")
                || tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE_OLD")
                || tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_PROFILE")) {
            fab_home.hide();
        }
        try {
            // Loads the starting page without checking isDataLoaded; any exception is logged.
            BaseFragment baseFragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            if (baseFragment != null)
                baseFragment.loadData();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Adds one clickable icon for each toolbar item with a non-empty icon URL; items with a null
     * or empty URL are skipped entirely, coach mark included.
     */
    @Override
    public void addToolbarIcons(ArrayList<ToolbarItem> toolbarItems) {
        if(toolbarItems != null && !toolbarItems.isEmpty()){
            for (ToolbarItem toolbarItem : toolbarItems) {
                if(toolbarItem.getIconUrl() == null || toolbarItem.getIconUrl().isEmpty()){
                    continue;
                }
                View toolbarItemView = LayoutInflater.from(this).inflate(co.valmera.gca.R.layout.toolbar_image_item_layout,null);
                ImageView toolbarImage = (ImageView) toolbarItemView.findViewById(co.valmera.gca.R.id.toolbarImage);
                ImageLoader.loadImage(toolbarImage,toolbarItem.getIconUrl());
                dynamicIcon.addView(toolbarItemView);
                // A click opens the item's deep link when one is present, and also logs the app
                // version event when that link targets SCREEN_MARKETING_COLLATERAL.
                toolbarImage.setOnClickListener(v->{
                    if(toolbarItem.getDeeplink() != null) {
                        DeeplinkRouter.openDeeplink(this, toolbarItem.getDeeplink(), null);
                    }
                    if(toolbarItem.getDeeplink() != null && toolbarItem.getDeeplink().getScreen() != null
                            && toolbarItem.getDeeplink().getScreen().equals("SCREEN_MARKETING_COLLATERAL")){
                        sendAppVersionEvent();
                    }
                });
                // Every item is checked for a coach mark, but all items share one shown count and
                // date, so at most one item shows its mark per calendar day.
                maybeShowCoachMark(toolbarItem, toolbarImage);
            }
        }
    }

    /**
     * Shows a toolbar coach mark at most once per calendar day and at most visibilityCount times
     * in total. With visibilityCount 3: the first run shows it (count 1), later runs that day skip
     * it, and two later days show it (counts 2 and 3); after that, 3 is not below 3, so it is not
     * shown again.
     */
    public final void maybeShowCoachMark(ToolbarItem toolbarItem, ImageView toolbarImageView) {
        // Returns early unless the coach mark has non-empty text, non-empty CTA text and a
        // positive visibility count.
        if(toolbarItem.getCoachMark() == null || toolbarItem.getCoachMark().getCoachMarkText() == null || toolbarItem.getCoachMark().getCoachMarkText().isEmpty()
                || toolbarItem.getCoachMark().getCtaText() == null || toolbarItem.getCoachMark().getCtaText().isEmpty()
                || toolbarItem.getCoachMark().getVisibilityCount() == null || toolbarItem.getCoachMark().getVisibilityCount() == 0 || toolbarItem.getCoachMark().getVisibilityCount() <= 0){
            return;
        }
        // Dates are compared as dd/MM/yyyy strings, so any change of calendar day counts as a new
        // day.
        Date date = new Date() ;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String currentDate = dateFormat.format(date);
        // A count of zero shows the mark without checking the stored date.
        if (appPrefs.getCoachMarkShownCount() == 0){
            showCoachMark(toolbarItem, toolbarImageView);
            Date newDate =new Date() ;
            SimpleDateFormat newDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String onlyDate = newDateFormat.format(newDate);
            appPrefs.setCoachMarkShownCount(appPrefs.getCoachMarkShownCount() + 1);
            appPrefs.setCoachMarkShownDate(onlyDate);
            Log.d("shown_counter","shown :"+ appPrefs.getCoachMarkShownCount());
        }else if (appPrefs.getCoachMarkShownCount() < toolbarItem.getCoachMark().getVisibilityCount() && !appPrefs.getCoachMarkShownDate().equals(currentDate)){
            showCoachMark(toolbarItem, toolbarImageView);
            appPrefs.setCoachMarkShownCount(appPrefs.getCoachMarkShownCount() + 1);
            appPrefs.setCoachMarkShownDate(currentDate);
        }
    }

    /**
     * Checks the coach mark fields again before handing text, CTA, position, preferences and
     * visibility count to coachMarkHelper.
     */
    public final void showCoachMark(ToolbarItem toolbarItem, ImageView toolbarImageView) {
        if(toolbarItem != null && toolbarItem.getCoachMark() != null && toolbarItem.getCoachMark().getCoachMarkText() != null
                && toolbarItem.getCoachMark().getCtaText() != null && toolbarItem.getCoachMark().getVisibilityCount() != null ){
            coachMarkHelper.show(toolbarImageView,
                    toolbarItem.getCoachMark().getCoachMarkText(),
                    toolbarItem.getCoachMark().getCtaText(), Gravity.BOTTOM,
                    appPrefs,
                    toolbarItem.getCoachMark().getVisibilityCount(), this);
        }
    }

    /**
     * When a bitmap arrives in onResourceReady, it becomes the icon of the menu item with itemId;
     * the item is looked up at that moment rather than captured in advance.
     */
    public final void loadMenuIcon(String imageUrl, final int itemId) {
        q.b.a.a.a.i_2 requestManager = q.b.a.a.a.c.e(getBaseContext());
        requestManager.a(new q.b.a.a.a.q.g().c(48));
        h<Bitmap> requestBuilder = requestManager.a();
        requestBuilder.a(imageUrl);
        requestBuilder.a(new f<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, q.b.a.a.a.q.l.d<? super Bitmap> transition) {
                bottomNavigationView.getMenu().findItem(itemId).setIcon(new BitmapDrawable(getResources(),resource));
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                //if error in loading resource from https use http
                h<Bitmap> requestBuilder = q.b.a.a.a.c.e(getBaseContext()).a();
                requestBuilder.a(imageUrl.replace("https://", "http://"));
                // The retry registers only a ready callback, so if it also fails, the item keeps
                // its current icon.
                requestBuilder.a(new f<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, q.b.a.a.a.q.l.d<? super Bitmap> transition) {
                        bottomNavigationView.getMenu().findItem(itemId).setIcon(new BitmapDrawable(getResources(),resource));
                    }
                });
            }
        });
    }

    /**
     * Handles only chat channel events of type message, compared without regard to case; these
     * badge the chats tab unless it is the page being viewed.
     */
    @Override
    public void onGlobalSocketEvent(GlobalSocketEvent socketEvent) {
        super.onGlobalSocketEvent(socketEvent);
        if (socketEvent.getChannel() != null && socketEvent.getChannel().equalsIgnoreCase("chat") &&
                socketEvent.getType() != null && socketEvent.getType().equalsIgnoreCase("message")) {


            int availableIndex = findTabIndex("SCREEN_CHATS", tabs);
            // setTabBadgeVisibility also ignores a chats tab past the menu's five items.
            if (StringUtils2.isValidIndex(availableIndex) && availableIndex != currentPosition ) {
                setTabBadgeVisibility(availableIndex, true);
            }
        }
    }
}
