/*
 * Shows the store's categories filtered by a search text. The full list and the shown list both
 * come from the caller and are filled in place. setCategories replaces the full list and filters
 * it again with the last query; the filter then fills the shown list and reports its size. Rows
 * bind only from the shown list.
 */
package co.valmera.app.ui.common.videostore.categoryListing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel
import co.valmera.gca.R

/** The store's categories, narrowed by a search text (names containing it, ignoring case). */
class CategoryAdapter(
    private val categories: ArrayList<GetCategoryResponseModel.Category>,
    private val shown: ArrayList<GetCategoryResponseModel.Category>,
    private val listener: Listener
) : RecyclerView.Adapter<CategoryAdapter.Holder>(), Filterable {

    interface Listener {
        fun onCategoryClicked(category: GetCategoryResponseModel.Category)

        /** How many categories the list shows now. */
        fun onCountUpdate(count: Int)
    }

    /**
     * The last search text, kept so that new categories are filtered the same way.
     */
    private var query = ""

    fun setCategories(list: ArrayList<GetCategoryResponseModel.Category>) {
        categories.clear()
        categories.addAll(list)
        filter.filter(query)
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(text: CharSequence?): FilterResults {
            // Runs off the main thread, as Filter does. An empty text keeps every category, and a
            // null name counts as empty; "IS" keeps "Chemistry" but not "Physics".
            query = text?.toString() ?: ""
            return FilterResults().apply { values = categories.filter { it.name.orEmpty().contains(query, true) } }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(text: CharSequence?, results: FilterResults) {
            shown.clear()
            shown.addAll(results.values as List<GetCategoryResponseModel.Category>)
            notifyDataSetChanged()
            // The count is reported after every filter pass, including one started by
            // setCategories.
            listener.onCountUpdate(shown.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_entry, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = shown[position]
        holder.title.text = category.name
        holder.itemView.setOnClickListener { listener.onCategoryClicked(category) }
    }

    override fun getItemCount() = shown.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_entry_title)
    }
}
