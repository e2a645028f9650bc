/*
 * Lets a user act on one online batch, named by a code in the launch intent: open the tab-ordering
 * screen, or delete the batch after confirming. onCreate reads the code, then injects and attaches
 * the presenter, and only then builds the toolbar and click handlers, so the presenter is in place
 * before any click can reach it. Deletion is handed to the presenter, which answers through
 * showMessageOrFinish. The batch code goes to the tab-ordering screen unchanged, under the same
 * extra key.
 */
package co.valmera.app.ui.common.videostore.batchdetail.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity
import co.valmera.gca.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_online_batch_settings.*
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsPresenter
import co.valmera.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsView
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener
import co.valmera.app.utils.Analytics

class OnlineBatchSettingsActivity : BaseActivity(), OnlineBatchSettingsView {

    @Inject
    lateinit var presenter: OnlineBatchSettingsPresenter<OnlineBatchSettingsView>
    /**
     * Assigned only when the launch intent carries PARAM_BATCH_CODE; both the delete call and the
     * tab-ordering screen receive it.
     */
    lateinit var batchCode: String

    companion object {
        /**
         * Key for reading the incoming code and also for sending it on to
         * BatchTabsSettingsActivity.
         */
        private const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_batch_settings)

        if (intent.hasExtra(PARAM_BATCH_CODE)) {
            batchCode = intent.getStringExtra(PARAM_BATCH_CODE)
        }
        // Injection has to come before setupClickListeners, because the delete confirmation calls
        // presenter.
        attachPresenters()
        setupClickListeners()
    }

    override fun getActivityComponent(): ActivityComponent? = null

    private fun attachPresenters() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Settings"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupClickListeners() {
        setupToolbar()

        ll_reorder_tabs.setOnClickListener {
            onBatchTabsOderClicked()
        }

        ll_delete.setOnClickListener {
            Analytics.log(this, "Online batch delete")
            showDeleteDialog()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar back arrow arrives as android.R.id.home because setupToolbar turns on
            // home-as-up; it closes the screen without setting a result.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true without inflating any items, so the toolbar gets an empty menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean = true


    private fun showDeleteDialog() {
        val confirmDialog = ConfirmDialog.newInstance(
            "Cancel",
            "Delete batch",
            "Delete batch?",
            "Are you sure ? All the batch data including students, attendance, announcements etc will be deleted."
        )
        // The listener holds on to confirmDialog so that both buttons can dismiss it; on confirm,
        // the delete request is sent before the dialog closes.
        confirmDialog.setListener(object : ConfirmDialogListener {
            override fun onConfirm() {
                presenter.deleteBatch(batchCode)
                confirmDialog.dismiss()
            }

            override fun onCancel() {
                confirmDialog.dismiss()
            }
        })
        confirmDialog.show(supportFragmentManager, ConfirmDialog.TAG)
    }

    fun onBatchTabsOderClicked() {
        startActivity(
            Intent(this, BatchTabsSettingsActivity::class.java)
                .putExtra(PARAM_BATCH_CODE, batchCode)
        )
    }

    // Shows the message in a dialog, or finishes with result code 70 when there is none
    override fun showMessageOrFinish(message: String?) {
        if (message != null) {
            val alertDialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setNeutralButton("OK") { dialog, _ -> dialog.dismiss() }
                .setCancelable(true)
            alertDialog.create().show()
        } else {
            // A caller that started this screen for a result can read 70 as a sign that the
            // presenter finished with no message to show.
            setResult(70)
            finish()
        }
    }



}
