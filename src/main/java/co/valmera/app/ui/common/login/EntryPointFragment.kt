/*
 * A login-sheet page whose continue button tells the host, through Listener, to go on with no
 * prefilled credentials, and whose progress bar the host toggles while it waits.
 */
package co.valmera.app.ui.common.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.valmera.gca.R

/** The login sheet's first page: it waits for the settings, then moves on to the credentials. */
class EntryPointFragment : Fragment() {
    private var listener: Listener? = null

    interface Listener {
        fun onPrefilledCredentials(prefilledCredentials: String?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement Listener, in which case continue does nothing.
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_entry_point, container, false)
        view.findViewById<View>(R.id.btn_continue)?.setOnClickListener { listener?.onPrefilledCredentials(null) }
        return view
    }

    fun showLoading(loading: Boolean) {
        // Does nothing before the view exists or after it is destroyed.
        view?.findViewById<View>(R.id.progress_bar)?.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
