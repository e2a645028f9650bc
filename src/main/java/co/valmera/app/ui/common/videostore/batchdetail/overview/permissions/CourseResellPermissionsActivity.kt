/*
 * Lists the resell permissions of a course in a RecyclerView, with behaviour switched by an
 * integer type taken from the intent that createIntent builds. onCreate reads every extra before
 * setupRecyclerView, and that method also sets up the toolbar, so the title must already be loaded
 * by then. The adapter reports taps back through onPermissionSelected. Each tap is logged to
 * analytics with the course id, course name and permission label. With type 0, a tap also animates
 * the header, shows a toast and vibrates briefly. With type 1, the done button hands the adapter's
 * selected items back as the activity result.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.StringUtils
import co.valmera.app.ui.common.utils.decoration.DrawableDividerDecoration
import co.valmera.app.ui.common.videostore.batchdetail.overview.adapter.ResellPermissionAdapter
import app.analytics.AnalyticsHelper
import co.valmera.gca.R
import kotlinx.android.synthetic.main.activity_course_resell_permissions.*

class CourseResellPermissionsActivity : BaseActivity(), ResellPermissionAdapter.ResellPermissionListener {

    private var adapter: ResellPermissionAdapter? = null
    private var permissionsList: ArrayList<ResellPermissionModel>? = null
    private var courseId: Int = 0
    private var courseName: String = ""
    // A value of 0 makes taps show a warning, and 1 shows the done button and returns a result.
    // Any other value gets neither behaviour.
    private var permissionType: Int = 0
    // Stays empty unless the intent carries PARAM_TITLE. When it is empty, the toolbar uses the
    // default title.
    private var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_resell_permissions)
        permissionsList = intent.getParcelableArrayListExtra(PARAM_PERMISSIONS_LIST)
        courseId = intent.getIntExtra(PARAM_COURSE_ID, 0)
        permissionType = intent.getIntExtra(PARAM_TYPE, 0)
        // getStringExtra returns a platform type, so a missing course name throws when it is
        // assigned to this non-null property.
        courseName = intent.getStringExtra(PARAM_COURSE_NAME)
        if (intent.hasExtra(PARAM_TITLE)) {
            title = intent.getStringExtra(PARAM_TITLE)
        }
        attachPresenter()
        setupRecyclerView()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                // Up navigation goes through onBackPressed, and returning true consumes the event.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun attachPresenter() {
        // Nothing happens here when presenter is null.
        presenter?.setView(this)
    }

    private fun setupToolbar() {
        toolbar_permission_resell.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar_permission_resell)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // For example, a title of "Reseller access" is shown as is, while an empty title shows
        // "Edit Permissions".
        supportActionBar?.title = if (title.isNotEmpty()) title else "Edit Permissions"
    }

    private fun setupRecyclerView() {
        setupToolbar()
        // The adapter starts with an empty list and is filled below only when the intent supplied
        // a permissions list.
        adapter = ResellPermissionAdapter(this, arrayListOf(), this, permissionType)
        rv_course_permissions.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_course_permissions.adapter = adapter
        val dividerItemDecoration =
            DrawableDividerDecoration(ContextCompat.getDrawable(this, R.drawable.divider)!!)
        rv_course_permissions.addItemDecoration(dividerItemDecoration)

        permissionsList?.let {
            adapter?.setItems(it)
        }

        // Type 1: the edited permissions are returned to the caller via the done button
        btn_done.visibility = if (permissionType == 1) View.VISIBLE else View.GONE
        btn_done.setOnClickListener{
            if (permissionType == 1) {
                val intent = Intent().apply {
                    // The selected items go under the same key that createIntent uses for the
                    // input list, so the caller reads the edited list back with that key.
                    putExtra(PARAM_PERMISSIONS_LIST, adapter?.selectedItems())
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                onBackPressed()
            }
        }
    }


    override fun getActivityComponent(): ActivityComponent? = null

    override fun onPermissionSelected(permissionModel: ResellPermissionModel) {
        // The !! makes a null label throw before the type check, so no warning appears in that
        // case.
        AnalyticsHelper.trackEvent(this, hashMapOf(
            "courseId" to courseId,
            "courseName" to courseName,
            "resellerPermissionLabel" to permissionModel.label!!
        ))

        // Type 0: permissions cannot be changed here, so warn the user
        if (permissionType == 0) {
            tv_header?.let {
                // Animates the header only when the view is present.
                StringUtils.animate(it)
            }
            Toast.makeText(this, getString(R.string.owner_change_permission_disclaimer), Toast.LENGTH_SHORT).show()
            val vibrator: Vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // API 26 and above take a VibrationEffect, while older releases use the plain
            // vibrate(long). Both vibrate for 100 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(100)
            }
        }
    }

    companion object {
        private const val PARAM_PERMISSIONS_LIST = "PARAM_PERMISSIONS_LIST"
        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val PARAM_COURSE_NAME = "PARAM_COURSE_NAME"
        private const val PARAM_TYPE = "PARAM_TYPE"
        private const val PARAM_TITLE = "PARAM_TITLE"

        /**
         * Always puts PARAM_TITLE, so an activity started this way takes its title from here, and
         * an empty string still gives the default toolbar title.
         */
        fun createIntent(
            context: Context, courseId: Int, courseName: String, title: String,
            courseResellList: ArrayList<ResellPermissionModel>, permissionType: Int
        ): Intent {

            return Intent(context, CourseResellPermissionsActivity::class.java).apply {
                putExtra(PARAM_COURSE_ID, courseId)
                putExtra(PARAM_COURSE_NAME, courseName)
                putExtra(PARAM_TITLE, title)
                putExtra(PARAM_TYPE, permissionType)
                putExtra(PARAM_PERMISSIONS_LIST, courseResellList)
            }
        }
    }
}
