/*
 * Shows a batch's class timings in a list filled by BatchTimingPresenter, and lets permitted
 * tutors open the screens for creating or updating a class. Edit rights are worked out once in
 * onCreate from the launching intent, and that intent's batch details are forwarded to both child
 * screens. When either child returns RESULT_OK, the activity sets its own result to OK and
 * refetches the timings, so both the list and the caller learn of the change.
 */
package co.valmera.app.ui.tutor.batchTimings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batch.overview.TimingsAdapter
import co.valmera.app.ui.tutor.createclass.CreateClassActivity
import co.valmera.app.ui.tutor.createclass.UpdateClassActivity
import co.valmera.gca.R
import javax.inject.Inject

/**
 * A batch's class timings. With edit permission (PARAM_HAS_EDIT_PERM 1) a tutor adds timings (CreateClassActivity)
 * and edits one by tapping it (UpdateClassActivity); a student (PARAM_IS_STUDENT) and a tutor without it only
 * see them. Any change is handed back as RESULT_OK.
 */
class BatchTimingActivity : BaseActivity(), BatchTimingPresenter.TimingsView {

    @Inject
    lateinit var presenter: BatchTimingPresenter<BatchTimingPresenter.TimingsView>

    /**
     * Read from PARAM_BATCH_ID in onCreate; it is -1 when the extra is missing, and that value is
     * still passed to the presenter and to the child screens.
     */
    private var batchId = -1
    private var canEdit = false
    private val timings = ArrayList<Timing>()
    private lateinit var adapter: TimingsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_timing)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitle(R.string.batch_timings)
        // Injection and setView must come before fetchTimings, because the fetch uses the
        // presenter and calls back into this view.
        activityComponent.inject(this)
        presenter.setView(this)
        batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
        // Both conditions are needed. A student never edits, even with the permission extra set to
        // 1, and a tutor edits only when the extra is exactly 1; a tutor with 0 or no extra sees
        // the list read-only.
        canEdit = !intent.getBooleanExtra("PARAM_IS_STUDENT", false) && intent.getIntExtra("PARAM_HAS_EDIT_PERM", 0) == 1
        // The adapter shares the timings list, so showTimings refills that same list and then only
        // needs a notify.
        adapter = TimingsAdapter(this, timings, 1, canEdit)
        adapter.setListener { openUpdateClass(it) }
        findViewById<RecyclerView>(R.id.rv_timings).apply {
            layoutManager = LinearLayoutManager(this@BatchTimingActivity)
            adapter = this@BatchTimingActivity.adapter
        }
        findViewById<Button>(R.id.b_add_timing).apply {
            visibility = if (canEdit) View.VISIBLE else View.GONE
            setOnClickListener { startActivityForResult(batchIntent(CreateClassActivity::class.java), REQUEST_ADD) }
        }
        presenter.fetchTimings(batchId)
    }

    override fun showTimings(timings: ArrayList<Timing>) {
        this.timings.clear()
        this.timings.addAll(timings)
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tv_no_timings).visibility = if (timings.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openUpdateClass(timing: Timing) {
        startActivityForResult(batchIntent(UpdateClassActivity::class.java).putExtra(UpdateClassActivity.PARAM_TIMING, timing), REQUEST_EDIT)
    }

    /**
     * Each child screen receives the batch's code, id, course id and owner details. Missing int
     * extras are passed on as -1 and a missing owner name as an empty string.
     */
    private fun batchIntent(screen: Class<*>) = Intent(this, screen)
        .putExtra("PARAM_BATCH_CODE", intent.getStringExtra("PARAM_BATCH_CODE"))
        .putExtra("PARAM_BATCH_ID", batchId)
        .putExtra("PARAM_COURSE_ID", intent.getIntExtra("PARAM_COURSE_ID", -1))
        .putExtra("PARAM_BATCH_OWNER_ID", intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1))
        .putExtra("PARAM_BATCH_OWNER_UID", intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1))
        .putExtra("PARAM_BATCH_OWNER_NAME", intent.getStringExtra("PARAM_BATCH_OWNER_NAME") ?: "")

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled child screen, or one returning any other result, leaves both this activity's
        // result and the list untouched.
        if ((requestCode == REQUEST_ADD || requestCode == REQUEST_EDIT) && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            presenter.fetchTimings(batchId)
        }
    }

    override fun onDestroy() {
        // The check covers onDestroy running before injection has set the presenter.
        if (this::presenter.isInitialized) presenter.detachView()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_ADD = 1
        private const val REQUEST_EDIT = 2
    }
}
