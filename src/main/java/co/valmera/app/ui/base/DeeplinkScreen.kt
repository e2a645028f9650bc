/*
 * A single sheet so far; alias is its lower-case deep-link key.
 */
package co.valmera.app.ui.base

/** The sheets the bottom-sheet host opens, by the lower-case alias a deep link's paramOne names. */
enum class DeeplinkScreen(val alias: String) {
    SIGNUP("signup")
}
