/*
 * Lists the user's offline content, keeping only items that have a matching download in the
 * application's download tracker. The presenter fetches the content, and onOfflineContentFetched
 * pairs each item with a tracked download by URI, then hands the result to the RecyclerView
 * adapter. A reload runs on a swipe-to-refresh, on an OK result from the player, and on
 * download-update events from the application's socket bus. Download-status events instead update
 * a single row in place. Row actions either toggle a download through the tracker or, after
 * confirmation, remove it through the download manager and the presenter; the bus subscription is
 * disposed in onDestroy.
 */
package co.valmera.app.ui.common.offline.download

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.events.DownloadSocketEvent
import co.valmera.app.data.model.chatV2.events.DownloadUpdateSocketEvent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity
import co.valmera.gca.R
import javax.inject.Inject
import co.valmera.app.data.model.content.ContentItem
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.screens.offline.downloads.OfflineDownloadAdapter
import co.valmera.app.ui.screens.offline.downloads.OfflineDownloadPresenter
import co.valmera.app.ui.screens.offline.downloads.OfflineDownloadView
import co.valmera.app.ui.feature.offline.download.DownloadTracker
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener
import co.valmera.app.utils.ErrorLogger
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class OfflineDownloadActivity : BaseActivity(), OfflineDownloadView, DownloadTracker.Listener {
    /**
     * Created in onCreate; before that, calls through the nullable reference do nothing.
     */
    private var adapter: OfflineDownloadAdapter? = null

    @Inject
    lateinit var presenter: OfflineDownloadPresenter<OfflineDownloadView>
    /**
     * Both this and downloadManager are read from the application in onCreate: this one supplies
     * the download map and toggles downloads, and the manager removes downloads in confirmRemove.
     */
    private var downloadTracker: DownloadTracker? = null
    private var downloadManager: DownloadManager? = null
    private var disposables: CompositeDisposable? = null

    /**
     * Filled with the matched items, keyed by content id, and rebuilt on every fetch; if two items
     * share an id, the later match replaces the earlier one.
     */
    private val contentItemsById = HashMap<String, ContentItem>()

    override fun hideRefreshing() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.setRefreshing(false)
    }

    override fun showRefreshing() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.setRefreshing(true)
    }

    /**
     * Only asks the presenter to fetch again; the refreshed list arrives later through
     * onOfflineContentFetched.
     */
    override fun onDownloadsChanged() {
        presenter.fetchOfflineContent()
    }

    override fun onOfflineContentFetched(list: ArrayList<ContentItem>) {

        // Starts from the empty state, which stays on screen if nothing matches or the tracker is
        // null.
        findViewById<RelativeLayout>(R.id.rv_content).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_empty_state).visibility = View.VISIBLE
        contentItemsById.clear()

        list.let {
            for (contentItem in list) {
                // Each item is checked against every tracked download, comparing the tracker's Uri
                // key with the item's parsed url; a match stores the Download on the item and adds
                // the item to the map.
                downloadTracker?.getDownloads()?.let {
                    for (item in it) {
                        val key = item.key
                        val value = item.value
                        if (key == Uri.parse(contentItem.url)) {
                            contentItem.setDownload(value)
                            contentItemsById[contentItem.id] = contentItem
                        }
                    }
                }

            }
            // With two matches, for example, the list is shown, the empty state is hidden, and the
            // header reads "OFFLINE DOWNLOADS(2)".
            findViewById<RelativeLayout>(R.id.rv_content).visibility = if (contentItemsById.size > 0) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.ll_empty_state).visibility = if (contentItemsById.size > 0) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_count).text = "OFFLINE DOWNLOADS(${contentItemsById.size})"

            adapter?.setItems(contentItemsById)
        }
    }

    /**
     * Any OK result triggers a reload, whatever the request code, which includes the player
     * launched with code 112.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            onDownloadsChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_download)
        setupToolbar()
        attachPresenter()
        // Assumes the application object is a ValmeraApplication; the cast throws otherwise.
        downloadTracker = (application as ValmeraApplication).getDownloadManager()
        downloadManager = (application as ValmeraApplication).getActionsManager()
        PublishSubject.create<Any>()

        disposables = CompositeDisposable()
        adapter = OfflineDownloadAdapter(ArrayList(), object : OfflineDownloadAdapter.Listener {
            override fun onDownloadActionClick(content: ContentItem) {
                val status = content.downloadStatus
                // Statuses 0, -1 and 2 are ignored; 3 and 4 offer removal, any other toggles the download.
                if (status != 0 && status != -1 && status != 2) {
                    if (status != 4 && status != 3) {
                        // The factory is built only on this path, because only a toggle needs it;
                        // the tracker receives the item name, its URI and the ".m3u8" extension.
                        val renderersFactory = (application as ValmeraApplication).createRenderersFactory(true)
                        downloadTracker?.let {
                            it.toggleDownload(supportFragmentManager, content.name, Uri.parse(content.url), ".m3u8", renderersFactory, false)
                        }
                    } else {
                        // Removal only happens if the user confirms in the dialog.
                        confirmRemove(content)
                    }
                }
            }

            override fun onContentClick(content: ContentItem) {
                presenter.onContentSelected(content)
                // The presenter is told about the selection first; the player's OK result later
                // causes a reload through onActivityResult.
                startActivityForResult(ExoPlayerActivity.createIntent(this@OfflineDownloadActivity, content), 112)
            }
        })
        findViewById<RecyclerView>(R.id.offline_download_recyclerview).apply {
            this.layoutManager = LinearLayoutManager(this@OfflineDownloadActivity)
            this.adapter = this@OfflineDownloadActivity.adapter
        }
        // Events arrive from the application-wide bus and are handled on the main thread, so
        // adapter and view updates here run on the UI thread; an error is printed and, under Rx
        // rules, ends this subscription.
        disposables?.add((applicationContext as ValmeraApplication).socketRxBus.toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ event ->
                    if (event is DownloadSocketEvent) {
                        event.id?.let {
                            // A status event without an id is ignored; one with an id changes only
                            // that row, without a reload.
                            adapter?.updateDownloadStatus(it, event.status)
                        }
                    } else if (event is DownloadUpdateSocketEvent) {
                        onDownloadsChanged()
                    }
                }, Throwable::printStackTrace))

        // Initial load, after the adapter exists, so the first result has somewhere to go.
        presenter.fetchOfflineContent()
        findViewById<TextView>(R.id.tv_storage_usage).setOnClickListener {
            showStorageUsage()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            onDownloadsChanged()
            // The spinner is cleared at once; the presenter may still show or hide it again
            // through showRefreshing and hideRefreshing.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops bus events from reaching this screen once it is destroyed.
        disposables?.dispose()
        setResult(Activity.RESULT_OK)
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

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    fun attachPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle("Offline Downloads")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun showStorageUsage() {
        val bottomSheetDialog = BottomSheetDialog(this)
        val storageView = layoutInflater.inflate(R.layout.layout_storage_usage, null)
        val btn_done = storageView.findViewById<TextView>(R.id.btn_done)
        val iv_close = storageView.findViewById<ImageView>(R.id.iv_close)
        val tv_video_storage = storageView.findViewById<TextView>(R.id.tv_video_storage)
        val pb_storage = storageView.findViewById<ProgressBar>(R.id.pb_storage)
        val tv_unused_storage = storageView.findViewById<TextView>(R.id.tv_unused_storage)
        val tv_content = storageView.findViewById<TextView>(R.id.tv_content)
        tv_video_storage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_storage, 0, 0, 0)
        tv_unused_storage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_storage_unused, 0, 0, 0)

        try {
            // Used share as a percentage: a cache of 250 against a maximum of 1000 gives 250 * 100
            // / 1000 = 25. If the calculation throws NumberFormatException, the progress bar keeps
            // its initial value.
            val usedMemory = ((application as ValmeraApplication).downloadCacheSize * 100 / ErrorLogger.getMaxDownloadSize())
            pb_storage.progress = usedMemory.toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            bottomSheetDialog.dismiss()
        }

        tv_video_storage.text = "  Storage Used : " + ErrorLogger.formatSize((application as ValmeraApplication).downloadCacheSize)
        // This label shows the configured maximum download size, the same value used in the line
        // below.
        tv_unused_storage.text = "  Available Storage : " + ErrorLogger.formatSize(ErrorLogger.getMaxDownloadSize())
        tv_content.text = "You can download content upto " + ErrorLogger.formatSize(ErrorLogger.getMaxDownloadSize()) + " at a time and access them from anywhere."
        btn_done.setOnClickListener { bottomSheetDialog.dismiss() }
        iv_close.setOnClickListener { bottomSheetDialog.dismiss() }

        bottomSheetDialog.setContentView(storageView)
        bottomSheetDialog.show()
    }

    fun confirmRemove(content: ContentItem) {
        // Arguments are the cancel label, the confirm label, the message and a null final
        // argument.
        val confirmDialog = ConfirmDialog.newInstance("CANCEL", "YES, REMOVE", "Are you sure you want to remove this content from offline downloads ?", null)
        confirmDialog.setListener(object : ConfirmDialogListener {
            override fun onConfirm() {
                // The stored download is removed by its url, then the presenter is asked to drop
                // the item's record by id.
                downloadManager?.removeDownload(content.url)
                presenter.removeContent(content.id)
                confirmDialog.dismiss()
            }

            override fun onCancel() {
                confirmDialog.dismiss()
            }
        })
        confirmDialog.show(supportFragmentManager, "DD")
    }
}
