/*
 * Shows one StudyMaterialFragment for a folder, built from optional batch and co-owner extras, a
 * free-resource flag that defaults to true and a folder id that defaults to -1. The folder name
 * becomes the toolbar title. Back and Up both finish the activity at once. The fragment reports
 * readiness through FragmentListener, and the activity answers by asking it to refresh its data.
 */
package co.valmera.app.ui.common.freeresources.studymaterial

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment
import co.valmera.gca.R
import co.valmera.app.di.component.ActivityComponent

class StudyMaterialActivity : BaseActivity(), StudyMaterialFragment.FragmentListener {
    /**
     * Kept so onFragmentReady can call back into the fragment; it is null until onCreate builds
     * it.
     */
    private var studyMaterialFragment: StudyMaterialFragment? = null

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    private fun setupToolbar(title: String) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The non-null assertion holds because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setTitle(title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Finishing directly means the back-stack entry added in onCreate is never popped, which would
     * leave an empty frame.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_study_material)

        // The batch is null when the extra is absent.
        val batchDetails: BatchList? = intent.run {
            if (hasExtra("param_batch_details"))
                intent.getParcelableExtra<BatchList>("param_batch_details")
            else null
        }

        // The nested check returns the same value as a single read: the settings, or null when
        // missing.
        val settings: BatchCoownerSettings? = intent.run {
            if (hasExtra("param_coowner_settings")) {
                if (intent.getParcelableExtra<BatchCoownerSettings>("param_coowner_settings") != null) {
                    intent.getParcelableExtra<BatchCoownerSettings>("param_coowner_settings")
                } else null
            } else null
        }

        val isFreeResource: Boolean = intent.getBooleanExtra("PARAM_IS_FREE_RESOURCE", true)
        val folderName = intent.getStringExtra("PARAM_FOLDER_NAME")
        // -1 stands for a missing folder id and is passed to the fragment unchanged.
        val folderId: Int = intent.getIntExtra("PARAM_ID", -1)

        setupToolbar(folderName)

        val ft = supportFragmentManager.beginTransaction()
        studyMaterialFragment = StudyMaterialFragment.newInstance(batchDetails, settings, isFreeResource, folderId)
        ft.replace(R.id.frame_layout, studyMaterialFragment!!, AttendanceFragment.TAG)
        ft.addToBackStack(AttendanceFragment.TAG)
        ft.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * The fragment signals readiness here, and the activity tells it to reload.
     */
    override fun onFragmentReady() {
        studyMaterialFragment?.onDataChanged()
    }

    /**
     * Always reports active, so the fragment never sees this activity as inactive.
     */
    override fun isFragmentActive(): Boolean {
        return true
    }
}
