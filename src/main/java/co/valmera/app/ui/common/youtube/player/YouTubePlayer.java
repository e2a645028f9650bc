/*
 * Commands to a player page, with times in seconds as floats: loadVideo starts playback, cueVideo
 * only prepares the video, and addListener subscribes to the page's events.
 */
package co.valmera.app.ui.common.youtube.player;

import co.valmera.app.ui.common.youtube.player.listeners.AbstractPlayerListener;

/** The YouTube player running in the player view's web page. */
public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void cueVideo(String videoId, float startSeconds);

    void play();

    void pause();

    void seekTo(float seconds);

    void setPlaybackRate(float rate);

    void addListener(AbstractPlayerListener listener);
}
