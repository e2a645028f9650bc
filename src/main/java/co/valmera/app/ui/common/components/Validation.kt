package co.valmera.app.ui.common.components

/** A whole number above zero written in digits only ("25"; not "", "0", "2.5" or "-3"). */
fun String.validateString(): Boolean = matches(Regex("\\d+")) && trimStart('0').isNotEmpty()
