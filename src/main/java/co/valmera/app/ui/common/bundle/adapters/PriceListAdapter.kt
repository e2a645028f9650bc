/*
 * Shows each price row in the title and subtitle of a reused home-entry layout. setPrices copies
 * the list and redraws every row.
 */
package co.valmera.app.ui.common.bundle.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.gca.R

/** The rows of what a bundle costs: each course (or coupon) and its amount. */
class PriceListAdapter : RecyclerView.Adapter<PriceListAdapter.Holder>() {
    private val prices = ArrayList<CourseCouponsModel.PriceRow>()

    /**
     * The list is copied, so later changes to the caller's list are not shown until the next
     * setPrices.
     */
    fun setPrices(list: List<CourseCouponsModel.PriceRow>) {
        prices.clear()
        prices.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_entry, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = prices[position].label
        // The value string is shown exactly as given, with no currency formatting.
        holder.subTitle.text = prices[position].value
    }

    override fun getItemCount() = prices.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_entry_title)
        val subTitle: TextView = view.findViewById(R.id.tv_entry_subtitle)
    }
}
