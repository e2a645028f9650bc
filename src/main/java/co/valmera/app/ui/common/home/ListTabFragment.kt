/*
 * Base for list tabs: a subclass supplies adapter and fetch, calls setUpList from its view setup,
 * and passes results to showItems.
 */
package co.valmera.app.ui.common.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseFragment
import co.valmera.gca.R

/**
 * A home tab that is a list (home cards, batches, courses) in fragment_home_list. It fetches when the home first
 * shows it (loadData) or at once on a stand-alone screen (toPerform).
 */
abstract class ListTabFragment<T> : BaseFragment() {
    protected abstract val adapter: EntriesAdapter<T>

    protected abstract fun fetch()

    protected fun setUpList(view: View, toPerform: Boolean) {
        view.findViewById<RecyclerView>(R.id.rv_items)!!.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // Covers loadData running before the view existed: loadData skips fetch when view is null,
        // and this call makes up for it when isDataLoaded is set.
        if (isDataLoaded || toPerform) fetch()
    }

    override fun loadData() {
        super.loadData()
        // With no view yet, fetching is left to setUpList.
        if (view != null) fetch()
    }

    protected fun showItems(items: List<T>) {
        adapter.setItems(items)
        // view?. means a result that arrives after the view is gone changes only the adapter.
        view?.findViewById<TextView>(R.id.tv_empty)?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }
}
