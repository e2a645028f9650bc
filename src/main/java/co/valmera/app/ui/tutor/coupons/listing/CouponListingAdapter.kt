/*
 * Keeps its own list of cards: updateCoupons replaces it, addCoupons appends a page, and both
 * redraw everything. Each bind looks up its text views again and sets fresh click listeners tied
 * to that row's coupon.
 */
package co.valmera.app.ui.tutor.coupons.listing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import co.valmera.gca.R

/** The coupon cards: name, code, status and offer; a tap opens the coupon, the dots its options. */
class CouponListingAdapter(private val listener: Listener) : RecyclerView.Adapter<CouponListingAdapter.CouponHolder>() {

    interface Listener {
        fun openCouponDetails(couponListingModel: CouponListingModel)

        fun showCouponOptions(couponListingModel: CouponListingModel)
    }

    private val coupons = ArrayList<CouponListingModel>()

    fun updateCoupons(list: List<CouponListingModel>?) {
        // Clearing first makes a refresh drop the pages shown before.
        coupons.clear()
        addCoupons(list)
    }

    fun addCoupons(list: List<CouponListingModel>?) {
        // A null list adds nothing but still redraws.
        coupons.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    override fun getItemCount() = coupons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CouponHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_listing, parent, false))

    override fun onBindViewHolder(holder: CouponHolder, position: Int) {
        val coupon = coupons[position]
        holder.itemView.findViewById<TextView>(R.id.tv_coupon_name).text = coupon.name
        // The safe calls leave the text empty when code or status is null.
        holder.itemView.findViewById<TextView>(R.id.tv_coupon_code).text = coupon.code?.code
        holder.itemView.findViewById<TextView>(R.id.tv_coupon_status).text = coupon.status?.value
        holder.itemView.findViewById<TextView>(R.id.tv_coupon_detail).text = coupon.detail
        holder.itemView.setOnClickListener { listener.openCouponDetails(coupon) }
        // The options icon has its own listener, so a tap on it opens the options rather than the
        // details.
        holder.itemView.findViewById<View>(R.id.iv_options).setOnClickListener { listener.showCouponOptions(coupon) }
    }

    class CouponHolder(view: View) : RecyclerView.ViewHolder(view)
}
