package co.valmera.app.data.model.utm

/** The campaign an install came from, as the Play install referrer names it. */
data class UtmModel(
    val source: String,
    val medium: String,
    val campaign: String,
    val term: String,
    val content: String,
    val anId: String
)
