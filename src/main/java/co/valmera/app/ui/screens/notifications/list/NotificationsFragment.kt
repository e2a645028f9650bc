/*
 * Shows one tab of the notification panel, chosen by the type argument, and drives its presenter.
 * fetch asks NotificationsPresenter for that type, and the filtered list returns through
 * showNotifications into the shared entries adapter. Each row takes its title, text and picture
 * from whichever JSON field is filled. Reloads happen on every resume after the first and on local
 * create or edit broadcasts, so the receiver registered in setUp has to be unregistered in
 * onDestroyView before the presenter detaches.
 */
package co.valmera.app.ui.screens.notifications.list

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.valmera.app.data.model.notifications.NotificationResponseModel.NotificationData
import co.valmera.app.ui.base.NotificationActivityView
import co.valmera.app.ui.common.deeplink.NotificationLandingActivity
import co.valmera.app.ui.common.home.EntriesAdapter
import co.valmera.app.ui.common.home.ListTabFragment
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import co.valmera.app.ui.common.notifications.details.NotificationDetailActivity
import co.valmera.app.utils.DateUtils2
import co.valmera.gca.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.ArrayList
import javax.inject.Inject

/**
 * A tab of the notification panel: the notifications the user received (RECEIVED), or those the tutor sent (SENT) or
 * scheduled (SCHEDULED; the panel is told how many). A received one opens where its push leads; a sent or scheduled
 * one opens its details. The list loads again when the tab comes back and when an upload stores a notification.
 */
class NotificationsFragment : ListTabFragment<JsonObject>(), NotificationsView {

    /** The panel hosting the tabs. */
    interface Callback : NotificationActivityView

    @Inject
    lateinit var presenter: NotificationsPresenter<NotificationsView>

    /**
     * Stays false through the first onResume, so only later resumes, when the user comes back to
     * the tab, fetch again.
     */
    private var shown = false

    /**
     * Missing arguments or a missing type both fall back to RECEIVED, so a fragment built without
     * newInstance shows received notifications.
     */
    private val type: String get() = arguments?.getString(PARAM_TYPE) ?: RECEIVED

    /**
     * Title, text and image each come from the first non-empty field among several candidates;
     * title and text pass through filled, and a row tap goes to open.
     */
    override val adapter = EntriesAdapter<JsonObject>({ filled(title(it)) }, { filled(text(it, "message", "contentText", "notificationText")) },
        { text(it, "imageUrl") }) { open(it) }

    /**
     * Any create or edit broadcast reloads the current tab, whatever its type.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = fetch()
    }

    /**
     * Declared on the instance rather than in the companion object, so it is called on an existing
     * fragment; the type travels in the arguments bundle that type reads.
     */
    fun newInstance(type: String): NotificationsFragment = NotificationsFragment().apply {
        arguments = Bundle().apply { putString(PARAM_TYPE, type) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        // Injection has to come before setView, because presenter is lateinit and stays unset
        // until this call.
        activityComponent.inject(this)
        presenter.setView(this)
        return view
    }

    override fun setUp(view: View) {
        setUpList(view, true)
        // One receiver covers both the create and the edit action of CreateNotificationsActivity.
        val filter = IntentFilter(CreateNotificationsActivity.TAG_CREATE).apply { addAction(CreateNotificationsActivity.TAG_EDIT) }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, filter)
    }

    override fun onResume() {
        super.onResume()
        if (shown) fetch()
        shown = true
    }

    override fun fetch() = presenter.fetchNotifications(type)

    override fun showNotifications(notifications: ArrayList<JsonObject>) {
        showItems(notifications)
        // Only the SCHEDULED tab reports its count, and only when the host activity implements
        // Callback; five scheduled rows send 5.
        if (type == SCHEDULED) (activity as? Callback)?.onScheduledCountChanged(notifications.size)
    }

    /** A received one's text as its push showed it: {userName} and {orgName} filled as FcmMessagingService fills them. */
    private fun filled(text: String?): String? = if (type != RECEIVED) text
        else text?.replace("{userName}", presenter.userModel.name.orEmpty())?.replace("{orgName}", presenter.orgDetails?.name.orEmpty())

    /**
     * Received notifications go to the landing activity as their raw JSON string; sent and
     * scheduled ones are converted to NotificationData with Gson for the detail screen, which also
     * receives the tab type.
     */
    private fun open(notification: JsonObject) {
        if (type == RECEIVED) {
            startActivity(Intent(requireContext(), NotificationLandingActivity::class.java)
                .putExtra("param_json_object", notification.toString()))
        } else {
            startActivity(Intent(requireContext(), NotificationDetailActivity::class.java)
                .putExtra(NotificationDetailActivity.PARAM_NOTIFICATION_DATA, Gson().fromJson(notification, NotificationData::class.java))
                .putExtra(NotificationDetailActivity.PARAM_TYPE, type))
        }
    }

    override fun onDestroyView() {
        // Mirrors the registration in setUp, so a recreated view does not leave an old receiver
        // calling fetch.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        /**
         * Tab types; the presenter compares against these same strings to choose the endpoint and
         * the filter.
         */
        const val PARAM_TYPE = "PARAM_TYPE"
        const val RECEIVED = "RECEIVED"
        const val SENT = "SENT"
        const val SCHEDULED = "SCHEDULED"

        /** The first of the fields the notification has as text. */
        private fun text(notification: JsonObject, vararg fields: String): String? =
            fields.map { notification.get(it) }.firstOrNull { it != null && !it.isJsonNull && it.asString.isNotEmpty() }?.asString

        /**
         * When title, titleText and notificationType are all empty, a default title is derived
         * from the notification's type field.
         */
        private fun title(notification: JsonObject): String? =
            text(notification, "title", "titleText", "notificationType") ?: DateUtils2.getDefaultTitle(text(notification, "type"))
    }
}
