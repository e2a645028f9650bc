/*
 * RecyclerView adapter that lists EMI schemes, one row each showing the scheme's name and details
 * text.
 */
package co.valmera.app.ui.tutor.fees.ezcredit.schemes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.payments.ezcredit.EzCreditScheme
import co.valmera.gca.R

/** One row per EzCred EMI scheme: its name and terms. */
class EzCreditSchemesAdapter : RecyclerView.Adapter<EzCreditSchemesAdapter.ViewHolder>() {
    private val items = ArrayList<EzCreditScheme>()

    /**
     * The schemes are copied into the adapter's own list, so later changes to the passed list are
     * not seen; null simply leaves the list empty.
     */
    fun setItems(schemes: List<EzCreditScheme>?) {
        items.clear()
        schemes?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ezcredit_scheme, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = items[position].name
        holder.details.text = items[position].details
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_scheme_name)
        val details: TextView = view.findViewById(R.id.tv_scheme_details)
    }
}
