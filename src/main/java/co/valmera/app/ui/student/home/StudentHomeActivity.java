/*
 * Hosts the student home screen, a ViewPager of tab fragments driven by a bottom navigation bar
 * whose tab list comes from the presenter through setupTabs. onCreate binds the views, injects the
 * presenter and attaches this view before anything else runs. setupTabs builds one page per tab
 * but adds menu items only for the first five, then installs the page and navigation listeners,
 * which read bottomTabs and selectedTabIndex. batchCode and tabName, filled from notification
 * extras, choose the batch sub-screen and the tab to jump to. Surveys, socket events, tab badges
 * and lifecycle broadcasts on the application event bus all work from this same shared state.
 */
package co.valmera.app.ui.student.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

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
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment;
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.gson.Gson;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import app.analytics.EventTracker;
import app.analytics.EventLogger;
import app.analytics.facebook.FacebookEventLogger;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.base.ActivityPresenter;
import co.valmera.app.ui.tutor.home.DrawerView;
import co.valmera.app.ui.common.PlaceholderFragment;
import co.valmera.app.ui.common.home.HomeFragment;
import co.valmera.app.ui.shared.oldstore.OldStoreFragment;
import co.valmera.app.ui.common.profile.ProfileFragment;
import co.valmera.app.ui.shared.profile.batches.list.BatchesTabListener;
import co.valmera.app.ui.shared.profile.reports.list.ReportsTabListener;
import co.valmera.app.ui.common.store.StoreFragment;
import co.valmera.app.ui.common.helpers.StringUtils2;
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter;
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog;
import co.valmera.app.ui.common.widgets.listeners.LinkInputListener;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.LogUtils;
import co.valmera.app.utils.events.LifecycleEvent;
import co.valmera.gca.R;

import org.json.JSONException;
import org.json.JSONObject;

import q.b.a.a.a.h;
import q.b.a.a.a.i_2;

/**
 * Acts as the DrawerView for the injected presenter and as the callback target for the batches,
 * timetable, chats, profile and report-tab fragments.
 */
public class StudentHomeActivity extends BaseHomeActivity implements
        DrawerView,
        BatchesFragment.BatchesListener,
        TimeTableFragment.OnFragmentInteractionListener,
        ChatsListFragment.ChatsListListener,
        BatchesTabListener,
        ReportsTabListener,
        ProfileFragment.ProfileListener {

    /**
     * Injected in setupInjection and null before that, so nothing may touch it until onCreate has
     * called setupInjection.
     */
    @Inject
    public ActivityPresenter<DrawerView> presenter;

    /**
     * Batch code read from a notification's param_json_object and handed to BatchesFragment when
     * setupTabs creates that page.
     */
    public String batchCode;
    /**
     * Screen name taken from PARAM_TAB_NAME or derived from the notification type.
     * selectTabFromScreen matches it against tab screens, ignoring case, and setupTabs also passes
     * it to BatchesFragment.
     */
    public String tabName;

    /**
     * Pager position of the selected tab. onPageSelected reads it as the previous tab before
     * overwriting it, and onGlobalSocketEvent never badges it.
     */
    public int selectedTabIndex = 0;
    /**
     * Passed to ChatsListFragment when setupTabs creates the chats page.
     */
    public DbMessage dbMessage;
    /**
     * Tab definitions in display order, null until setupTabs runs. An index here equals the pager
     * position. For the first five tabs it also equals the menu item position.
     */
    public ArrayList<BottomTabs> bottomTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupInjection();
        initHomeScreen();

        // A batch-open request shows the join dialog prefilled with the requested code. Any
        // failure is only reported, so the screen still starts.
        if (getIntent().hasExtra("OPEN_BATCH_REQUEST")) {
            try {
                System.out.println(getIntent().getStringExtra("OPEN_BATCH_REQUEST"));
                showBatchCodeDialog(getIntent().getStringExtra("OPEN_BATCH_REQUEST"));
            }catch (Exception e) {
                ErrorLogger.report(e);
            }
        }
        // Runs last so the presenter sees a bound, injected view.
        presenter.onHomeCreated();
    }


    /**
     * Each lifecycle callback first runs the base handling, then sends a LifecycleEvent on the
     * application's primary event bus so other components can follow this screen's state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("OUTDATE destroy");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getPrimaryEventBus().send(new LifecycleEvent(1));
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("OUTDATE pause");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getPrimaryEventBus().send(new LifecycleEvent(1));
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("OUTDATE resume");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getPrimaryEventBus().send(new LifecycleEvent(3));
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("OUTDATE stop");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getPrimaryEventBus().send(new LifecycleEvent(2));
    }


    @Override
    public ActivityPresenter<DrawerView> getPresenter() {
        return presenter;
    }

    @Override
    public void onRefresh() {
        loadUserImage();
    }

    /**
     * Search text is forwarded only while the profile page is showing. Every other page ignores
     * it.
     */
    @Override
    public void onQueryUpdated(String query) {
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ProfileFragment) {
            ((ProfileFragment)fragment).updateQuery(query);
        }
    }

    /**
     * A chat-channel "message" event badges the chats tab unless that tab is already selected.
     * Channel and type are both compared ignoring case. An event with a null channel or type gets
     * only the base handling.
     */
    @Override
    public void onGlobalSocketEvent(GlobalSocketEvent event) {
        super.onGlobalSocketEvent(event);
        if (event.getChannel() != null) {
            if (event.getChannel().equalsIgnoreCase("chat") && event.getType() != null && event.getType().equalsIgnoreCase("message")) {
                int index = findTabIndex("SCREEN_CHATS", bottomTabs);
                if (StringUtils2.isValid(index) && index != selectedTabIndex) {
                    setTabBadge(index, true);
                }
            }
        }
    }

    /**
     * As with search text, the socket status reaches the profile page only while it is the current
     * page.
     */
    @Override
    public void onSocketStatusChanged(boolean isSocketConnected) {
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).updateSocketStatus(isSocketConnected);
        }
    }

    @Override
    public void addToolbarIcons(ArrayList<ToolbarItem> toolbarItems) {

    }

    /**
     * True only when the current pager page is a ChatsListFragment.
     */
    @Override
    public boolean isChatsTabActive() {
        int index = viewPager.getCurrentItem();
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(index);
        return fragment instanceof ChatsListFragment;
    }

    @Override
    public ArrayList<BottomTabs> getBottomTabs() {
        return bottomTabs;
    }

    /**
     * A survey is fetched only for a non-blank hash, on API 21 or later, and only when the
     * presenter allows that hash. In every other case nothing happens.
     */
    @Override
    public void showSurvey(String hash) {
        if (hash != null && !hash.trim().isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (presenter.canShowSurvey(hash)) {
                fetchSurvey(hash);
            }
        }
    }

    /**
     * Clears the application's isAppReady flag before starting CategoryActivity, so the category
     * screen opens once each time the flag is set.
     */
    @Override
    public void openCategoryIfPending() {
        if (((ValmeraApplication) getApplication()).isAppReady) {
            ((ValmeraApplication) getApplication()).isAppReady = false;
            startActivity(new Intent(getActivityContext(), CategoryActivity.class));
        }
    }

    /**
     * Every key is put in its own try block, so one failure drops only that key. If getUser
     * throws, user stays null and each user-derived key (userId, email, userType, phoneNo) throws
     * and is skipped. The object then holds only the org and premium keys.
     */
    public final JSONObject buildUserParams() {
        UserBaseModel user;
        try {
            user = presenter.getUser();
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }
        JSONObject userParams = new JSONObject();
        try {
            userParams.put("userId", String.valueOf(user.getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userParams.put("email", String.valueOf(user.getEmail()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userParams.put("orgCode", presenter.getOrgDetails().getOrgCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userParams.put("orgId", String.valueOf(presenter.getOrgDetails().getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Premium state is sent as the string "1" or "0".
            userParams.put("isTutorPremium", String.valueOf(presenter.isTutorPremium() ? 1 : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Type 1 maps to STUDENT, 2 to PARENT, and any other value to TUTOR; a type of 3, for
            // example, yields TUTOR.
            userParams.put("userType", (user.getType() == 1 ? "STUDENT"
                    : (user.getType() == 2 ? "PARENT"
                    : "TUTOR")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Drops the first three characters of the mobile number. A null number, or one shorter
            // than three characters, throws, and phoneNo is left out.
            String num = user.getMobile().substring(3);
            userParams.put("phoneNo", num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userParams;
    }

    /**
     * A non-empty PARAM_TAB_NAME wins: the method returns early and leaves batchCode as it was.
     * Otherwise the notification type picks a batch sub-screen name and reads batchCode from
     * param_json_object. Types not listed change nothing.
     */
    @Override
    public void handleNotificationIntent() {
        try {
            if (getIntent() != null) {
                tabName = getIntent().getStringExtra("PARAM_TAB_NAME");

                if (!TextUtils.isEmpty(tabName)) {
                    return;
                }

                String type = getIntent().getStringExtra("type");
                if (type != null) {
                    if (type.equals(Analytics.NotificationType.BATCH_ANNOUNCEMENT.getValue())) {
                        // If param_json_object is missing or is not valid JSON, building the
                        // object throws. The outer catch logs it, leaving tabName as read above
                        // and batchCode unchanged.
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        tabName = "AnnouncementHistoryFragment";
                    } else if (type.equals(Analytics.NotificationType.OFFLINE_PAY.getValue())) {
                        // Payment notifications open payments directly and set neither batchCode
                        // nor tabName.
                        openPayments();
                    } else if (type.equals(Analytics.NotificationType.BATCH_ATTENDANCE.getValue()) || type.equals(Analytics.NotificationType.CLASS_FEEDBACK.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        tabName = "StudentAttendanceFragment";
                    } else if (type.equals(Analytics.NotificationType.TEST_MARKS.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        tabName = "BatchDetailsTestsFragment";
                    } else if (type.equals(Analytics.NotificationType.BATCH_TEST.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        tabName = "BatchDetailsTestsFragment";
                    } else if (type.equals(Analytics.NotificationType.BATCH_TIMING.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        // Timing notifications name a batch but no sub-screen, so tabName is
                        // cleared.
                        tabName = null;
                    } else if (type.equals(Analytics.NotificationType.RESOURCE_ADDED.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        tabName = "ResourcesFragment";
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.log("Handle notification ERROR : ");
            e.printStackTrace();
        }
    }

    /**
     * On the batches page the click is tracked and passed to onFabClicked, with fromScreen
     * BATCHES. On the chats page it calls onEmptyHook, with fromScreen CHAT. Any other page still
     * logs a fab click with empty params. Exceptions are reported, not thrown.
     */
    @Override
    public void handleFabClick() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof BatchesFragment) {
                params.put("fromScreen", "BATCHES");
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("ACTION", "Batch add icon click");
                EventTracker.analyticsTracker.trackEvent(properties, this);
                ((BatchesFragment) fragment).onFabClicked();
            } else if (fragment instanceof ChatsListFragment) {
                params.put("fromScreen", "CHAT");
                ((ChatsListFragment) fragment).onEmptyHook();
            }
            EventLogger.analyticsTracker.logFabClick(this, params);
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    @Override
    public void proceedToHome() {
        presenter.proceed();
    }

    /**
     * Only "visited_store" logs a Facebook event. Any other name does nothing, and a null name
     * throws from the string switch.
     */
    public final void markVisited(String screenName) {
        switch (screenName) {
            case "visited_store":
                FacebookEventLogger.INSTANCE.logEvent(this, "visited_store", null);
                break;
        }
    }
    /**
     * The same url value goes both to the status task's execute and into the feedback fragment. If
     * the response says the collector is open, the fragment is stored in
     * ValmeraApplication.feedbackFragment before SMSurveyActivity starts with the hash. A closed
     * collector or a null response clears it. A response missing survey_status, html or
     * collector_closed throws JSONException, which is only printed, so feedbackFragment keeps its
     * earlier value.
     */
    public final void fetchSurvey(final String hash) {

        final String url = m.q.a.h.b.a(hash, buildUserParams());

        m.q.a.g.c surveyStatusTask = new m.q.a.g.c() {
            @Override
            public void onPostExecute(JSONObject response) {
                try {
                    if (response != null) {
                        JSONObject statusObject = response.getJSONObject("survey_status");
                        String html = response.getString("html");
                        boolean collectorClosed = statusObject.getBoolean("collector_closed");
                        if (!collectorClosed) {
                            ValmeraApplication.feedbackFragment = SMFeedbackFragment.a(url, html, true);
                            startActivity(new Intent(StudentHomeActivity.this,
                                    SMSurveyActivity.class)
                                    .putExtra("PARAM_SURVEY_MONKEY_HASH", hash));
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
        };
        surveyStatusTask.execute(url);

    }

    /**
     * The dialog is prefilled with code. Submitting empty text does nothing and keeps the dialog
     * open. Otherwise the code is lowercased before joinBatch, so "AB12" joins "ab12", and the
     * input is cleared, the keyboard hidden and the dialog dismissed. Cancel clears the input and
     * dismisses the dialog.
     */
    public void showBatchCodeDialog(String code) {
        LinkInputDialog dialog = LinkInputDialog.newInstance("Enter batch code", "Cancel", "OK", "Batch Code", false, code);
        dialog.setListener(new LinkInputListener() {
            @Override
            public void onCancel(String link) {
                dialog.setInputText("");
                dialog.dismiss();
            }

            @Override
            public void onSubmit(String link) {
                if (!TextUtils.isEmpty(link)) {
                    dialog.setInputText("");
                    hideKeyboard();
                    presenter.joinBatch(link.toLowerCase());
                    dialog.dismiss();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), LinkInputDialog.TAG);
    }

    /**
     * Walks every pager page: batches pages are skipped, chats pages reload their conversations
     * and timetable pages get doNothing. It runs on every page selection, so the chats list
     * reloads on each tab change.
     */
    public void refreshTabs() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getItem(i);
            if (!(fragment instanceof BatchesFragment)) {
                if (fragment instanceof ChatsListFragment) {
                    ((ChatsListFragment) fragment).reloadConversations();
                } else if (fragment instanceof TimeTableFragment) {
                    ((TimeTableFragment) fragment).doNothing();
                }
            }
        }
    }

    /**
     * Posted to the pager so it runs after pending layout and adapter work. tabName must not be
     * null, because the fallback calls tabName.equalsIgnoreCase. In the first loop the earliest
     * case-insensitive screen match wins. If nothing matches, no tab is selected.
     */
    public final void selectTabFromScreen() {
        viewPager.post(() -> {
            if (bottomTabs == null || bottomTabs.isEmpty()) {
                ErrorLogger.report(new Exception("Error: Can't navigate to specific tab as tabs are empty"));
                return;
            }
            int searchedIndex = -1;
            for (int i = 0; i < bottomTabs.size(); i++) {
                BottomTabs tab = bottomTabs.get(i);
                if ((tab.getScreen() != null) && (tab.getScreen().equalsIgnoreCase(tabName))) {
                    searchedIndex = i;
                    break;
                }
            }

            // Fall back to the old store tab when the new one is missing
            if (searchedIndex == -1 && tabName.equalsIgnoreCase("SCREEN_STORE")) {
                for (int i = 0; i < bottomTabs.size(); i++) {
                    BottomTabs tab = bottomTabs.get(i);
                    if ((tab.getScreen() != null) && (tab.getScreen().equalsIgnoreCase("SCREEN_STORE_OLD"))) {
                        searchedIndex = i;
                    }
                }
            }
            // Tabs past the fifth have no menu item, so their index is ignored. Selecting by item
            // id fires the navigation listener, which moves the pager.
            if (searchedIndex != -1 && searchedIndex < bottomNavigationView.getMenu().size()) {
                bottomNavigationView.setSelectedItemId(Analytics.HomeTab.getInstance(bottomTabs.get(searchedIndex).getScreen()).getValue());
            }
        });
    }

    /**
     * The order matters. Binding needs setContentView done, injection fills presenter, and only
     * then can setView attach this activity; any earlier, presenter would still be null.
     */
    public final void setupInjection(){
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    /**
     * Call only after bottomTabs and pagerAdapter are set, because the page listener indexes
     * bottomTabs and the adapter. The method also performs the initial tab jump, starts the survey
     * check and installs the navigation listener.
     */
    public void setupViewPagerListeners(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int position) {
                // Restores the previous tab's unselected icon using selectedTabIndex before it is
                // updated. Swapping these two steps would reset the newly selected tab's icon
                // instead.
                loadMenuIcon(bottomTabs.get(selectedTabIndex).getImageUrl(),
                        Analytics.HomeTab.getInstance(bottomTabs.get(selectedTabIndex).getScreen()).getValue());
                selectedTabIndex = position;
                refreshTabs();
                clearSearch();
                BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(position);
                boolean isHome = fragment instanceof HomeFragment;
                // Every page except home sends a LifecycleEvent on the event bus.
                if(!isHome) {
                    ((ValmeraApplication)getActivityContext().getApplicationContext()).getPrimaryEventBus().send(new LifecycleEvent(5));
                }
                // Clears the badge on the newly selected tab, for example the chats badge set by
                // onGlobalSocketEvent.
                setTabBadge(selectedTabIndex, false);
                // The FAB shows only on the batches page, and every other listed branch hides it.
                // A page type not listed keeps whatever FAB state it had.
                if (fragment instanceof BatchesFragment) {
                    ((BatchesFragment) fragment).onTabSelected();
                    fab_home.show();
                } else if (fragment instanceof ChatsListFragment) {
                    ((ChatsListFragment) fragment).registerActivityListener();
                    fab_home.hide();
                    sendChatListOpenEvent();
                } else if (fragment instanceof StudentDashboardFragment) {
                    ((StudentDashboardFragment) fragment).selectDashboardTab();
                    fab_home.hide();
                } else if (isHome) {
                    fab_home.hide();
                } else if (fragment instanceof StoreFragment) {
                    fab_home.hide();
                    markVisited("visited_store");
                } else if (fragment instanceof ProfileFragment) {
                    fab_home.hide();
                }

                // Data loads lazily, the first time a page is selected while its fragment is
                // attached.
                if (!fragment.isDataLoaded() && fragment.isAdded()) {
                    fragment.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (tabName != null) {
            // Jump to the tab named by the launching intent
            selectTabFromScreen();
        }

        // A survey hash in the intent shows that survey, and an empty hash shows nothing. Without
        // the extra, the presenter fetches the org survey, using the org code from resources.
        if (getIntent().hasExtra("PARAM_SURVEY_HASH")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("PARAM_SURVEY_HASH"))) {
                showSurvey(getIntent().getStringExtra("PARAM_SURVEY_HASH"));
            }
        } else {
            presenter.fetchOrgSurvey(getResources().getString(R.string.valmera_org_code), this);
        }

        // Maps the item id back to a HomeTab, moves the pager to that tab's position (which fires
        // onPageSelected and resets the previous icon), then loads the selected icon of the first
        // tab whose screen equals the HomeTab name. Only the listed tabs get a named tracking
        // event, and returning true marks the item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            HashMap<String, Object> properties = new HashMap<>();

            Analytics.HomeTab tabHome = Analytics.HomeTab.getInstance(item.getItemId());
            int position = pagerAdapter.getPositionOf(tabHome.getName());
            viewPager.setCurrentItem(position, true);
            for (BottomTabs bottomTab : bottomTabs) {
                if (bottomTab.getScreen() != null) {
                    if (bottomTab.getScreen().equals(tabHome.getName())) {
                        loadMenuIcon(bottomTab.getSelectedImageUrl(), item.getItemId());
                        break;
                    }
                }
            }
            switch (tabHome){
                case BATCHES:
                    Analytics.trackEvent(this, "Batches tab click");
                    break;
                case HOME:
                    Analytics.trackEvent(this, "Home Tab click");
                    break;
                case STORE:
                    Analytics.trackEvent(this, "Store click tutor");
                    break;
                case CHATS:
                    Analytics.trackEvent(this, "Chats tab click");
                    break;
                case REPORTS:
                    Analytics.trackEvent(this, "Reports tab click");
                    break;
            }
            EventLogger.analyticsTracker.logBottomTabClick(this, properties);
            return true;
        });
    }

    /**
     * For each tab, reuses a fragment the fragment manager already holds at that position (as
     * after recreation), or else creates one by screen name. Unknown screens get a
     * PlaceholderFragment. Every tab becomes a pager page.
     */
    @Override
    public void setupTabs(ArrayList<BottomTabs> bottomTabs, FixedModel mFixedModel) {
        this.bottomTabs = bottomTabs;
        pagerAdapter = new BatchDetailsPagerAdapter(getSupportFragmentManager());
        Fragment fragment;
        Menu menu = bottomNavigationView.getMenu();
        for (BottomTabs tab : bottomTabs) {
            fragment = BatchDetailsPagerAdapter.findFragment(
                    getSupportFragmentManager(),
                    viewPager.getId(),
                    pagerAdapter.getPositionOf(tab.getScreen()));

            if (fragment == null) {
                switch (tab.getScreen()) {
                    case "SCREEN_HOME":
                        fragment = HomeFragment.Companion.newInstance(tab.getQuery(), mFixedModel,false);
                        break;
                    case "SCREEN_BATCHES":
                        fragment = BatchesFragment.newInstance(batchCode,tabName);
                        break;
                    case "SCREEN_CHATS":
                        fragment = ChatsListFragment.newInstanceFromMessage(dbMessage);
                        break;
                    case "SCREEN_REPORTS":
                        fragment = StudentDashboardFragment.newInstance();
                        break;
                    case "SCREEN_STORE":
                        fragment = StoreFragment.Companion.newInstance(tab.getQuery(),false);
                        break;
                    case "SCREEN_STORE_OLD":
                        fragment = OldStoreFragment.Companion.newInstance("");
                        break;
                    case "SCREEN_TIMETABLE":
                        fragment = TimeTableFragment.newInstance();
                        break;
                    case "SCREEN_PROFILE":
                        // Needs the presenter to hold a user; a null user throws here.
                        fragment = ProfileFragment.Companion.newInstance(getPresenter().getUser().getId(),"");
                        break;
                    default:
                        fragment = new PlaceholderFragment();
                }
            }

            pagerAdapter.addFragment(fragment, tab.getScreen());

            // The bottom bar holds at most five items, so later tabs exist only as pages.
            if (menu.size() < 5) {
                menu.add(0, Analytics.HomeTab.getInstance(tab.getScreen()).getValue(), 0, tab.getName()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // The first item added gets the selected image and the rest the normal image,
                // because the pager starts at position 0.
                loadMenuIcon(menu.size() == 1 ? tab.getSelectedImageUrl() : tab.getImageUrl(), Analytics.HomeTab.getInstance(tab.getScreen()).getValue());

                BottomNavigationMenuView bottomNavigationMenuView =
                        (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

                // The item view just added is the last child of the menu view, at index size minus
                // one.
                BottomNavigationItemView v = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(menu.size() - 1);
                // A tab whose isNew equals the YES value gets a custom badge view inflated onto
                // its item. A highlighted tab also gets a green material badge through
                // showNewBadge.
                if (tab.isNew() == Analytics.YesNo.YES.getValue()) {
                    View badge = LayoutInflater.from(this)
                            .inflate(R.layout.view_new_badge, bottomNavigationMenuView, false);
                    v.addView(badge);

                }
                if(StringUtils2.isTrue(tab.isHighlighted())){
                    showNewBadge(tab);
                }
            }
        }

        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page's fragment alive, so loaded
        // data survives tab switches.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);

        setupViewPagerListeners();
        // The FAB is hidden when the starting page is home, store, old store or profile. Any other
        // starting page keeps the FAB's current state.
        if (this.bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_HOME") ||
                this.bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE") ||
                this.bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE_OLD") ||
                this.bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_PROFILE") ){
            fab_home.hide();
        }
        // The starting page is loaded here because ViewPager does not call onPageSelected for its
        // initial position. Failures are reported, not thrown.
        try {
            BaseFragment fr = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fr != null) {
                fr.loadData();
            }
        }catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    /**
     * Uses the tab's position in bottomTabs as the menu position. This lines up only because menu
     * items are added in tab order, and only the first five tabs have items.
     */
    public final void showNewBadge(BottomTabs tab){
        int position = bottomTabs.indexOf(tab);
        Menu menu = bottomNavigationView.getMenu();
       BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(menu.getItem(position).getItemId());
       badgeDrawable.setVisible(true);
       badgeDrawable.setBackgroundColor(Color.GREEN);
    }

    /**
     * An index at or past the menu size is ignored, so badges for tabs without a menu item are
     * dropped. Otherwise the badge is created on first use, shown or hidden, and colored green.
     */
    public final void setTabBadge(int index,boolean show){
        if (index >= bottomNavigationView.getMenu().size()) {
            return;
        }
        int id = bottomNavigationView.getMenu().getItem(index).getItemId();
        bottomNavigationView.getOrCreateBadge(id).setVisible(show);
        bottomNavigationView.getOrCreateBadge(id).setBackgroundColor(Color.GREEN);
    }

    /**
     * An id with no menu item returns before any request is built. When onResourceReady later
     * receives a bitmap, it looks the item up again by menuItemId and sets the bitmap as that
     * item's icon.
     */
    public final void loadMenuIcon(String url, int menuItemId) {
        // A tab past the fifth has no menu item, so it has no icon to load.
        if (bottomNavigationView.getMenu().findItem(menuItemId) == null) {
            return;
        }
        i_2 im = q.b.a.a.a.c.e(getBaseContext());
        im.a(new q.b.a.a.a.q.g().c(48));
        h<Bitmap> request = im.a();
        request.a(url);
        request.a(new q.b.a.a.a.q.k.f<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, q.b.a.a.a.q.l.d transition) {
                bottomNavigationView.getMenu().findItem(menuItemId).setIcon(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onLoadFailed(Drawable error) {
                super.onLoadFailed(error);
                // Retry the icon over plain HTTP
                i_2 im = q.b.a.a.a.c.e(getBaseContext());
                h<Bitmap> request = im.a();
                request.a(url.replace("https://", "http://"));
                request.a(new q.b.a.a.a.q.k.f<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, q.b.a.a.a.q.l.d<? super Bitmap> transition) {
                        bottomNavigationView.getMenu().findItem(menuItemId).setIcon(new BitmapDrawable(getResources(), bitmap));
                    }
                });
            }
        });
    }

    /**
     * Replaces any stored list with the JSON array of the given package names, under "packages" in
     * the private "blocked_packages" preferences. apply writes the change in the background.
     */
    @Override
    public void saveBlockedPackages(ArrayList<String> blacklist) {
        SharedPreferences sharedPreferences = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE);
        String blockedPackages = new Gson().toJson(blacklist);
        sharedPreferences.edit().putString("packages", blockedPackages).apply();
    }


}
