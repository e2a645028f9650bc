/*
 * A Kotlin extension that Java callers reach through the PlayerUtils class; it chooses load or cue
 * by whether the lifecycle is at least RESUMED, so a background screen never starts playback.
 */
@file:JvmName("PlayerUtils")

package co.valmera.app.ui.common.youtube.player.utils

import androidx.lifecycle.Lifecycle
import co.valmera.app.ui.common.youtube.player.YouTubePlayer

/** Plays the video when the screen is in front, else only cues it (it starts when the user plays it). */
fun YouTubePlayer.loadVideo(lifecycle: Lifecycle, videoId: String, startSeconds: Float) {
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) loadVideo(videoId, startSeconds)
    else cueVideo(videoId, startSeconds)
}
