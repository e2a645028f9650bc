/*
 * Shows a faculty permission model passed in through the launching intent: its line1 text goes
 * into a header TextView, and its do and don't lists are merged into one RecyclerView list.
 * onCreate sets up the toolbar, reads the parcelable and then calls populatePermissions, which
 * relies on facultyPermission already being set. Each entry is wrapped with a flag, true for do
 * items and false for don't items, and all do items come before the don't items.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionTextModel
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.batchdetail.faculties.adapter.FacultyPermissionAdapter
import co.valmera.gca.R
import kotlinx.android.synthetic.main.activity_store_faculty_permission.*

class StoreFacultyPermissionActivity : BaseActivity() {

    private var adapter: FacultyPermissionAdapter? = null
    // Filled only by populatePermissions, and the adapter receives this same list object rather
    // than a copy.
    private val permissionTexts = mutableListOf<FacultyPermissionTextModel>()
    private var facultyPermission: FacultyPermissionModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_faculty_permission)
        setupToolbar()
        facultyPermission =
            intent.getParcelableExtra(PARAM_FACULTY_PERMISSION)
        // The extra must be present, because the !! here throws when getParcelableExtra returns
        // null.
        findViewById<TextView>(R.id.tv_faculty_permission_text).text = facultyPermission!!.line1
        populatePermissions()
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar_faculty_permission).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_faculty_permission))
        supportActionBar?.title = getString(R.string.store_faculty_permission)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Finishes on the Up arrow but still returns whatever super reports, rather than true.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getActivityComponent(): ActivityComponent? = null

    private fun populatePermissions() {
        // Both doList and dontList must be non-null, or the !! throws. For example, a doList of 2
        // and a dontList of 1 give three rows flagged true, true, false.
        facultyPermission?.doList!!.forEach { permission ->
            permissionTexts.add(FacultyPermissionTextModel(permission, true))
        }
        facultyPermission?.dontList!!.forEach { permission ->
            permissionTexts.add(FacultyPermissionTextModel(permission, false))
        }
        rv_faculty_permission.apply {
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@StoreFacultyPermissionActivity)
            addItemDecoration(DividerItemDecoration(this@StoreFacultyPermissionActivity, DividerItemDecoration.VERTICAL))
        }
        // The cast holds because mutableListOf builds an ArrayList on the JVM.
        adapter = FacultyPermissionAdapter(
            this,
            permissionTexts as ArrayList<FacultyPermissionTextModel>
        )
        rv_faculty_permission?.adapter = adapter
    }


    companion object {
        /**
         * The intent key under which onCreate reads the FacultyPermissionModel.
         */
        private const val PARAM_FACULTY_PERMISSION = "param_faculty_permission"
    }
}
