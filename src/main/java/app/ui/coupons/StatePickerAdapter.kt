/*
 * Lists the entries of states as checkboxes and checks the one whose name matches selected.
 * Checking or unchecking any row makes that row the selection and tells the listener. It then
 * rebinds every row, so only that row stays checked.
 */
package app.ui.coupons

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.gca.R

/** The states a buyer is billed in (shown: [states]); one is picked at a time. */
class StatePickerAdapter(
    private val allStates: ArrayList<GetOverviewModel.States>,
    private val states: ArrayList<GetOverviewModel.States>,
    private var selected: GetOverviewModel.States,
    private val listener: StateSelectListener
) : RecyclerView.Adapter<StatePickerAdapter.Holder>() {

    interface StateSelectListener {
        fun onStateSelected(countryResponse: GetOverviewModel.States)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_option, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val state = states[position]
        // Cleared first so that setting isChecked on a recycled row does not fire the listener of
        // the state it showed before.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = state.name
        // Matched by name, so a selected object that is a different instance of the same state
        // still shows as checked.
        holder.check.isChecked = state.name == selected.name
        holder.check.setOnCheckedChangeListener { _, _ ->
            selected = state
            listener.onStateSelected(state)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = states.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_option)
    }
}
