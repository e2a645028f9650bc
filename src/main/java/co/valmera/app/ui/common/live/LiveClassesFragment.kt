/*
 * Shows the live sessions of a batch or course in a list and keeps that list current. setUp
 * injects the presenter, attaches this fragment as its view and requests the sessions by the
 * entity id and type given to newInstance. The presenter answers through onLiveSessionsFetched,
 * which stores the list and rebuilds the adapter. Any LiveClassesRefreshEvent on the app's event
 * bus runs the same fetch again. A tap sends tutors to AgoraLiveClassesActivity's session screen
 * and students to GoLiveActivity, and onDestroyView ends the subscription and detaches the
 * presenter.
 */
package co.valmera.app.ui.common.live

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.liveClasses.LiveSessionResponse
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity
import co.valmera.app.ui.live.GoLiveActivity
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.events.LiveClassesRefreshEvent
import co.valmera.gca.R
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * The live tab of a batch (or course): its live sessions, latest first. A tutor opens a session to
 * reschedule or cancel it; a student joins one that is live. The list follows the sessions' changes.
 */
class LiveClassesFragment : BaseFragment(), LiveClassView {
    @Inject
    lateinit var presenter: LiveClassPresenter<LiveClassView>
    /**
     * Held so onDestroyView can dispose it; otherwise a later refresh event would fetch for a
     * fragment whose view is gone.
     */
    private var refreshSubscription: Disposable? = null
    /**
     * The last list the presenter delivered, kept even when it arrives after the view was
     * destroyed.
     */
    var sessions: List<LiveSessionResponse> = emptyList()
        private set

    companion object {
        @JvmStatic
        fun newInstance(entityId: Int, entityType: Int) = LiveClassesFragment().apply {
            arguments = Bundle().apply {
                putInt("PARAM_ENTITY_ID", entityId)
                putInt("PARAM_ENTITY_TYPE", entityType)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_classes, container, false)

    override fun setUp(view: View) {
        activityComponent.inject(this)
        // Attached before the first fetch so that its result reaches this fragment.
        presenter.setView(this)
        view.findViewById<RecyclerView>(R.id.rv_live_sessions).layoutManager = LinearLayoutManager(requireContext())
        // Only refresh events pass the filter, and they are handled on the main thread because the
        // fetch's result ends up touching views.
        refreshSubscription = (requireActivity().application as ValmeraApplication).primaryEventBus.toObservable()
            .filter { it is LiveClassesRefreshEvent }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { fetch() }
        fetch()
    }

    private fun fetch() = presenter.fetchLiveSessions(requireArguments().getInt("PARAM_ENTITY_ID"), requireArguments().getInt("PARAM_ENTITY_TYPE"))

    override fun onLiveSessionsFetched(sessions: List<LiveSessionResponse>) {
        this.sessions = sessions
        // A result that arrives after the view is destroyed stops here, after sessions was already
        // updated.
        val view = view ?: return
        view.findViewById<TextView>(R.id.tv_no_live_sessions).visibility = if (sessions.isEmpty()) View.VISIBLE else View.GONE
        // Each result gets a new adapter rather than an update to the old one; an empty list shows
        // only the no-sessions text.
        view.findViewById<RecyclerView>(R.id.rv_live_sessions).adapter = SessionsAdapter(sessions)
    }

    private fun open(session: LiveSessionResponse) {
        // Tutors open any session by its id as a string (null when the id is null); students open
        // only a session whose status is exactly "live", and a tap on any other does nothing.
        if (presenter.isTutor()) {
            startActivity(AgoraLiveClassesActivity.sessionIntent(requireContext(), session.id?.toString()))
        } else if (session.status == "live") {
            startActivity(Intent(requireContext(), GoLiveActivity::class.java)
                .putExtra("EXTRA_LIVE_SESSION_ID", session.id)
                .putExtra("EXTRA_TITLE", session.title)
                .putExtra("EXTRA_NAME", session.tutorName)
                .putExtra("EXTRA_DURATION", session.expectedDuration)
                .putExtra("EXTRA_IS_TUTOR", false))
        }
    }

    override fun onDestroyView() {
        refreshSubscription?.dispose()
        presenter.detachView()
        super.onDestroyView()
    }

    private inner class SessionsAdapter(private val items: List<LiveSessionResponse>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_session, parent, false)) {}

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val session = items[position]
            holder.itemView.findViewById<TextView>(R.id.tv_live_title).text = session.title
            // A missing schedule time leaves the time text empty.
            holder.itemView.findViewById<TextView>(R.id.tv_live_time).text =
                session.scheduleTime?.let { DateUtils2.formatDate(it, getString(R.string.date_format_hour_minute_month_name)) } ?: ""
            holder.itemView.findViewById<TextView>(R.id.tv_live_status).text = session.status ?: ""
            holder.itemView.setOnClickListener { open(session) }
        }
    }
}
