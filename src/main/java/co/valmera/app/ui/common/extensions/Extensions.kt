/*
 * Kotlin extension helpers for screens: yes/no codes from Analytics.YesNo, visibility from a
 * Boolean, checks on text a user typed, and plain-argument copies of the yes/no checks.
 */
package co.valmera.app.ui.common.extensions

import android.util.Patterns
import android.view.View
import co.valmera.app.ui.shared.utils.animateError
import co.valmera.app.ui.shared.utils.setActive
import co.valmera.app.utils.Analytics

/**
 * A null receiver is neither yes nor no, so both checks return false for it.
 */
fun Int?.isYes(): Boolean = this == Analytics.YesNo.YES.value

fun Int?.isNo(): Boolean = this == Analytics.YesNo.NO.value

fun Int?.toBoolean(): Boolean = isYes()

fun Boolean.toVisibleIf(): Int = if (this) View.VISIBLE else View.GONE

fun String?.isNotNullAndNotEmpty(): Boolean = !isNullOrEmpty()

/** Ten digits, not starting with 0. */
fun String?.isValidMobileNo(): Boolean = this != null && Regex("[1-9][0-9]{9}").matches(this)

/**
 * The whole string must match Android's email pattern, so a trailing space makes it fail.
 */
fun String?.isValidEmailId(): Boolean = this != null && Patterns.EMAIL_ADDRESS.matcher(this).matches()

/** No value chosen yet: null or 0 (e.g. a user type the server has not set). */
fun Int?.isUnset(): Boolean = this == null || this == 0

/** [setActive] under the sign-up screen's name. */
fun View.setBackgroundAndEnablednessOfView(enabled: Boolean) = setActive(enabled)

/** [animateError] under the sign-up screen's name. */
fun View.enableErrorAlienation() = animateError()

// Tests (A09): the same checks called with the value as argument.
fun isYes(value: Int): Boolean = value.isYes()

fun isNo(value: Int): Boolean = value.isNo()
