/*
 * One intro page whose text is picked from the login_intro array by the position it was created
 * with.
 */
package co.valmera.app.ui.common.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.gca.R

/** One page of the login screen's intro carousel. */
class LoginTabFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_tab, container, false)
        val texts = resources.getStringArray(R.array.login_intro)
        // The position wraps around the array, so with three texts position 4 shows the second;
        // the array must hold at least one text, since % by zero throws.
        view.findViewById<TextView>(R.id.tv_intro)?.text = texts[requireArguments().getInt(ARG_POSITION) % texts.size]
        return view
    }

    companion object {
        private const val ARG_POSITION = "position"

        fun newInstance(position: Int) = LoginTabFragment().apply {
            arguments = Bundle().apply { putInt(ARG_POSITION, position) }
        }
    }
}
