/*
 * Shows one notification that arrives in the launching Intent. After the presenter is injected and
 * bound, readIntent takes the parcelable NotificationData and an optional type string, then either
 * fills the views or leaves through onBackPressed when no data came. The isScheduled flag is set
 * before the views are filled; it picks the SCHEDULED or SENT label and whether the edit menu
 * option is visible. Delete goes through the presenter, which answers through
 * onNotificationDeleted or showDeleteError, while edit opens CreateNotificationsActivity with the
 * same data.
 */
package co.valmera.app.ui.common.notifications.details

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notifications.NotificationResponseModel.NotificationData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import co.valmera.gca.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_notification_detail.*
import kotlinx.android.synthetic.main.item_notification.view.*
import app.analytics.EventLogger
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.notifications.details.NotificationDetailView
import co.valmera.app.ui.common.notifications.details.NotificationPresenter
import co.valmera.app.ui.common.recipients.adapters.RecipientAdapter
import co.valmera.app.ui.common.recipients.adapters.RecipientAdapter.BottomSheetListener
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ImageLoader

class NotificationDetailActivity : BaseActivity(), BottomSheetListener, NotificationDetailView {

    @Inject
    lateinit var presenter: NotificationPresenter<NotificationDetailView>

    private var notificationData: NotificationData? = null
    private var adapter: RecipientAdapter? = null
    /**
     * Starts true, so any launch without PARAM_TYPE equal to "SENT" is shown as scheduled.
     */
    private var isScheduled: Boolean = true

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }


    /**
     * setContentView must come before readIntent, because populateViews reaches the synthetic view
     * properties of this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)
        setupPresenter()
        readIntent(intent)
    }


    /**
     * isScheduled is read here, so it must already have been set by readIntent; for sent
     * notifications the edit option is hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_delete, menu)
        if (!isScheduled) {
            menu.findItem(R.id.option_edit).isVisible = false
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.option_delete -> {
                // analytics errors are ignored
                try {
                    val map = HashMap<String, Any>()
                    // toString on a nullable value gives the text "null" when the data or field is
                    // missing, so the map always gets both keys.
                    map["notificationTitle"] = notificationData?.type.toString()
                    map["notificationId"] = notificationData?.id.toString()
                    EventLogger.trackNotificationDeleted(this, map)
                } catch (e: Exception) {
                }
                // If notificationData or its id is null, no delete request is made.
                notificationData?.id?.toInt()?.let { presenter.deleteNotification(it) }
            }

            R.id.option_edit -> {
                // analytics errors are ignored
                try {
                    val map = HashMap<String, Any>()
                    map["notificationTitle"] = notificationData?.type.toString()
                    map["notificationId"] = notificationData?.id.toString()
                    EventLogger.trackNotificationEdited(this, map)
                } catch (e: Exception) {
                }
                // The whole NotificationData is passed on under this class's
                // PARAM_NOTIFICATION_DATA key.
                if (notificationData != null) {
                    val data = Intent(this, CreateNotificationsActivity::class.java)
                    data.putExtra(PARAM_NOTIFICATION_DATA, notificationData)
                    startActivity(data)
                }
            }
        }

        // Delete and edit do not return early, so their result also comes from the superclass.
        return super.onOptionsItemSelected(item)
    }


    private fun setupPresenter() {
        activityComponent.inject(this)
        // Binding the view lets presenter results such as onNotificationDeleted reach this
        // activity.
        presenter.setView(this)
    }

    private fun setupToolbar() {
        //toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.notification_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    @SuppressLint("SetTextI18n")
    private fun populateViews() {


        setupToolbar()


        // Both branches set visibility explicitly, so the label shows either way; only text and
        // colours differ.
        if (isScheduled) {
            layout_item_notification.tv_type_label.text = "SCHEDULED"
            layout_item_notification.tv_type_label.setTextColor(ContextCompat.getColor(this, R.color.absent_red))
            layout_item_notification.tv_type_label.setBackgroundColor(ContextCompat.getColor(this, R.color.lightred))
            layout_item_notification.tv_type_label.visibility = View.VISIBLE
        } else {
            layout_item_notification.tv_type_label.text = "SENT"
            layout_item_notification.tv_type_label.setTextColor(ContextCompat.getColor(this, R.color.present_green))
            layout_item_notification.tv_type_label.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgreen))
            layout_item_notification.tv_type_label.visibility = View.VISIBLE
        }


        // The adapter starts with an empty list and is filled at the end of this method once the
        // recipients are split.
        adapter = RecipientAdapter(this, ArrayList<String>(), false, this)

        rv_recipients.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_recipients.adapter = adapter

        // A null or empty type or message hides that view with GONE, so it takes no space.
        if (!notificationData?.type.isNullOrEmpty()) {
            layout_item_notification.tv_title.text = notificationData?.type
        } else {
            layout_item_notification.tv_title.visibility = View.GONE
        }

        if (!notificationData?.message.isNullOrEmpty()) {
            layout_item_notification.tv_detail.text = notificationData?.message
        } else {
            layout_item_notification.tv_detail.visibility = View.GONE
        }


        // let is called without a safe call, so the block runs even for null; isNullOrEmpty covers
        // that case. A missing date uses INVISIBLE, which keeps the row's space.
        notificationData?.notificationDate.let {
            if (!it.isNullOrEmpty()) {
                // The stored date is converted from the format in date_format_Z_gmt to the one in
                // date_format_hour_minute_month_name.
                layout_item_notification.tv_time_ago.text = DateUtils.convertDateFormat(it, getString(R.string.date_format_Z_gmt), getString(R.string.date_format_hour_minute_month_name))
                layout_item_notification.tv_time_ago.visibility = View.VISIBLE
                layout_item_notification.iv_time_ago.visibility = View.VISIBLE

            } else {
                layout_item_notification.tv_time_ago.visibility = View.INVISIBLE
                layout_item_notification.iv_time_ago.visibility = View.INVISIBLE
            }
        }

        // The icon falls back to ic_notification_read, for example when iconUrl is null.
        ImageLoader.loadImage(layout_item_notification.iv_notification_logo, notificationData?.iconUrl, R.drawable.ic_notification_read)

        // The large image is only shown for a non-empty imageUrl; otherwise it is removed with
        // GONE.
        if (!notificationData?.imageUrl.isNullOrEmpty()) {
            layout_item_notification.iv_notification.visibility = View.VISIBLE
            if (notificationData?.imageUrl != null) {
                ImageLoader.loadImage(layout_item_notification.iv_notification, notificationData?.imageUrl, R.drawable.course_placeholder)
            }
        } else {
            layout_item_notification.iv_notification.visibility = View.GONE
        }

        // The created-by line needs both tutorName and createdAt; if either is null or empty it is
        // hidden.
        if (notificationData?.tutorName.isNullOrEmpty()) {
            tv_created_by.visibility = View.GONE
        } else if (!notificationData?.createdAt.isNullOrEmpty()) {
            tv_created_by.text = "Created By: ${notificationData?.tutorName} at ${DateUtils.convertDateFormat(notificationData?.createdAt, getString(R.string.date_format_Z_gmt), getString(R.string.date_format_hour_minute_month_name))}"
            tv_created_by.visibility = View.VISIBLE
        } else {
            tv_created_by.visibility = View.GONE
        }

        if (!notificationData?.recipients.isNullOrEmpty()) {
            // The isNullOrEmpty check above means recipientsList is non-null here. For example,
            // "Ann,Bob" becomes two items; split does not trim, so "Ann, Bob" gives " Bob".
            var recipientsList: List<String>? = notificationData?.recipients?.split(",")
            adapter?.updateList(ArrayList(recipientsList!!))
        }
    }

    override fun onNotificationDeleted() {
        showToast("Notification deleted")
        // RESULT_OK tells a caller that started this screen for a result that the notification was
        // removed.
        setResult(RESULT_OK)
        finish()
    }

    override fun showEditError(recipient: Int) {
        showToast("You can't edit this")
    }

    override fun showDeleteError() {
        showToast("Can't delete this notification")
    }

    private fun readIntent(intent: Intent) {
        // notificationData stays null when the extra is absent, which sends the user back below.
        notificationData = intent.getParcelableExtra(PARAM_NOTIFICATION_DATA)

        // Only the exact string "SENT" marks the notification as sent; any other value leaves it
        // scheduled.
        if (intent.hasExtra(PARAM_TYPE) && intent.getStringExtra(PARAM_TYPE) == TYPE_SENT_NOTIFICATIONS) {
            isScheduled = false
        }


        if (notificationData != null) {
            // populateViews runs only with non-null data, but it still reads each field through
            // safe calls.
            populateViews()
        } else {
            onBackPressed()
        }

    }

    /**
     * Callers use these keys and the value of TYPE_SENT_NOTIFICATIONS to build the Intent for this
     * screen.
     */
    companion object {
        const val PARAM_NOTIFICATION_DATA = "PARAM_NOTIFICATION_DATA"
        const val PARAM_TYPE = "PARAM_TYPE"
        const val TYPE_SENT_NOTIFICATIONS = "SENT"
    }
}
