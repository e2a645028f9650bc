/*
 * Shows a reseller's permissions as check boxes over a list the caller hands in and the adapter
 * then fills in place. A tap changes an item's status only when type is 1; otherwise the box is
 * put back to the stored status. selectedItems returns a new list holding the same item objects,
 * so it carries every status change made by taps.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.gca.R

/**
 * What a reseller of a course may do, each ticked when allowed (status 1). In edit mode (type 1) a tap turns it
 * on or off; either way the listener hears of the tap.
 */
class ResellPermissionAdapter(
    private val context: Context,
    private val items: ArrayList<ResellPermissionModel>,
    private val listener: ResellPermissionListener,
    private val type: Int
) : RecyclerView.Adapter<ResellPermissionAdapter.Holder>() {

    interface ResellPermissionListener {
        fun onPermissionSelected(permissionModel: ResellPermissionModel)
    }

    fun setItems(list: ArrayList<ResellPermissionModel>) {
        // Refills the constructor's list in place, so a caller still holding that list sees the
        // change.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /** The permissions with what is allowed now. */
    fun selectedItems(): ArrayList<ResellPermissionModel> = ArrayList(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_filter_option, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.check.text = item.label
        holder.check.isChecked = item.status == 1
        holder.check.setOnClickListener {
            // A CheckBox toggles itself before its click listener runs, so isChecked is already
            // the new state. Type 1 stores it as status 1 or 0; any other type undoes the toggle.
            if (type == 1) item.status = if (holder.check.isChecked) 1 else 0 else holder.check.isChecked = item.status == 1
            listener.onPermissionSelected(item)
        }
    }

    override fun getItemCount() = items.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_option)
    }
}
