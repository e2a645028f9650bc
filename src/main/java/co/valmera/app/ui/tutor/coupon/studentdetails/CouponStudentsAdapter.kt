/*
 * Lists coupon students from the adapter's own copy of the rows. setStudents clears the rows and
 * then appends, so both paths end in one full redraw.
 */
package co.valmera.app.ui.tutor.coupon.studentdetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.UsersModel
import co.valmera.gca.R

/** The students a coupon applies to: name and mobile. */
class CouponStudentsAdapter(private val context: Context) : RecyclerView.Adapter<CouponStudentsAdapter.ViewHolder>() {

    private val students = ArrayList<UsersModel>()

    fun setStudents(list: List<UsersModel>?) {
        students.clear()
        appendStudents(list)
    }

    fun appendStudents(list: List<UsersModel>?) {
        // A null page appends nothing, but the list is still redrawn.
        list?.let { students.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coupon_student, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = students[position].name
        holder.mobile.text = students[position].mobile
    }

    override fun getItemCount() = students.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each holder looks its views up once, not on every bind.
         */
        val name: TextView = view.findViewById(R.id.tv_name)
        val mobile: TextView = view.findViewById(R.id.tv_mobile)
    }
}
