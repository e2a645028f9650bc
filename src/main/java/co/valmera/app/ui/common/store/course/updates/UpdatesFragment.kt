/*
 * Shows one online course's updates as a list of titles and messages. It loads them through the
 * injected base presenter's shared call helper, using the course id from the fragment arguments.
 * When the hosting activity implements UpdatesListener, it shows a loading indicator during the
 * request. The presenter is attached in onCreateView and detached in onDestroyView.
 */
package co.valmera.app.ui.common.store.course.updates

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.home.EntriesAdapter
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.gca.R
import com.google.gson.JsonObject
import javax.inject.Inject

/** The online course page's updates tab: the course's updates ("course_updates"), latest first. */
class UpdatesFragment : BaseFragment() {

    interface UpdatesListener {
        fun setLoadingVisible(visibility: Boolean)
    }

    @Inject
    lateinit var presenter: BasePresenter<BaseView>

    /**
     * Set as soon as a load starts, not when it ends, so isDataLoaded is already true while the
     * request runs.
     */
    private var loaded = false
    /**
     * Each row shows the entry's title and message, and a missing key gives null. The third text
     * lambda always returns null, and the click lambda does nothing.
     */
    private val adapter = EntriesAdapter<JsonObject>({ it.get("title")?.asString }, { it.get("message")?.asString }, { null }) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_course_content, container, false)
        // Injection has to come before setView, because reading the lateinit presenter before it
        // is injected throws.
        getActivityComponent().inject(this)
        presenter.setView(this)
        return view
    }

    override fun setUp(view: View) {
        view.findViewById<RecyclerView>(R.id.rv_content).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@UpdatesFragment.adapter
        }
        loadData()
    }

    override fun isDataLoaded() = loaded

    override fun loadData() {
        loaded = true
        (activity as? UpdatesListener)?.setLoadingVisible(true)
        // Updates are requested sorted by createdAt, descending. requireArguments throws if there
        // are no arguments, and a missing PARAM_COURSE_ID reads as 0. In the shown code, only the
        // success lambda hides the loading indicator.
        presenter.call(presenter.dataManager.getCourseUpdates(presenter.token, requireArguments().getInt("PARAM_COURSE_ID"), "createdAt", "desc"), "API_COURSE_UPDATES") {
            (activity as? UpdatesListener)?.setLoadingVisible(false)
            adapter.setItems(it.data)
            // The view can be null once the fragment's view is destroyed, and the empty-state
            // toggle is then skipped.
            view?.findViewById<TextView>(R.id.tv_no_content)?.visibility = if (it.data.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroyView() {
        // The presenter drops its view before the view hierarchy is destroyed.
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(courseId: Int, courseName: String) = UpdatesFragment().apply {
            arguments = Bundle().apply {
                putInt("PARAM_COURSE_ID", courseId)
                putString("PARAM_COURSE_NAME", courseName)
            }
        }
    }
}
