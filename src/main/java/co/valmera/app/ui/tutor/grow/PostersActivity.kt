/*
 * Shows posters in a two-column grid, backed by a view model that reports loading, success and
 * error states. onCreate gets the view model from the base class factory and starts the load. It
 * then sets up the toolbar, injection and grid. Finally it observes the posters resource to toggle
 * the loading indicator, fill the adapter or report the error.
 */
package co.valmera.app.ui.tutor.grow

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.tutor.grow.PostersAdapter
import co.valmera.app.ui.tutor.grow.PostersViewModel
import kotlinx.android.synthetic.main.activity_posters.*

class PostersActivity : BaseActivity() {

    override fun getActivityComponent(): ActivityComponent = activityComponent

    lateinit var viewModel: PostersViewModel

    var adapter: PostersAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_posters)
        viewModel = ViewModelProvider(this, viewModelFactory)[PostersViewModel::class.java]
        // Loading starts before observing. The later observer still gets the latest value the
        // LiveData holds, but values replaced before that are not replayed.
        viewModel.loadPosters()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        injectDependencies()
        // Creates the adapter, which must exist before observing; otherwise the safe call would
        // drop a success result.
        initLayout()
        observePosters()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun observePosters() {
        viewModel.posters.observe(this, Observer { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // A success with null data leaves the current list unchanged.
                    resource.data?.let { adapter?.setItems(it) }
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    onError(resource.error?.localizedMessage)
                }
            }
        })
    }

    fun setupRecyclerView() {
        adapter = PostersAdapter()
        postersRecyclerView.adapter = adapter
        // Built with one span and changed to two right after, giving two columns.
        val layoutManager : GridLayoutManager  = GridLayoutManager(this, 1)
        layoutManager.setSpanCount(2)
        postersRecyclerView.layoutManager = layoutManager
    }

    fun initLayout() {
        setupRecyclerView()
    }

    fun injectDependencies() {
        activityComponent.inject(this)
    }

    companion object
}
