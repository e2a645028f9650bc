/*
 * A dialog that lists countries and letter headers from one list and shows the current country in
 * bold. initViews must be called to set the layout and attach the adapter. The adapter binds
 * header rows as bold, code-less and untappable, and country rows with flag, name and ISO code.
 * Tapping a country calls the listener and then dismisses the dialog.
 */
package co.valmera.app.ui.common.signup.country

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.signups.CountryResponse
import co.valmera.gca.R

/**
 * Lists the countries (letter rows between them) with their dial codes; tapping a country hands it
 * to the listener and closes the dialog. The current country is marked.
 */
class CountryPickerDialog(
    activity: Activity,
    private val selectedCountry: CountryResponse,
    private val countries: ArrayList<CountryResponse>,
    private val listener: CountrySelectListener
) : AppCompatDialog(activity) {

    interface CountrySelectListener {
        fun onCountrySelected(countryResponse: CountryResponse)
    }

    fun initViews() {
        setContentView(R.layout.dialog_country_picker)
        setTitle(R.string.select_country)
        // If the layout has no list view, the dialog simply shows no rows.
        findViewById<RecyclerView>(R.id.rv_countries)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = CountryAdapter()
        }
    }

    private inner class CountryAdapter : RecyclerView.Adapter<CountryAdapter.CountryHolder>() {
        override fun getItemCount(): Int = countries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CountryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false))

        override fun onBindViewHolder(holder: CountryHolder, position: Int) {
            val country = countries[position]
            if (country.isHeader) {
                holder.name.text = country.countryname
                holder.name.setTypeface(null, Typeface.BOLD)
                holder.code.visibility = View.GONE
                // Rows are recycled, so a header row must clear a click listener and code left
                // over from a country row bound earlier.
                holder.itemView.setOnClickListener(null)
            } else {
                // A missing flag or name is skipped: flag and name are joined by one space, while
                // a name alone is shown by itself.
                holder.name.text = listOfNotNull(country.countryFlag, country.countryname).joinToString(" ")
                // Matching compares courtryCode while ignoring case. A country with no code is
                // never marked, even when the current country also has none.
                val selected = country.courtryCode != null && country.courtryCode.equals(selectedCountry.courtryCode, ignoreCase = true)
                // Bold is set both ways because a recycled row may still be bold from a header or
                // from the selected country.
                holder.name.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
                holder.code.visibility = View.VISIBLE
                holder.code.text = country.countryISO
                holder.itemView.setOnClickListener {
                    // The listener runs before dismiss, so it sees the dialog still open.
                    listener.onCountrySelected(country)
                    dismiss()
                }
            }
        }

        inner class CountryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById<TextView>(R.id.tv_country_name)!!
            val code: TextView = itemView.findViewById<TextView>(R.id.tv_country_code)!!
        }
    }
}
