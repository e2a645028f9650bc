/*
 * Wraps the live-hour balance in data, null by default; only id defaults to 0, every other field
 * to null, and durationLeft is kept as a string.
 */
package co.valmera.app.data.model.liveClasses

/** A tutor's live-class hours: what is left, what is owed, the smallest pack, the price per hour and the tax (%). */
class LiveStreamResponseModel(var data: LiveStreamData? = null) {
    class LiveStreamData {
        var id: Int = 0
        var durationLeft: String? = null
        var negativeCredits: Int? = null
        var minimumLive: Int? = null
        var perLiveCost: Float? = null
        var tax: Float? = null
        var text: String? = null
    }
}
