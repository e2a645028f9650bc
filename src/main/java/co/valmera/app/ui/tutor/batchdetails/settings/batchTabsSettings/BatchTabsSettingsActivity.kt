/*
 * Lets a user reorder a batch's tabs, switch each tab on or off, and save. onCreate injects the
 * presenter, wires the list and the Save button, and asks for the tabs of the PARAM_BATCH_CODE
 * extra. showTabs copies the result into the list the adapter draws from. Up and down taps swap
 * neighbours, and switch changes write isActive straight into the same objects. Save therefore
 * hands the presenter the edited list in its current order.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import java.util.Collections
import javax.inject.Inject

/** The order of a batch's tabs (PARAM_BATCH_CODE): each tab moves up or down and is shown or hidden; Save keeps it. */
class BatchTabsSettingsActivity : BaseActivity(), BatchTabsSettingsPresenter.TabsView {

    @Inject
    lateinit var presenter: BatchTabsSettingsPresenter<BatchTabsSettingsPresenter.TabsView>

    /**
     * This is the only list the adapter reads and Save sends; edits change its objects and their
     * order in place.
     */
    private val tabs = ArrayList<BatchTabsModel>()
    private val adapter = TabsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_tabs_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitle(R.string.batch_reorder_tabs)
        // Injection comes before setView and before the clicks that use presenter, since reading a
        // lateinit presenter earlier would throw.
        activityComponent.inject(this)
        presenter.setView(this)
        findViewById<RecyclerView>(R.id.rv_tabs).apply {
            layoutManager = LinearLayoutManager(this@BatchTabsSettingsActivity)
            adapter = this@BatchTabsSettingsActivity.adapter
        }
        findViewById<Button>(R.id.b_save_tabs).setOnClickListener { presenter.saveTabs(tabs) }
        // A missing extra becomes an empty code, which the presenter then looks up like any other.
        presenter.loadTabs(intent.getStringExtra("PARAM_BATCH_CODE") ?: "")
    }

    override fun showTabs(tabs: ArrayList<BatchTabsModel>) {
        // The new tabs are copied into this list rather than replacing it, so the adapter and Save
        // keep working on one list object.
        this.tabs.clear()
        this.tabs.addAll(tabs)
        adapter.notifyDataSetChanged()
    }

    override fun onTabsSaved() {
        showToast(getString(R.string.batch_tabs_saved))
        setResult(RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        // The check avoids the exception that reading a never-assigned lateinit presenter would
        // throw here.
        if (this::presenter.isInitialized) presenter.detachView()
        super.onDestroy()
    }

    private fun move(from: Int, to: Int) {
        // Moves past either end are ignored, so up on the first tab or down on the last does
        // nothing; for example, from 0 to -1 returns at once.
        if (to < 0 || to >= tabs.size) return
        Collections.swap(tabs, from, to)
        adapter.notifyDataSetChanged()
    }

    private inner class TabsAdapter : RecyclerView.Adapter<TabsAdapter.TabViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TabViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_batch_tab, parent, false))

        override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            val tab = tabs[position]
            // The old listener is cleared first; otherwise setting isChecked for the new tab would
            // fire it and write into the tab this recycled row showed before.
            holder.active.setOnCheckedChangeListener(null)
            holder.active.text = tab.label
            // A tab with no isActive value is shown as on; only 0 means off.
            holder.active.isChecked = tab.isActive == null || tab.isActive != 0
            holder.active.setOnCheckedChangeListener { _, checked -> tab.isActive = if (checked) 1 else 0 }
            // adapterPosition is read at click time, so a move uses the row's current place rather
            // than the place it had when it was bound.
            holder.up.setOnClickListener { move(holder.adapterPosition, holder.adapterPosition - 1) }
            holder.down.setOnClickListener { move(holder.adapterPosition, holder.adapterPosition + 1) }
        }

        override fun getItemCount() = tabs.size

        inner class TabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val active: Switch = view.findViewById<Switch>(R.id.switch_tab)!!
            val up: ImageView = view.findViewById<ImageView>(R.id.iv_tab_up)!!
            val down: ImageView = view.findViewById<ImageView>(R.id.iv_tab_down)!!
        }
    }
}
