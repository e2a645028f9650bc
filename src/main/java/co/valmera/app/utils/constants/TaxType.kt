/*
 * Maps the server's number to a tax treatment and its label. valueOfTax falls back to NO_TAX for
 * any number without a match, so 5 gives NO_TAX.
 */
package co.valmera.app.utils.constants

/** How an instalment's amount treats its tax: none, included in the fee, or added to it. */
enum class TaxType(val value: Int, private val label: String) {
    NO_TAX(0, "No tax"), FEES_INCLUDING_TAX(1, "Fees including tax"), FEES_EXCLUDING_TAX(2, "Fees excluding tax");

    fun getName(): String = label

    companion object {
        @JvmStatic
        fun valueOfTax(value: Int): TaxType = values().firstOrNull { it.value == value } ?: NO_TAX
    }
}
