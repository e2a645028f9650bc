/*
 * Kotlin extension helpers gathered into the Java class ViewUtils by the JvmName annotation, so
 * Java passes the receiver as the first argument.
 */
@file:JvmName("ViewUtils")

package co.valmera.app.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/** VISIBLE when true, GONE otherwise (from Java: ViewUtils.BooleanToVisibility(visible)). */
fun Boolean.BooleanToVisibility(): Int = if (this) View.VISIBLE else View.GONE

/** Colours the text ("#RRGGBB" or "#AARRGGBB") and tints its icons (compound drawables). */
fun TextView.setColors(textColor: String, iconColor: String) {
    // Color.parseColor throws IllegalArgumentException on a malformed string, and nothing here
    // catches it, unlike ImageLoader.setTextColor.
    setTextColor(Color.parseColor(textColor))
    TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(Color.parseColor(iconColor)))
}

// Players (A19): now in the pattern (the receiver), as DateUtils2.getCurrentTime gives it.
fun String.formatCurrentDate(): String = DateUtils2.getCurrentTime(this)
