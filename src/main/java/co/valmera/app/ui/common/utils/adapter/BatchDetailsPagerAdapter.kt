/*
 * Holds a pager's pages and their tab titles in two parallel lists, and finds a page by its title,
 * ignoring case. A page and the title at the same index belong together only if each title goes in
 * at its page's position, either with the page or ahead of it through addTitle. Only the shown
 * page is resumed, and findFragment recovers a page the fragment manager kept under the adapter's
 * tag.
 */
package co.valmera.app.ui.common.utils.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pages of a ViewPager, in the order they are added, each with its title (a home's tab: its screen name).
 * A title may be added ahead of its page (addTitle), as the batch screens list their tabs first.
 */
class BatchDetailsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String?>()

    /** A page whose title was added on its own (a missing page is left out). */
    fun addFragment(fragment: Fragment?) {
        fragment?.let { fragments.add(it) }
    }

    fun addFragment(fragment: Fragment?, title: String?) {
        // A null page adds no title either, so later pages keep their titles' positions.
        fragment ?: return
        fragments.add(fragment)
        titles.add(title)
    }

    fun addTitle(title: String?) {
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * A page added without a title, or one past the end of the titles, has a null title.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)

    /** The page with that title, or -1. */
    fun getPosition(title: String?): Int = titles.indexOfFirst { it != null && it.equals(title, true) }

    /**
     * Same as getPosition: with titles ["Videos", "Tests"], "tests" gives 1, and null gives -1
     * because null titles are skipped.
     */
    fun getPositionOf(title: String?): Int = getPosition(title)

    fun getPositionForTitle(title: String?): Int = getPosition(title)

    fun getTabPosition(title: String?): Int = getPosition(title)
    fun indexOfTitle(title: String?): Int = getPosition(title)

    /** New titles for the pages, in order (the test wizard's topic tabs with their counts). */
    fun updateTitles(newTitles: List<String?>) {
        titles.clear()
        titles.addAll(newTitles)
        // Tells the pager its data changed, so the tab strip reads getPageTitle again.
        notifyDataSetChanged()
    }

    companion object {
        /** The page fragment the manager still holds for that pager and position (after a recreation), or null. */
        @JvmStatic
        fun findFragment(fm: FragmentManager, viewPagerId: Int, position: Int): Fragment? =
            if (position < 0) null else fm.findFragmentByTag("android:switcher:$viewPagerId:$position")
    }
}
