/*
 * Shows sub-category chips and keeps the set of selected ids across rebinds and list swaps. A tap
 * flips the chip's id in that set and then tells the listener, which can read the whole selection
 * through getSelectedIds.
 */
package co.valmera.app.ui.screens.videostore.courses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.gca.R

/** The sub-category chips of a course list; a tap selects or deselects one. */
class SubCategoryAdapter(private val categories: ArrayList<CategoryResponseModel.CategoryResponse>) :
    RecyclerView.Adapter<SubCategoryAdapter.Holder>() {

    interface SubCategoryClickListener {
        fun onSubCategoryClicked(subCategory: CategoryResponseModel.CategoryResponse)
    }

    private var listener: SubCategoryClickListener? = null
    /**
     * Selection is kept by id, so it survives setCategories, and a chip whose id comes back shows
     * as selected again.
     */
    private val selectedIds = HashSet<Int>()

    fun setClickListener(listener: SubCategoryClickListener) {
        this.listener = listener
    }

    fun setCategories(list: ArrayList<CategoryResponseModel.CategoryResponse>) {
        // The adapter's list is the one passed to the constructor and is refilled in place, so the
        // argument must be a different list.
        categories.clear()
        categories.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the live set, not a copy.
     */
    fun getSelectedIds(): HashSet<Int> = selectedIds

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_store_chip, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = categories[position]
        holder.name.text = category.name
        holder.name.isSelected = category.id in selectedIds
        holder.itemView.setOnClickListener {
            if (!selectedIds.remove(category.id)) selectedIds.add(category.id)
            listener?.onSubCategoryClicked(category)
        }
    }

    override fun getItemCount() = categories.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_chip)
    }
}
