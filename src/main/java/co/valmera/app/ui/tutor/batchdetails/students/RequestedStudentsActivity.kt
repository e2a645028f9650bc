/*
 * Hosts one StudentsFragment in join-request mode, built from this intent's extras, and forwards
 * the toolbar's single option to it as accept-all. On recreation the fragment already under TAG is
 * reused, so no second one is added. The listener callbacks for counts, sharing and an empty list
 * are left empty.
 */
package co.valmera.app.ui.tutor.batchdetails.students

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.Analytics
import co.valmera.gca.R

/**
 * A batch's join requests (the students tab's "Join requests", the batch screen's requests): a StudentsFragment of
 * the requests, each accepted or declined, or all accepted at once from the toolbar. PARAM_IS_BATCH_PREMIUM is the
 * batch screen's owner-Pro check: without it the requests cannot be answered.
 */
class RequestedStudentsActivity : BaseActivity(), StudentsFragment.StudentsFragmentListener {

    private var requestsFragment: StudentsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_batch)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.students_join_requests)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // findFragmentByTag returns the fragment the system restored, so the extras are applied
        // and the transaction committed only on the first creation.
        requestsFragment = supportFragmentManager.findFragmentByTag(StudentsFragment.TAG) as? StudentsFragment
            ?: StudentsFragment.newBatchInstance(intent.getStringExtra("PARAM_BATCH_SHARE_MESSAGE"), intent.getStringExtra("PARAM_BATCH_CODE"),
                intent.getIntExtra("PARAM_BATCH_ID", -1), intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1),
                intent.getBooleanExtra("PARAM_IS_ONLINE_BATCH", false), Analytics.StudentStatus.REQUESTED.value,
                intent.getParcelableExtra("param_coowner_settings"), true, false, true).also {
                // replace under TAG is what lets the lookup above find this fragment after
                // recreation.
                supportFragmentManager.beginTransaction().replace(R.id.frame_layout, it, StudentsFragment.TAG).commit()
            }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        // The shared single-option menu is relabelled for this screen.
        menu.findItem(R.id.option_1).setTitle(R.string.students_accept_all)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        R.id.option_1 -> {
            // Does nothing while no fragment is set.
            requestsFragment?.acceptJoinRequest()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun isFragmentActive(): Boolean = intent.getBooleanExtra("PARAM_IS_BATCH_PREMIUM", false)

    override fun updateStudentCount(count: Int) {}

    override fun setShareEnabled(enabledShare: Boolean) {}

    override fun onStudentsEmpty() {}
}
