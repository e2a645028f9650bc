/*
 * A tab that lists courses through the shared list-tab base class. Arguments set by newInstance
 * carry the query, the tab id and a flag for setUpList. fetch asks the presenter for courses
 * matching the query, and showCourses hands them to the base list. The title opens the full course
 * listing for the tab, and the subtitle opens its category listing.
 */
package co.valmera.app.ui.common.store

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.ui.common.home.EntriesAdapter
import co.valmera.app.ui.common.home.ListTabFragment
import co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity
import co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity
import android.widget.TextView
import co.valmera.gca.R
import java.util.ArrayList
import javax.inject.Inject

/**
 * The store tab: the org's courses (matching the tab's query, if any); a course opens its detail screen. Its
 * title opens the whole course list (filters, search) of the tab, the line under it the tab's categories.
 */
open class StoreFragment : ListTabFragment<CourseBaseModel>(), StoreView {

    @Inject
    lateinit var presenter: StorePresenter<StoreView>

    /**
     * Rows show a name and an image with no subtitle; tapping a row opens the course detail by id.
     */
    override val adapter = EntriesAdapter<CourseBaseModel>({ it.name }, { null }, { it.imageUrl }) { course ->
        startActivity(Intent(requireContext(), CourseDetailActivity::class.java)
            .putExtra("PARAM_COURSE_ID", course.id))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        // Injection must come before setView, because inject is what sets the presenter field.
        activityComponent.inject(this)
        presenter.setView(this)
        return view
    }

    override fun setUp(view: View) {
        // A missing flag reads as false.
        setUpList(view, arguments?.getBoolean(PARAM_TO_PERFORM) == true)
        val tabId = arguments?.getString(PARAM_TAB_ID)
        view.findViewById<TextView>(R.id.tv_list_title).apply {
            setText(R.string.store_all_courses)
            setOnClickListener {
                // A null tab id or query is sent as an empty string.
                startActivity(Intent(requireContext(), CourseListingActivity::class.java)
                    .putExtra("PARAM_TAB_CATEGORY_ID", tabId.orEmpty()).putExtra("PARAM_QUERY_PARAM", arguments?.getString(PARAM_QUERY).orEmpty()))
            }
        }
        view.findViewById<TextView>(R.id.tv_list_subtitle).apply {
            setText(R.string.store_all_categories)
            // Shown only when the tab id parses as an integer: "12" shows it, while null or "abc"
            // hides it.
            visibility = if (tabId?.toIntOrNull() != null) View.VISIBLE else View.GONE
            setOnClickListener { startActivity(CategoryListingActivity.createIntent(requireContext(), tabId?.toIntOrNull())) }
        }
    }

    override fun fetch() = presenter.fetchCourses(arguments?.getString(PARAM_QUERY))

    override fun showCourses(courses: ArrayList<CourseBaseModel>) = showItems(courses)

    override fun onDestroyView() {
        // Detaching here ties the presenter's view to the fragment's view lifetime rather than to
        // the fragment itself.
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        const val PARAM_QUERY = "PARAM_QUERY"
        const val PARAM_TAB_ID = "PARAM_TAB_ID"
        const val PARAM_TO_PERFORM = "PARAM_TO_PERFORM"

        @JvmStatic
        fun newInstance(query: String?, tabId: String?, toPerform: Boolean) = StoreFragment().withArgs(query, tabId, toPerform)

        @JvmStatic
        fun newInstance(query: String?, toPerform: Boolean) = newInstance(query, null, toPerform)

        @JvmStatic
        fun newInstance(toPerform: Boolean) = newInstance(null, null, toPerform)

        /**
         * Generic, so a subclass instance keeps its own type after the same arguments are set.
         */
        fun <T : StoreFragment> T.withArgs(query: String?, tabId: String?, toPerform: Boolean): T = apply {
            arguments = Bundle().apply {
                putString(PARAM_QUERY, query)
                putString(PARAM_TAB_ID, tabId)
                putBoolean(PARAM_TO_PERFORM, toPerform)
            }
        }
    }
}
