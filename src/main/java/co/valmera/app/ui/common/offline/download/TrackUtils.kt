package co.valmera.app.ui.common.offline.download

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.MappingTrackSelector

/** Track helpers of the players. */
object TrackUtils {
    /** Whether any renderer has a video or audio track to choose from. */
    @JvmStatic
    fun hasSupportedTracks(trackInfo: MappingTrackSelector.MappedTrackInfo): Boolean =
        (0 until trackInfo.rendererCount).any { index ->
            trackInfo.getTrackGroups(index).length > 0 &&
                (trackInfo.getRendererType(index) == C.TRACK_TYPE_VIDEO || trackInfo.getRendererType(index) == C.TRACK_TYPE_AUDIO)
        }
}
