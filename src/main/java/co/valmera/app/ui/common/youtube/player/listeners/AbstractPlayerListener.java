/*
 * Every callback is empty, so a subclass overrides only the events it needs; each passes the
 * player so a handler can send commands back, and times are in seconds.
 */
package co.valmera.app.ui.common.youtube.player.listeners;

import co.valmera.app.ui.common.youtube.player.YouTubePlayer;

/** What the player page reports; override what is needed. States are the IFrame API's (1 playing, 2 paused, 0 ended). */
public abstract class AbstractPlayerListener {
    public void onReady(YouTubePlayer youTubePlayer) {
    }

    public void onStateChange(YouTubePlayer youTubePlayer, int state) {
    }

    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
    }

    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
    }
}
