package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API's player view (not served; it plays through the YouTube app): a black
 * panel naming the video, which keeps whether it is playing. Only what PlayVideoActivity calls.
 */
public class YouTubePlayerView extends FrameLayout {
    private final TextView label;
    private String videoId;
    private boolean playing;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The library's view has no loadVideo, play or pause; those belong to the YouTubePlayer it
     * hands to an initialization listener.
     */
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        label.setText(videoId);
        playing = true;
    }

    public String getVideoId() {
        return videoId;
    }

    public void play() {
        playing = videoId != null;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
