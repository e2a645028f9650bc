package co.valmera.app.ui.common.freeresources

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment
import co.valmera.gca.R

/** The org's free study material (the homes' card, SCREEN_FREE_RESOURCES): its root level in StudyMaterialFragment. */
class FreeResourcesActivity : BaseActivity(), StudyMaterialFragment.FragmentListener {
    private var fragment: StudyMaterialFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_material)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.home_title_free_resources)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        fragment = supportFragmentManager.findFragmentById(R.id.frame_layout) as? StudyMaterialFragment
            ?: StudyMaterialFragment.newInstance(null, null, true, 0).also {
                supportFragmentManager.beginTransaction().replace(R.id.frame_layout, it).commit()
            }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onFragmentReady() {
        fragment?.onDataChanged()
    }

    override fun isFragmentActive(): Boolean = true
}
