/*
 * Shows a list of EMI schemes along with a hint panel the user can dismiss. onCreate builds the
 * screen in a fixed order: it injects dependencies, sets up the toolbar, the hint button and the
 * list adapter, and builds a view model from the injected data manager, disposable and scheduler.
 * It then observes the view model's schemes LiveData to feed the adapter and starts loading. The
 * toolbar's up arrow is routed to back navigation, and the shared disposable is released in
 * onDestroy.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import co.valmera.app.data.DataManager
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.tutor.fees.ezcredit.schemes.EzCreditSchemesViewModel
import co.valmera.app.ui.tutor.fees.ezcredit.schemes.EzCreditSchemesViewModelFactory
import co.valmera.app.ui.tutor.fees.ezcredit.schemes.adapter.EzCreditSchemesAdapter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_ezcredit_schemes.*

class EzCreditSchemesActivity : BaseActivity() {

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    var viewModel: EzCreditSchemesViewModel? = null

    var adapter: EzCreditSchemesAdapter? = null

    override fun getActivityComponent(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ezcredit_schemes)
        // Must run before the view model factory below reads the lateinit fields, because reading
        // one before injection throws UninitializedPropertyAccessException.
        injectDependencies()
        setupToolbar()
        setupHintListener()
        // Runs before observing so the adapter exists when the first list arrives; if the adapter
        // were still null, the safe call would silently drop that list.
        setupRecyclerView()

        // The factory is used only when no view model is held for this activity yet, so after a
        // rotation the existing instance is returned.
        viewModel = ViewModelProviders.of(
            this,
            EzCreditSchemesViewModelFactory(dataManager, compositeDisposable, schedulerProvider)
        ).get(EzCreditSchemesViewModel::class.java)

        viewModel?.schemes?.observe(this, Observer {
            adapter?.setItems(it)
        })

        // Called on every onCreate, including recreation, so loading is requested again each time.
        viewModel?.loadSchemes()
    }

    // The disposable is injected and disposed here unless the activity is being recreated for a
    // configuration change; once disposed it cannot be reused.
    override fun onDestroy() {
        super.onDestroy()
        // Skips the call when it is already disposed or still held by the retained view model.
        if (!isChangingConfigurations && compositeDisposable.isDisposed.not())
            compositeDisposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return item?.let {
            when (item.itemId) {
                android.R.id.home -> {
                    onBackPressed()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        } ?: super.onOptionsItemSelected(item)
    }

    fun injectDependencies() {
        activityComponent.inject(this)
    }

    fun setupHintListener() {
        iv_close_hint.setOnClickListener { ll_hint.visibility = View.GONE }
    }

    fun setupRecyclerView() {
        adapter = EzCreditSchemesAdapter()

        rvSchemes.adapter = adapter
        rvSchemes.layoutManager = LinearLayoutManager(this)
    }

    fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = "EMI Schemes"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
