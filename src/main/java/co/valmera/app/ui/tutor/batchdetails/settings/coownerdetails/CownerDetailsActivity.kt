/*
 * Shows a form for a person's name and mobile, filled in from the given faculty when the intent's
 * type is EDIT. On save it hands the trimmed name and the digits-only mobile to the injected
 * presenter, which calls onCownerSaved on success. The presenter must be injected and given this
 * view before any save, and onDestroy detaches it so that a late reply finds no view.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.settings.BatchOwner
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import javax.inject.Inject

/**
 * A faculty of a batch (param_batch_details): a new one (param_cowner_type 78) or the one given
 * (param_cowner_details, type 79); or, with no batch (type 84, the lead picker's Add New), a tutor of the
 * institute; its name and 10-digit mobile. The saved person goes back as PARAM_ADDED_COWNER_DETAILS with RESULT_OK.
 */
class CownerDetailsActivity : BaseActivity(), CownerDetailsPresenter.CownerView {

    @Inject
    lateinit var presenter: CownerDetailsPresenter<CownerDetailsPresenter.CownerView>

    private var batch: BatchBaseModel? = null
    /**
     * Set only in EDIT mode. Whether it is present, not the type extra, later picks the title, the
     * prefilled fields and an update rather than an add.
     */
    private var faculty: BatchOwner? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cowner_details)
        activityComponent.inject(this)
        presenter.setView(this)
        batch = intent.getParcelableExtra("param_batch_details")
        // Any type other than EDIT, including a missing extra that defaults to NEW, leaves faculty
        // null, so the screen adds.
        if (intent.getIntExtra("param_cowner_type", NEW) == EDIT) faculty = intent.getParcelableExtra("param_cowner_details")
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitle(if (faculty == null) R.string.cowner_add else R.string.cowner_edit)
        faculty?.let {
            findViewById<EditText>(R.id.et_cowner_name).setText(it.name)
            findViewById<EditText>(R.id.et_cowner_mobile).setText(it.mobile)
        }
        findViewById<Button>(R.id.b_save_cowner).setOnClickListener { onSaveClicked() }
    }

    private fun onSaveClicked() {
        val name = findViewById<EditText>(R.id.et_cowner_name).text.toString().trim()
        // Every non-digit is dropped before the length check, so "98765 43210" passes as ten
        // digits, while "+91 98765 43210" gives twelve and is rejected.
        val mobile = findViewById<EditText>(R.id.et_cowner_mobile).text.toString().replace(Regex("\\D"), "")
        // The checks run in order: an empty name stops before the mobile is checked, and a valid
        // edit never looks at the type extra.
        when {
            name.isEmpty() -> showToast(getString(R.string.cowner_name_empty))
            mobile.length != 10 -> showToast(getString(R.string.cowner_mobile_invalid))
            faculty != null -> presenter.updateCowner(faculty!!.id, name, mobile)
            // TUTOR passes a null code so the presenter creates only the tutor; otherwise the
            // batch's code is sent, or an empty one when no batch was given.
            intent.getIntExtra("param_cowner_type", NEW) == TUTOR -> presenter.addCowner(null, name, mobile)
            else -> presenter.addCowner(batch?.batchCode ?: "", name, mobile)
        }
    }

    override fun onCownerSaved(faculty: NameId) {
        setResult(Activity.RESULT_OK, Intent().putExtra("PARAM_ADDED_COWNER_DETAILS", faculty))
        finish()
    }

    override fun onDestroy() {
        // The isInitialized check covers an activity destroyed before injection ran in onCreate.
        if (this::presenter.isInitialized) presenter.detachView()
        super.onDestroy()
    }

    companion object {
        private const val NEW = 78
        private const val EDIT = 79
        private const val TUTOR = 84
    }
}
