package co.valmera.app.ui.common.extensions

import android.util.Patterns
import android.view.View
import co.valmera.app.utils.Analytics

fun Int?.isYes(): Boolean = this == Analytics.YesNo.YES.value

fun Int?.isNo(): Boolean = this == Analytics.YesNo.NO.value

fun Int?.toBoolean(): Boolean = isYes()

fun Boolean.toVisibleIf(): Int = if (this) View.VISIBLE else View.GONE

fun String?.isNotNullAndNotEmpty(): Boolean = !isNullOrEmpty()

/** Ten digits, not starting with 0. */
fun String?.isValidMobileNo(): Boolean = this != null && Regex("[1-9][0-9]{9}").matches(this)

fun String?.isValidEmailId(): Boolean = this != null && Patterns.EMAIL_ADDRESS.matcher(this).matches()
