/*
 * Lists redemption rows, replaced by setList or extended a page at a time by appendList, and sends
 * a tapped row's item to the listener.
 */
package co.valmera.app.ui.tutor.coupons.usage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionModel
import co.valmera.gca.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A coupon's redemptions: buyer, course, date and amount paid; a tap shows the price breakdown. */
class CouponUsageAdapter(private val context: Context, private val listener: Listener) : RecyclerView.Adapter<CouponUsageAdapter.ViewHolder>() {

    interface Listener {
        fun showCouponDetails(item: CouponRedemptionModel?)
    }

    private val items = ArrayList<CouponRedemptionModel>()

    fun setList(list: List<CouponRedemptionModel>?) {
        items.clear()
        appendList(list)
    }

    fun appendList(list: List<CouponRedemptionModel>?) {
        // A null page adds nothing, but notifyDataSetChanged still runs.
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coupon_usage, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.studentName
        holder.course.text = item.courseName
        // The time is read as epoch milliseconds and formatted with the device locale and a
        // 12-hour clock, e.g. "Mar 05, 02:30 PM" in an English locale. A new formatter is made for
        // each bind.
        holder.date.text = SimpleDateFormat("MMM dd, hh:mm aa", Locale.getDefault()).format(Date(item.time))
        // The rupee_symbol string, then a space, then the paid amount.
        holder.amount.text = context.getString(R.string.rupee_symbol) + " " + item.amountPaid
        // The listener gets this row's own item, never null here, though its parameter allows
        // null.
        holder.itemView.setOnClickListener { listener.showCouponDetails(item) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val course: TextView = view.findViewById(R.id.tv_course)
        val date: TextView = view.findViewById(R.id.tv_date)
        val amount: TextView = view.findViewById(R.id.tv_amount)
    }
}
