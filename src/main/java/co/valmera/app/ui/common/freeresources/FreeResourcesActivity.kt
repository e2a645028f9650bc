package co.valmera.app.ui.common.freeresources

import android.os.Bundle
import co.valmera.app.data.model.freeresources.FreeResourceModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.home.EntriesAdapter
import co.valmera.app.ui.common.home.ListScreenActivity
import co.valmera.app.utils.ErrorLogger
import co.valmera.gca.R
import java.util.ArrayList
import javax.inject.Inject

/** The free resources the org shares with new students; a resource opens its link. */
class FreeResourcesActivity : ListScreenActivity<FreeResourceModel>(), FreeResourcesView {

    @Inject
    lateinit var presenter: FreeResourcesPresenter<FreeResourcesView>

    override val adapter = EntriesAdapter<FreeResourceModel>({ it.title }, { null }, { it.imageUrl }) { resource ->
        resource.url?.let { ErrorLogger.openUrl(this, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpList(R.layout.activity_home_list, R.string.home_title_free_resources, true)
        activityComponent.inject(this)
        presenter.setView(this)
        presenter.fetchResources()
    }

    override fun getPresenter(): BasePresenter<*> = presenter

    override fun showResources(resources: ArrayList<FreeResourceModel>) = showItems(resources)

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}
