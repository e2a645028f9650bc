/*
 * Extensions that check strings and set view state: visibility from a flag, dimming, and an error
 * shake.
 */
package co.valmera.app.ui.shared.utils

import android.util.Patterns
import android.view.View
import android.view.animation.TranslateAnimation

/**
 * Accepts an optional plus, then 10 to 13 digits and nothing else. Null gives false.
 */
fun String?.isPhoneNumber(): Boolean = this != null && Regex("\\+?[0-9]{10,13}").matches(this)

fun String.isEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

/** An enabled control looks and acts active; a disabled one is dimmed. */
fun View.setActive(active: Boolean) {
    isEnabled = active
    alpha = if (active) 1f else 0.5f
}

/** A short shake that draws the eye to an error. */
fun View.animateError() {
    startAnimation(TranslateAnimation(-10f, 10f, 0f, 0f).apply {
        duration = 60
        // The shake runs five passes of 60 ms, 300 ms in all.
        repeatCount = 4
    })
}
