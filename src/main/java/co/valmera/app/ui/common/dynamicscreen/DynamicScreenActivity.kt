/*
 * Hosts one of several home-style fragments chosen by a screen name passed in the intent, under a
 * toolbar and one shared floating action button. onCreate reads the name, title, parameter and
 * source extras, logs a screen view, sets up the toolbar, then picks the fragment and the button's
 * visibility from the screen name and whether the user is a tutor. The fragment is added to the
 * container under a tag equal to its screen name. Button clicks are sent to the first fragment in
 * the fragment manager according to its type and logged as analytics events.
 */
package co.valmera.app.ui.common.dynamicscreen

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.dashboard.DashboardFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import co.valmera.app.ViewIds
import co.valmera.app.utils.Analytics
import app.analytics.EventLogger
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.dynamic.DynamicWebFragment
import co.valmera.app.ui.common.dynamicscreen.DynamicScreenPresenter
import co.valmera.app.ui.common.dynamicscreen.DynamicScreenView
import co.valmera.app.ui.common.dynamicstore.DynamicStoreFragment
import co.valmera.app.ui.common.store.StoreFragment
import co.valmera.app.ui.tutor.home.batches.TutorBatchesFragment
import co.valmera.app.utils.ErrorLogger
import javax.inject.Inject

class DynamicScreenActivity : BaseActivity(), DynamicScreenView, BatchesFragment.BatchesListener,
    TutorBatchesFragment.TutorBatchesListener, TimeTableFragment.OnFragmentInteractionListener,
    ChatsListFragment.ChatsListListener {

    @Inject
    lateinit var presenter: DynamicScreenPresenter<DynamicScreenView>

    /**
     * Decides which fragment is shown; screenParam is passed only to the two dynamic screens.
     */
    private var screenName: String? = null
    private var screenTitle: String? = null
    private var screenParam: String? = null


    /**
     * ACTION is always set, while screen name and source are added only when non-null; for example
     * ("SCREEN_CHATS", null) yields just ACTION and screen name.
     */
    fun trackScreenView(screenName: String?, source: String?) {
        val params = HashMap<String, Any>()
        params["ACTION"] = "Dynamic Screen"
        screenName?.let {
            params["screen name"] = screenName
        }
        source?.let {
            params["source"] = source
        }
        Analytics.trackScreenView(params, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(co.valmera.gca.R.layout.layout_dynamic_screen)
        activityComponent.inject(this)
        presenter.setView(this)


        // Only the first extra is checked; title, param and source may still be null.
        if (intent.hasExtra("EXTRA_PARAM_ONE")) {
            screenName = intent.getStringExtra("EXTRA_PARAM_ONE")
            screenTitle = intent.getStringExtra("EXTRA_PARAM_TWO")
            screenParam = intent.getStringExtra("EXTRA_PARAM_THREE")
            trackScreenView(screenName, intent.getStringExtra("EXTRA_PARAM_SOURCE"))
        } else {
            showToast("Some error occurred!")
            // finish() does not leave onCreate, so the rest still runs with screenName null, which
            // matches no branch and adds no fragment.
            finish()
        }

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        // A missing or empty title shows as an empty toolbar title.
        supportActionBar?.setTitle(if (!TextUtils.isEmpty(screenTitle)) screenTitle else "")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Fragment to show, paired with its transaction tag
        var batchesFragment: Pair<Fragment, String>? = null
        // A name that matches no branch leaves batchesFragment null, so nothing is added and the
        // button keeps whatever state the layout gives it.
        when (screenName) {

            "SCREEN_BATCHES", "SCREEN_HOME" -> {
                // SCREEN_HOME and SCREEN_BATCHES both produce the same batches fragment under the
                // tag SCREEN_BATCHES, with a tutor or student version.
                findViewById<FloatingActionButton>(ViewIds.fabDynamicScreen).show()
                batchesFragment =
                    if (presenter.isTutor()) Pair(TutorBatchesFragment.newInstance(null, null, true), "SCREEN_BATCHES")
                    else Pair(BatchesFragment.newInstance(null, null, true), "SCREEN_BATCHES")
            }
            "SCREEN_REPORTS" -> {
                findViewById<FloatingActionButton>(ViewIds.fabDynamicScreen).hide()
                // The student dashboard flag is set through arguments?, so it is written only if
                // newInstance created an arguments bundle.
                batchesFragment =
                    if (presenter.isTutor()) Pair(DashboardFragment.newInstance(true), "SCREEN_REPORTS")
                    else Pair(StudentDashboardFragment.newInstance().apply { arguments?.putBoolean("TO_PERFORM_API_WORK", true) }, "SCREEN_REPORTS")
            }
            "SCREEN_CHATS" -> {
                // On the chats and timetable screens the button is shown for tutors only.
                if (presenter.isTutor()) findViewById<FloatingActionButton>(ViewIds.fabDynamicScreen).show()
                else findViewById<FloatingActionButton>(ViewIds.fabDynamicScreen).hide()
                batchesFragment = Pair(ChatsListFragment.newInstance(true), "SCREEN_CHATS")
            }
            "SCREEN_TIMETABLE" -> {
                if (presenter.isTutor()) {
                    findViewById<FloatingActionButton>(ViewIds.fabDynamicScreen).show()
                } else findViewById<FloatingActionButton>(ViewIds.fabDynamicScreen).hide()
                batchesFragment = Pair(TimeTableFragment.newInstance(true), "SCREEN_TIMETABLE")
            }
            "SCREEN_STORE" -> {
                findViewById<FloatingActionButton>(ViewIds.fabDynamicScreen).hide()
                batchesFragment = Pair(StoreFragment.newInstance(true), "SCREEN_STORE")
            }
            "SCREEN_DYNAMIC" -> {
                findViewById<FloatingActionButton>(ViewIds.fabDynamicScreen).hide()
                // screenParam is forwarded as the first argument and may be null when the extra
                // was absent.
                batchesFragment = Pair(DynamicWebFragment.newInstance(screenParam, null, true), "SCREEN_DYNAMIC")
            }
            "SCREEN_DYNAMIC_STORE" -> {
                findViewById<FloatingActionButton>(ViewIds.fabDynamicScreen).hide()
                batchesFragment = Pair(DynamicStoreFragment.newInstance(screenParam, "", true), "SCREEN_DYNAMIC_STORE")
            }
        }

        // A single add transaction places the chosen fragment in the container under its screen
        // name tag.
        batchesFragment?.let {
            val fragmentTransaction: FragmentTransaction =
                supportFragmentManager.beginTransaction()
            fragmentTransaction.add(
                co.valmera.gca.R.id.containerDynamicScreen,
                it.first,
                it.second
            )
            fragmentTransaction.commit()
        }

        findViewById<FloatingActionButton>(ViewIds.fabDynamicScreen).setOnClickListener {
            onFabClicked()
        }
    }

    /**
     * Picks the fragment at index 0 and calls its own create action; for the store, reports and
     * dynamic screens no fragment type matches, so only the click is logged.
     */
    private fun onFabClicked() {
        try {
            val eventMap = HashMap<String, Any>()

            val fragments = supportFragmentManager.fragments
            if (fragments.size > 0) {
                // Index 0 is taken as the visible screen, which is normally the fragment added in
                // onCreate.
                val top: Fragment? = fragments[0]
                if (top is TutorBatchesFragment) {
                    eventMap["fromScreen"] = "BATCHES"
                    top.onFabClicked()
                } else if (top is BatchesFragment) {
                    eventMap["fromScreen"] = "BATCHES"
                    top.onFabClicked()
                } else if (top is TimeTableFragment) {
                    eventMap["fromScreen"] = "TIMETABLE"
                    top.openCreateEvent()
                } else if (top is ChatsListFragment) {
                    eventMap["fromScreen"] = "CHAT"
                    top.onEmptyHook()
                }
            }
            // Logged even when nothing matched, in which case eventMap has no fromScreen entry.
            EventLogger.analyticsTracker.logFabClick(this, eventMap)
        } catch (e: Exception) {
            // Errors from the fragment calls or from logging are recorded and never reach the
            // caller.
            ErrorLogger.log(e)
        }
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow behaves the same as the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun isChatsTabActive(): Boolean {
        // Always returns false.
        return false
    }

    companion object
}
