package co.valmera.app.ui.common.freeresources

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.freeresources.FreeResourceModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.home.EntriesAdapter
import co.valmera.app.utils.ErrorLogger
import co.valmera.gca.R
import java.util.ArrayList
import javax.inject.Inject

/** The free resources the org shares with new students; a resource opens its link. */
class FreeResourcesActivity : BaseActivity(), FreeResourcesView {

    @Inject
    lateinit var presenter: FreeResourcesPresenter<FreeResourcesView>

    private val adapter = EntriesAdapter<FreeResourceModel>({ it.title }, { null }, { it.imageUrl }) { resource ->
        resource.url?.let { ErrorLogger.openUrl(this, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_list)
        activityComponent.inject(this)
        presenter.setView(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.home_title_free_resources)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.rv_items).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        presenter.fetchResources()
    }

    override fun getPresenter(): BasePresenter<*> = presenter

    override fun showResources(resources: ArrayList<FreeResourceModel>) {
        adapter.setItems(resources)
        findViewById<TextView>(R.id.tv_empty).visibility = if (resources.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}
