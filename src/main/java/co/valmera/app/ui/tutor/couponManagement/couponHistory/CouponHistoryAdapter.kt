/*
 * Lists a coupon's history entries. setItems replaces the whole list, treating null as empty, and
 * redraws it.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel
import co.valmera.gca.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A coupon's changes: what changed and when. */
class CouponHistoryAdapter(private val context: Context) : RecyclerView.Adapter<CouponHistoryAdapter.ViewHolder>() {

    private val items = ArrayList<CouponHistoryBaseModel.CouponHistoryModel>()

    fun setItems(list: List<CouponHistoryBaseModel.CouponHistoryModel>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coupon_history, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = items[position].title
        // time is epoch millis, shown in the device's default locale and time zone in 12-hour form
        // with an AM/PM marker; a new formatter is built for each bind.
        holder.time.text = SimpleDateFormat("MMM dd, hh:mm aa", Locale.getDefault()).format(Date(items[position].time))
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val time: TextView = view.findViewById(R.id.tv_time)
    }
}
