/*
 * Wraps the SMS credit figures in a nested mutable class whose numbers default to zero, with tax
 * and text null until set.
 */
package co.valmera.app.data.model.sms

/** A tutor's SMS credits. */
class SmsDetailsModel {
    /** What is left, the smallest pack, the price of one SMS (in paise) and the tax (%). */
    class SmsDetailsData {
        var id: Int = 0
        var smsLeft: Long = 0
        var minimumSMS: Int = 0
        var perSmsCost: Long = 0
        var tax: Float? = null
        var text: String? = null
    }
}
