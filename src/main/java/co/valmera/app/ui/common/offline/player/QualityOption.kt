package co.valmera.app.ui.common.offline.player

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/** A video quality of the online player's menu ("1280 x 720"): the track the selector is told to play. */
class QualityOption(
    val name: String,
    val rendererIndex: Int,
    val selectionOverride: DefaultTrackSelector.SelectionOverride?,
    val trackType: Int
)
