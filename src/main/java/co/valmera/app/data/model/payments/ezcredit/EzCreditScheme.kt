package co.valmera.app.data.model.payments.ezcredit

/** One of EzCred's EMI schemes (the lender's, as the server lists them): its name and terms. */
data class EzCreditScheme(val name: String?, val details: String?)
