package co.valmera.app.utils.constants

/** How an instalment's amount treats its tax: none, included in the fee, or added to it. */
enum class TaxType(val value: Int) { NO_TAX(0), FEES_INCLUDING_TAX(1), FEES_EXCLUDING_TAX(2) }
