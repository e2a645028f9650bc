/*
 * Shows test leaderboards in a tabbed ViewPager whose pages depend on the PARAM_TYPE extra.
 * onCreate reads the type and then builds the toolbar and pager. setupViewPager reads the test,
 * batch-test and limit extras and adds one fragment per tab. An analytics event is sent whenever
 * the second tab is selected.
 */
package co.valmera.app.ui.common.leaderboard

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import kotlinx.android.synthetic.main.activity_leader_board.*
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter
import co.valmera.app.ui.common.leaderboard.LeaderboardRequest
import co.valmera.app.utils.ErrorLogger

class LeaderBoardActivity : BaseActivity() {

    /**
     * Defaults to showing both tabs when the launching intent sets no PARAM_TYPE.
     */
    private var leaderboardType : String = "TYPE_BOTH"
    /**
     * All three ids hold -1 until set, which is also the default passed to getIntExtra when an
     * extra is absent.
     */
    private var testId : Int = -1
    private var batchTestId : Int = -1
    private var limit : Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leader_board)

        if(intent.hasExtra("PARAM_TYPE"))
        {
            leaderboardType = intent.getStringExtra("PARAM_TYPE")
        }

        initContent()
    }

    //region options menu
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow, enabled in setupToolbar, acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
    //endregion

    //region private helper method
    fun setupToolbar()
    {
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setTitle("Leaderboard")
            setDisplayHomeAsUpEnabled(true)
        }
    }

    fun initContent() {
        setupToolbar()
        setupViewPager(view_pager_leaderboard)
    }

    fun setupViewPager(viewPager: ViewPager) {
        val adapter = BatchDetailsPagerAdapter(supportFragmentManager)

        limit = this.intent.getIntExtra("PARAM_LIMIT",-1)

        // Any type other than these two adds no fragments, which leaves the pager empty. Only the
        // batch-only case passes limit, through the overload that takes it first.
        when (leaderboardType) {
            "TYPE_BOTH" -> {
                tab_layout_leaderboard.visibility = View.VISIBLE
                testId = this.intent.getIntExtra("PARAM_TEST_ID", -1)
                batchTestId = this.intent.getIntExtra("PARAM_BATCH_TEST_ID", -1)
                adapter.addFragment(LeaderboardRequest().newInstance("BATCH", testId, batchTestId), "BATCH")
                adapter.addFragment(LeaderboardRequest().newInstance("INSTITUTE", testId), "INSTITUTE")
            }
            "TYPE_BATCH_ONLY" -> {
                // With a single page, the tab strip is hidden.
                tab_layout_leaderboard.visibility = View.GONE
                testId = this.intent.getIntExtra("PARAM_TEST_ID", -1)
                batchTestId = this.intent.getIntExtra("PARAM_BATCH_TEST_ID", -1)
                adapter.addFragment(LeaderboardRequest().newInstance(limit,"BATCH", testId, batchTestId), "BATCH")
            }
        }

        viewPager.adapter = adapter
        // Linking the tabs after the adapter is set lets the tab strip build one tab per page.
        tab_layout_leaderboard.setupWithViewPager(viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                //do nothing
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
                //do nothing
            }

            override fun onPageSelected(position: Int) {
                // Position 1 is the INSTITUTE page, which exists only for TYPE_BOTH. A tracking
                // failure is logged instead of being allowed to crash the page change.
                if (position == 1) {
                    try {
                        val map = HashMap<String, Any>()
                        map["ACTION"] = "Online test institute rank tab click"
                        AnalyticsTracker.trackEvent(map, this@LeaderBoardActivity)
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }
                }
            }

        })
    }

    //endregion

    override fun getActivityComponent(): ActivityComponent? {
        return activityComponent
    }

}
