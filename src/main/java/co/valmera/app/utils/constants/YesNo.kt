/*
 * Gives yes and no as Int codes: NO is 0 and YES is 1.
 */
package co.valmera.app.utils.constants

enum class YesNo(val value: Int) { NO(0), YES(1) }
