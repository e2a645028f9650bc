/*
 * Binds a course's categories into rows: the category name as title, and its sub-category names
 * (or a prompt to pick some) as subtitle. Taps are handed to the Listener: the title tap reports
 * the row's position and the subtitle tap sends the category id and its current sub-categories.
 * The host then changes the list through replaceCategory, updateSubCategories or setCategories.
 * Topic mode drops both tap handlers so the rows can only be read.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.gca.R

/**
 * A course's categories, each with its picked sub-categories: a tap on a category changes it (the listener
 * offers the others), a tap on its sub-categories picks them.
 */
class CategoryAdapter(val categories: ArrayList<CategoryResponseModel.CategoryResponse>, private val listener: Listener) :
    RecyclerView.Adapter<CategoryAdapter.Holder>() {

    /**
     * The host's side: it offers other categories, opens sub-category picking and reports a
     * category already in the list.
     */
    interface Listener {
        fun onCategoryRemoved(pos: Int)

        fun onSubCategoryClick(catId: Int, catPos: Int, subCat: ArrayList<NameId>)

        fun onDuplicateCategory(name: String)
    }

    private var topicMode = false

    /**
     * When the host hands back this adapter's own list, clearing it first would empty it before
     * the copy, so the contents are only replaced when the list is a different object.
     */
    fun setCategories(list: ArrayList<CategoryResponseModel.CategoryResponse>) {
        if (list !== categories) {
            categories.clear()
            categories.addAll(list)
        }
        notifyDataSetChanged()
    }

    /** The category at the position becomes the given one (with no sub-categories yet), unless it is already there. */
    fun replaceCategory(position: Int, category: CategoryResponseModel.CategoryResponse) {
        // Every row is checked, the one being replaced included, so picking the category already
        // at that position also counts as a duplicate and nothing changes.
        if (categories.any { it.id == category.id }) {
            listener.onDuplicateCategory(category.name.orEmpty())
            return
        }
        // A fresh object is stored rather than the one passed in, so the new row starts with no
        // sub-categories.
        categories[position] = CategoryResponseModel.CategoryResponse(category.id, category.name).apply { subCat = arrayListOf() }
        notifyItemChanged(position)
    }

    fun updateSubCategories(position: Int, subCategories: ArrayList<NameId>) {
        // A position outside the list changes nothing, but the row is still redrawn.
        categories.getOrNull(position)?.subCat = subCategories
        notifyItemChanged(position)
    }

    /** A reseller's course: its categories are shown, not changed. */
    fun setTopicMode(topicMode: Boolean) {
        this.topicMode = topicMode
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_entry, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = categories[position]
        holder.title.text = category.name
        holder.subTitle.visibility = View.VISIBLE
        val subs = category.subCat.orEmpty()
        holder.subTitle.text = if (subs.isEmpty()) holder.itemView.context.getString(R.string.label_select_sub_categories) else subs.joinToString { it.name.orEmpty() }
        // Holders are recycled, so handlers set on an earlier bind are cleared here; otherwise a
        // reused row would stay tappable in topic mode.
        if (topicMode) {
            holder.title.setOnClickListener(null)
            holder.subTitle.setOnClickListener(null)
            return
        }
        // The position is read at tap time, so a row that has moved since binding still reports
        // where it is now.
        holder.title.setOnClickListener { listener.onCategoryRemoved(holder.adapterPosition) }
        holder.subTitle.setOnClickListener {
            // A category with id -1 opens no sub-category picking. The listener gets a copy of the
            // sub-categories, so changing it leaves this row's data unchanged.
            if (category.id != -1) listener.onSubCategoryClick(category.id, holder.adapterPosition, ArrayList(subs))
        }
    }

    override fun getItemCount() = categories.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_entry_title)
        val subTitle: TextView = view.findViewById(R.id.tv_entry_subtitle)
    }
}
