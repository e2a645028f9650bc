/*
 * Base for activities that are one list of EntriesAdapter rows. A subclass calls setUpList once
 * with its layout and title, then calls showItems each time data arrives. The Up arrow acts as
 * Back.
 */
package co.valmera.app.ui.common.home

import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R

/** A screen that is a titled list of rows (sign-ups, free resources, students to link), with Up to go back. */
abstract class ListScreenActivity<T> : BaseActivity() {
    protected abstract val adapter: EntriesAdapter<T>

    /** The layout needs a toolbar, rv_items and tv_empty. */
    protected fun setUpList(layout: Int, title: Int, canGoBack: Boolean) {
        // setContentView must come first because the toolbar and rv_items lookups below need the
        // layout; the !! fails at once if rv_items is missing.
        setContentView(layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(title)
        supportActionBar?.setDisplayHomeAsUpEnabled(canGoBack)
        findViewById<RecyclerView>(R.id.rv_items)!!.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
    }

    protected fun showItems(items: List<T>) {
        adapter.setItems(items)
        // An empty list shows tv_empty instead of rows: showItems(emptyList()) makes it VISIBLE,
        // and a list of three hides it.
        findViewById<TextView>(R.id.tv_empty)!!.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up is handled as Back, so it returns to whatever screen lies beneath this one rather
            // than to a fixed parent.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
