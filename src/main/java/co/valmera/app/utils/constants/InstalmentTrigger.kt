/*
 * getValue gives the constant's name, which is what is stored, and getName gives the display
 * label; from Java, name() and getName() therefore differ.
 */
package co.valmera.app.utils.constants

/** When a structure's instalment falls due: on the joining date, or a number of days or months after it (stored by name). */
enum class InstalmentTrigger(private val label: String) {
    DATE_OF_JOINING("On date of joining"), NUMBER_OF_DAYS_AFTER_DOJ("Days after date of joining"),
    NUMBER_OF_MONTHS_AFTER_DOJ("Months after date of joining");

    fun getValue(): String = name

    fun getName(): String = label
}
