/*
 * Builds a two-tab pager where tab 0 holds the study material list and tab 1 the videos list, each
 * created by the adapter on demand. The activity is the listener both fragments call back. It
 * finds them again through the fragment manager rather than keeping references, because the pager
 * adapter owns their creation.
 */
package co.valmera.app.ui.common.freeresources

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment
import co.valmera.gca.R
import com.google.android.material.tabs.TabLayout

/**
 * The org's free resources (the homes' card, SCREEN_FREE_RESOURCES): the free study material at its root level in
 * StudyMaterialFragment and, on the next tab, the free videos and their folders in ResourcesFragment's free mode.
 */
class FreeResourcesActivity : BaseActivity(), StudyMaterialFragment.FragmentListener, ResourcesFragment.OnFragmentInteractionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_resources)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.home_title_free_resources)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val pager = findViewById<ViewPager>(R.id.view_pager)
        // With this behaviour only the shown page is resumed, while the other stays created but
        // paused.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 2

            override fun getItem(position: Int): Fragment =
                if (position == 0) StudyMaterialFragment.newInstance(null, null, true, 0) else ResourcesFragment.newInstance(null, null, true)

            override fun getPageTitle(position: Int): CharSequence = getString(
                if (position == 0) R.string.view_pager_batch_details_study_material else R.string.view_pager_batch_details_resources)
        }
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager)
        // the videos load when their tab is first shown
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Runs on every page change, including a return to tab 0, but loadData only
                // reaches a videos fragment that has not loaded yet, so it loads once per fragment
                // instance.
                supportFragmentManager.fragments.filterIsInstance<ResourcesFragment>().firstOrNull { !it.isDataLoaded() }?.loadData()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow just finishes, returning to whatever screen opened this one.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onFragmentReady() {
        // If no study material fragment is attached yet, the call does nothing.
        supportFragmentManager.fragments.filterIsInstance<StudyMaterialFragment>().firstOrNull()?.onDataChanged()
    }

    /**
     * Always true, so the fragments are never told their host is inactive.
     */
    override fun isFragmentActive(): Boolean = true
}
