/*
 * Gives the players fixed codes: check a position against PLAYER_POSITION_UNKNOWN before using it
 * as a time, and send a status's or activity's Int value rather than its ordinal.
 */
package co.valmera.app.utils

import com.google.android.exoplayer2.C

/** The players' constants. */
object ExoConstants {
    /** What the player answers for a position it does not know. */
    const val PLAYER_POSITION_UNKNOWN = C.TIME_UNSET

    enum class ItemStatus(val value: Int) { INVALID(-1) }

    /** What a viewer did with a video: opened it (counts against its views) or watched it for a while. */
    enum class VideoActivity(val value: Int) { COUNT(1), VIEW(2) }
}
