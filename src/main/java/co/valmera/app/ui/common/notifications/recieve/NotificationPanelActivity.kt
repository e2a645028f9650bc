/*
 * Shows the user's notifications in tabs: a RECEIVED tab always, plus SENT and SCHEDULED tabs only
 * when the presenter reports a tutor who can create notifications. onCreate sets the layout, then
 * injects and binds the presenter, and only then builds the toolbar, pager, create button and
 * help-video row, because each of those reads presenter state. The same tutor and can-create check
 * decides whether the tab strip and the create button are shown and whether scheduled-count
 * updates from the fragments change the third tab's title. Tab switches and create-button clicks
 * are sent to analytics.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import co.valmera.gca.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import java.util.Locale
import javax.inject.Inject
import app.analytics.EventLogger
import co.valmera.app.data.analytics.uxcam.UxCamTracker
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.ActivityPresenter
import co.valmera.app.ui.base.NotificationActivityView
import co.valmera.app.ui.screens.notifications.list.NotificationsFragment
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter
import co.valmera.app.ui.screens.widgets.dialogs.BlockedModal
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.DeeplinkRouter

class NotificationPanelActivity : BaseActivity(), NotificationsFragment.Callback {
    @Inject
    lateinit var presenter: ActivityPresenter<NotificationActivityView>
    @Inject
    lateinit var uxCamSingleton: UxCamTracker

    /**
     * Holds the first help video whose type is NOTIFICATION_BOTTOM, set by setupHelpVideos; while
     * it is null the help row stays hidden and a click on the row does nothing.
     */
    private var helpVideo: HelpVideoData? = null

    companion object {

    }

    /**
     * Closes the screen at once instead of using the default back handling; the toolbar home
     * button also routes here.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_panel)
        // Must run before setupViews, because every setup step calls the lateinit presenter, which
        // would throw if it were not yet injected.
        attachPresenter()
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }

    }

    /**
     * Counts as enabled only when the presenter's status equals the YES value; any other value,
     * including null, blocks creation in setupFab.
     */
    private fun isPanelEnabled(): Boolean = presenter.getPanelStatus() == Analytics.YesNo.YES.value

    fun attachPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    fun setupHelpVideos() {
        // When the presenter returns no list at all, this whole block is skipped, so the row keeps
        // its layout visibility and gets no click listener.
        val helpVideos = presenter.getHelpVideos()
        if (helpVideos != null) {
            for (video in helpVideos) {
                if (video?.type == Analytics.HelpVideoType.NOTIFICATION_BOTTOM.value) {
                    helpVideo = video
                    break
                }
            }

            if (helpVideo != null) {
                // The row is shown only when a matching video exists and the user is a tutor; in
                // every other case it is hidden.
                if (presenter.isTutor()) {
                    findViewById<View>(R.id.ll_help_videos).visibility = View.VISIBLE
                    findViewById<View>(R.id.ll_help_videos)?.findViewById<TextView>(R.id.tv_help_text)?.text = helpVideo?.buttonText
                } else {
                    findViewById<View>(R.id.ll_help_videos).visibility = View.GONE
                }
            } else {
                findViewById<View>(R.id.ll_help_videos).visibility = View.GONE
            }


            // The listener is attached whenever a list was returned, even if the row ended up
            // hidden.
            findViewById<View>(R.id.ll_help_videos).setOnClickListener {
                helpVideo?.let {
                    DeeplinkRouter.DeeplinkNavigator.openHelpVideo(this , it)
                }
            }
        }


    }
    fun setupFab() {
        // Hides the tab strip as well as the button, since without both flags setupViewPager adds
        // only the RECEIVED page, so there is nothing to switch between.
        if (!presenter.isTutor() || !presenter.canCreateNotification()) {
            findViewById<TabLayout>(R.id.tab_layout_notification).visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.fab_notification).hide()
            return
        } else {
            findViewById<TabLayout>(R.id.tab_layout_notification).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fab_notification).show()
            findViewById<FloatingActionButton>(R.id.fab_notification).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    uxCamSingleton.logEvent("Create Notification Click" , null)
                    val data = hashMapOf<String, Any>()
                    // With the panel disabled, a blocking modal pointing to the help chat is
                    // shown, the click is logged with panelActive=false, and the create screen is
                    // not opened.
                    if(!isPanelEnabled()) {
                        val model = DeeplinkModel()
                        model.screen = "SCREEN_HELP_CHAT"
                        model.paramOne = "https://images.example/help-banner.jpg"
                        model.paramTwo = ""
                        BlockedModal(this@NotificationPanelActivity, model).show()
                        data["panelActive"] = false
                        EventLogger.AnalyticsTracker.trackCreateNotificationClick(this@NotificationPanelActivity, data)
                        return
                    }
                    EventLogger.AnalyticsTracker.trackCreateNotificationClick(this@NotificationPanelActivity, data)
                    Analytics.logEvent("Create Notification click")
                    startActivity(Intent(this@NotificationPanelActivity, CreateNotificationsActivity::class.java))
                }
            })
        }

    }

    fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // setSupportActionBar on the line above installs the action bar, so the non-null
        // assertions here hold as long as the layout has the toolbar.
        supportActionBar!!.setTitle(R.string.notification_text)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    fun setupViews() {
        setupToolbar()
        val viewPager = findViewById<ViewPager>(R.id.view_pager_notifications)
        setupViewPager(viewPager)
        // Runs after setupViewPager so that its visibility choice for the tab strip is applied
        // after the strip has been filled with tabs.
        setupFab()
        setupHelpVideos()
    }

    fun setupViewPager(viewPager: ViewPager) {
        val batchDetailsPagerAdapter = BatchDetailsPagerAdapter(supportFragmentManager)
        // Page order is fixed: RECEIVED at 0, SENT at 1, SCHEDULED at 2; onScheduledCountChanged
        // depends on SCHEDULED being index 2.
        batchDetailsPagerAdapter.addFragment(NotificationsFragment().newInstance("RECEIVED"), "RECEIVED")
        if(presenter.isTutor()) {
            if(presenter.canCreateNotification()) {
                batchDetailsPagerAdapter.addFragment(NotificationsFragment().newInstance("SENT"), "SENT")
                batchDetailsPagerAdapter.addFragment(NotificationsFragment().newInstance("SCHEDULED"), "SCHEDULED")
            }

        }

        viewPager.setAdapter(batchDetailsPagerAdapter)
        findViewById<TabLayout>(R.id.tab_layout_notification).setupWithViewPager(viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(page: Int, pixelOffsetSum: Float, pixelOffset: Int) {

            }

            override fun onPageSelected(page: Int) {
                val data = hashMapOf<String, Any>()
                // Logs the selected page's title; for a tutor who can create notifications,
                // selecting page 1 logs "SENT".
                data["notificationTab"] = batchDetailsPagerAdapter.getPageTitle(page).toString()
                EventLogger.AnalyticsTracker.trackNotificationTabChange(this@NotificationPanelActivity, data)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Called by a list fragment; the title is changed only when the SCHEDULED tab exists, that is,
     * for a tutor who can create notifications.
     */
    override fun onScheduledCountChanged(count: Int?) {
        if (!presenter.isTutor()) {
            return
        } else {
            if(presenter.canCreateNotification()) {
                val tabLayout = findViewById<TabLayout>(R.id.tab_layout_notification)
                val tab = tabLayout.getTabAt(2)
                if (tab != null) {
                    // takeIf keeps the plain title when the count is null or not above zero;
                    // otherwise the count is appended, so 0 gives "SCHEDULED" and 3 gives
                    // "SCHEDULED(3)".
                    val title = "SCHEDULED".takeIf { (count ?: 0) <= 0 }
                            ?: String.format(Locale.getDefault(), "SCHEDULED(%d)", count)
                    tab.setText(title)
                }
            }
        }

    }

}
