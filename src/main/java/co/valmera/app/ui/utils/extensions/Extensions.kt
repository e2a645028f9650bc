package co.valmera.app.ui.utils.extensions

import android.view.View

/** True when the number is there and above [value]. */
fun Int?.isGreaterThan(value: Int): Boolean = this != null && this > value

/** A count the server gave (-1 stands for none). */
fun Int?.isValid(): Boolean = this != null && this != -1

/** VISIBLE for true, GONE for false. */
fun Boolean.visible(): Int = if (this) View.VISIBLE else View.GONE
