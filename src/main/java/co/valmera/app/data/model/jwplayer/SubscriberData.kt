package co.valmera.app.data.model.jwplayer

/**
 * What a viewer did with a course video (activity: ExoConstants.VideoActivity), for the server's
 * viewer statistics: the time watched and where playback stopped, in milliseconds.
 */
data class SubscriberData(
    val courseId: Int,
    val contentId: Int,
    val contentType: Int,
    val activity: Int,
    val duration: Long = 0,
    val lastSeek: Long = 0,
    val isUnlimited: Boolean = true
)
