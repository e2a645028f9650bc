/*
 * Switches the verify control between working and idle, showing the given label in both states.
 */
package co.valmera.app.ui.common.loginV2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.valmera.gca.R

/** The OTP page's verify control: its label, and its lock icon or nothing while it works. */
fun View.setLoading(loading: Boolean, text: String, icon: Int = 0) {
    isEnabled = !loading
    findViewById<TextView>(R.id.tv_verify_otp)?.text = text
    findViewById<ImageView>(R.id.iv_verify_otp)?.apply {
        // An icon of 0 means none, and the icon stays hidden while loading even though it is still
        // set.
        visibility = if (loading || icon == 0) View.GONE else View.VISIBLE
        if (icon != 0) setImageResource(icon)
    }
}
