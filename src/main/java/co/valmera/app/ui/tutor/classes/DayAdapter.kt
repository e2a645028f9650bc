/*
 * Shows each chosen day with the start and end of its first timing. The from and to rows ask the
 * host for a time picker for that row, and the remove button reports the day's number and name
 * back. updateTiming swaps one row's day in place and redraws just that row, while setDays
 * replaces and redraws the whole list.
 */
package co.valmera.app.ui.tutor.classes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.utils.DateUtils
import co.valmera.gca.R

/** The chosen week days, Sunday first, each with its class time; the host picks times and removes days. */
class DayAdapter(var days: ArrayList<DayV2>, private val listener: Listener) : RecyclerView.Adapter<DayAdapter.DayViewHolder>() {

    interface Listener {
        fun showTimePicker(day: DayV2, timingIndex: Int, dayPosition: Int, isStartTime: Boolean)

        fun onDaySelected(day: Int, dayStr: String?)
    }

    fun setDays(list: Collection<DayV2>) {
        // Copies and sorts, so the caller's collection is neither held nor reordered: day numbers
        // 5, 1, 3 show as 1, 3, 5.
        days = ArrayList(list.sortedBy { it.dayNumber })
        notifyDataSetChanged()
    }

    fun updateTiming(day: DayV2, position: Int) {
        days[position] = day
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DayViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_day, parent, false))

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val day = days[position]
        // Each day needs at least one timing; only the first one is shown and edited, which is why
        // index 0 is passed to the picker.
        val timing = day.timingList[0]
        holder.name.text = day.dayString
        holder.from.text = DateUtils.formatTime(timing.dayStartTime)
        holder.to.text = DateUtils.formatTime(timing.dayEndTime)
        // holder.adapterPosition is read when the row is clicked, not when it is bound, so the
        // position stays right after rows move.
        holder.itemView.findViewById<View>(R.id.rl_day_from).setOnClickListener { listener.showTimePicker(day, 0, holder.adapterPosition, true) }
        holder.itemView.findViewById<View>(R.id.rl_day_to).setOnClickListener { listener.showTimePicker(day, 0, holder.adapterPosition, false) }
        holder.itemView.findViewById<View>(R.id.tv_remove_day).setOnClickListener { listener.onDaySelected(day.dayNumber, day.dayString) }
    }

    override fun getItemCount() = days.size

    class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById<TextView>(R.id.tv_day_name)!!
        val from: TextView = view.findViewById<TextView>(R.id.tv_day_from_time)!!
        val to: TextView = view.findViewById<TextView>(R.id.tv_day_to_time)!!
    }
}
