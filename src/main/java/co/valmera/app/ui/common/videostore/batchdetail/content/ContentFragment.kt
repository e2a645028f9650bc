/*
 * Lists a store course's content and acts on taps. loadData first reads the user's purchases of
 * the course and sets unlocked from them, or from the user being a tutor. Only then does it show
 * the folder's contents or the single item it was given, so lock labels are right from the first
 * draw. A tap opens a folder through the host, offers the sale, opens a test or its report, or
 * plays a video; their results come back through onActivityResult, which reloads the list or
 * starts the test again.
 */
package co.valmera.app.ui.common.videostore.batchdetail.content

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.home.EntriesAdapter
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity
import com.google.gson.Gson
import co.valmera.gca.R
import javax.inject.Inject

/**
 * A store course's content: one folder's folders and videos, or one item (the detail view). A folder opens
 * through the host; a video plays when it is free, the course is bought or the user is a tutor, otherwise it
 * offers the course for sale (the host's Buy now).
 */
class ContentFragment : BaseFragment() {

    /** The content's host: the online course page (a new content screen per folder) or the content screen. */
    interface ContentListener {
        fun onBuyNowClicked()

        fun closeActivity()

        /**
         * Hands over to openContentActivity, whose default does nothing, so a host must override
         * one of the two for folders to open.
         */
        fun openFolder(folderId: Int, price: Long, courseId: Int, title: String) = openContentActivity(folderId, price, courseId, title)

        /**
         * A null model opens nothing.
         */
        fun openContent(courseId: Int, baseContentModel: ContentBaseModel?, price: Long, title: String) =
            baseContentModel?.let { openContentDetail(courseId, it, price, title) } ?: Unit

        fun openContentActivity(folderId: Int, amount: Long, courseId: Int, title: String) {}

        fun openContentDetail(contentId: Int, bottomModel: ContentBaseModel, amount: Long, courseName: String) {}

        fun getCourseAmount(): Long = 0

        fun getCoursePrice(): Long? = null

        fun onEvent(eventName: String, status: Boolean) {}

        fun onPurchaseCompleted() {}

        fun showBottomSheet() {}
    }

    @Inject
    lateinit var presenter: BasePresenter<BaseView>

    /**
     * Null when the host does not implement ContentListener; taps that need the host then do
     * nothing.
     */
    private var listener: ContentListener? = null
    /**
     * Set when a load starts, not when it ends, so onPageShown asks only once even if that load
     * fails.
     */
    private var loaded = false
    /**
     * True once the user has a purchase of the course or is a tutor; it is set before any item is
     * shown.
     */
    private var unlocked = false
    /**
     * The test whose report was opened last, taken again when that report returns RESULT_OK.
     */
    private var reported: ContentBaseModel? = null
    /**
     * The second lambda labels folders first, then locked items, and gives other items no label; a
     * tap goes to open and a long press to download.
     */
    private val adapter = EntriesAdapter<ContentBaseModel>({ it.name }, { item ->
        if (item.type == ContentBaseModel.FOLDER) getString(R.string.store_folder) else if (isLocked(item)) getString(R.string.store_locked) else null
    }, { null }) { open(it) }.apply { onLongClick = { download(it) } }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? ContentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_course_content, container, false)
        // Injection comes before setView because the presenter is lateinit until then.
        getActivityComponent().inject(this)
        presenter.setView(this)
        return view
    }

    override fun setUp(view: View) {
        view.findViewById<RecyclerView>(R.id.rv_content).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ContentFragment.adapter
        }
        loadData()
    }

    override fun isDataLoaded() = loaded

    override fun loadData() {
        val args = arguments ?: return
        val courseId = args.getInt(PARAM_COURSE_ID)
        loaded = true
        // Purchases come first, so unlocked is known before anything is listed; if this call
        // fails, nothing is listed.
        presenter.call(presenter.dataManager.getCoursePurchases(presenter.token, courseId, presenter.dataManager.currentUserId), "API_COURSE_PURCHASE") { bought ->
            unlocked = bought.data.isNotEmpty() || presenter.isTutor
            // An instance made with one item shows only that item; one made for a folder lists the
            // folder, using id -1 when none was put.
            val single = args.getSerializable(PARAM_CONTENT) as ContentBaseModel?
            if (single != null) show(arrayListOf(single))
            else presenter.call(presenter.dataManager.getCourseContents(presenter.token, courseId, args.getInt(PARAM_FOLDER_ID, -1)), "API_COURSE_CONTENT") {
                show(it.data)
            }
        }
    }

    private fun show(items: List<ContentBaseModel>) {
        adapter.setItems(items)
        view?.findViewById<TextView>(R.id.tv_no_content)?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Reloads purchases too, so a purchase made in the meantime unlocks items.
     */
    fun refreshContent() = loadData()

    fun onPageShown() {
        if (!loaded) loadData()
    }

    /**
     * Anything but isFree 1, null included, stays locked until unlocked: isFree 0 is locked and
     * isFree 1 opens.
     */
    private fun isLocked(item: ContentBaseModel) = !unlocked && item.isFree != 1

    private fun open(item: ContentBaseModel) {
        val courseId = requireArguments().getInt(PARAM_COURSE_ID)
        val price = listener?.getCourseAmount() ?: 0
        // Order matters: folders open even in a course not bought, and locked items only offer the
        // sale. Of the rest, items with a batchTestId are tests and all others are videos.
        when {
            item.type == ContentBaseModel.FOLDER -> listener?.openFolder(item.id ?: -1, price, courseId, item.name.orEmpty())
            isLocked(item) -> listener?.onBuyNowClicked()
            // The first stats entry, if any, gives the attempts made, and the report is offered
            // the attempts left. noOfAttempts 3 with 1 made gives 2, with 5 made gives 0, and null
            // or -1 gives -1.
            item.batchTestId != null -> presenter.call(presenter.dataManager.getStoreTestStats(presenter.token, courseId, item.batchTestId,
                    item.id ?: -1, presenter.dataManager.studentId), "API_STORE_TEST_STATS") { found ->
                val stats = found.data.firstOrNull()
                // a student's first go takes the test; then its report, with the attempts the test allows (noOfAttempts, -1 any) less those made
                if (stats == null && presenter.isStudent) takeTest(courseId, item)
                else startActivityForResult(Intent(requireContext(), StoreTestStatsActivity::class.java)
                    .putExtra("PARAM_COURSE_ID", courseId).putExtra("PARAM_BATCH_TEST_ID", item.batchTestId)
                    .putExtra("PARAM_CONTENT_ID", item.id ?: -1).putExtra("PARAM_TEST_NAME", item.name)
                    .putExtra("PARAM_NO_OF_ATTEMPTS", item.noOfAttempts?.takeIf { it != -1 }?.let { maxOf(0, it - (stats?.attempts ?: 0)) } ?: -1), REPORT)
                // Set in both branches; only a REPORT result reads it.
                reported = item
            }
            else -> startActivityForResult(OnlineExoPlayerActivity.createIntent(requireContext(), item), PLAY_VIDEO)
        }
    }

    /** The course's test on its page (the "tests" record's url), told the course, content and student the attempt is for. */
    private fun takeTest(courseId: Int, item: ContentBaseModel) =
        presenter.call(presenter.dataManager.getTest(presenter.token, item.batchTestId!!.toInt()), "API_TEST") { test ->
            val url = Uri.parse(test.data.get("url").asString).buildUpon().appendQueryParameter("courseId", courseId.toString())
                .appendQueryParameter("contentId", (item.id ?: -1).toString()).appendQueryParameter("studentId", presenter.dataManager.studentId.toString())
            // The url is the test record's "url" plus courseId, contentId and studentId query
            // parameters, and the record also travels as a TestBaseModel. batchTestId is non-null
            // here, as both callers reach this only for items that have one.
            startActivityForResult(Intent(requireContext(), WebTestActivity::class.java).putExtra("PARAM_URL", url.toString())
                .putExtra("PARAM_TEST", Gson().fromJson(test.data, TestBaseModel::class.java)), TAKE_TEST)
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // the player's return: the video's allowance (views, watching time left) is read again for its next play
        if ((requestCode == TAKE_TEST || requestCode == PLAY_VIDEO) && resultCode == Activity.RESULT_OK) refreshContent()
        // the report's "Reattempt test": the test again, as at the first go
        if (requestCode == REPORT && resultCode == Activity.RESULT_OK) reported?.let { takeTest(requireArguments().getInt(PARAM_COURSE_ID), it) }
    }

    /**
     * A long press on a video the user may watch keeps it offline through the app's download tracker (or, when kept,
     * removes it), as the offline downloads do; they list it and play it with its restrictions.
     */
    private fun download(item: ContentBaseModel): Boolean {
        val url = item.url
        // Without a url, or when the item is locked, nothing is downloaded and false is returned.
        if (url == null || isLocked(item)) return false
        val app = requireActivity().application as ValmeraApplication
        // The state is read before toggleDownload changes it, so the toast names what the toggle
        // is about to do.
        showToast(if (app.getDownloadManager().getDownloads().containsKey(Uri.parse(url))) "Removed from offline downloads" else "Downloading for offline viewing")
        // The extension passed is the text after the url's last dot, with the dot restored:
        // "lesson.mp4" gives ".mp4".
        app.getDownloadManager().toggleDownload(parentFragmentManager, item.name, Uri.parse(url), "." + url.substringAfterLast('.'), app.createRenderersFactory(true), false)
        return true
    }

    override fun onDestroyView() {
        // The view is detached before it goes, so replies arriving later find isViewAttached false
        // in call and leave the view alone.
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        private const val PARAM_FOLDER_ID = "PARAM_FOLDER_ID"
        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val PARAM_IS_FREE_CONTENT = "PARAM_IS_FREE_CONTENT"
        private const val PARAM_CONTENT = "PARAM_CONTENT"
        private const val TAKE_TEST = 1324
        private const val REPORT = 1325
        private const val PLAY_VIDEO = 1326

        @JvmStatic
        fun newInstance(folderId: Int, courseId: Int, isFreeContent: Int = -1) = ContentFragment().apply {
            arguments = Bundle().apply {
                putInt(PARAM_FOLDER_ID, folderId)
                putInt(PARAM_COURSE_ID, courseId)
                putInt(PARAM_IS_FREE_CONTENT, isFreeContent)
            }
        }

        @JvmStatic
        fun newInstance(courseId: Int, content: ContentBaseModel) = ContentFragment().apply {
            arguments = Bundle().apply {
                putInt(PARAM_COURSE_ID, courseId)
                putSerializable(PARAM_CONTENT, content)
            }
        }
    }
}
