/*
 * Wires a custom control strip to a YouTube player. Its click and seek handlers send commands to
 * the player; as a player listener, it receives state, position and duration and updates the strip
 * to match. The playing flag from the last state change decides what the play button does. The
 * full-screen callbacks set the activity's orientation.
 */
package co.valmera.app.ui.tutor.batch.resources.controls;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import co.valmera.app.ui.common.youtube.player.YouTubePlayer;
import co.valmera.app.ui.common.youtube.player.listeners.AbstractPlayerListener;
import co.valmera.app.ui.common.youtube.player.views.YouTubePlayerView;
import co.valmera.gca.R;

/**
 * The app's controls over the YouTube player: play/pause, the seek bar with the time, full screen and (when the video
 * allows it) the playback speed. The listener hears when playing starts and stops.
 */
public class YouTubeCustomControls extends AbstractPlayerListener implements YouTubePlayerView.FullScreenListener {
    /**
     * Tapping the speed label steps through these in order and wraps around. It starts at index 0,
     * which is 1x.
     */
    private static final float[] SPEEDS = {1f, 1.25f, 1.5f, 2f, 0.75f};

    private final Activity activity;
    private final YouTubePlayer player;
    private final ControlsListener listener;
    private final ImageView playPause;
    private final SeekBar seekBar;
    private final TextView time;
    private final TextView speed;
    /**
     * Set only by onStateChange. The play button reads it to choose between pause and play.
     */
    private boolean playing;
    private boolean fullScreen;
    /**
     * Index into SPEEDS, starting at 0.
     */
    private int speedIndex;

    public YouTubeCustomControls(Activity activity, View controls, YouTubePlayer player, YouTubePlayerView playerView,
                                 ControlsListener listener, boolean isSpeedControl) {
        this.activity = activity;
        this.player = player;
        this.listener = listener;
        playPause = controls.findViewById(R.id.iv_play_pause);
        seekBar = controls.findViewById(R.id.seekbar);
        time = controls.findViewById(R.id.tv_time);
        speed = controls.findViewById(R.id.tv_speed);
        playPause.setOnClickListener(v -> {
            // Uses the last reported state, so a tap before any state change always calls play.
            if (playing) player.pause();
            else player.play();
        });
        controls.findViewById(R.id.iv_full_screen).setOnClickListener(v -> {
            // Asks the view for its own full-screen state rather than reading the fullScreen
            // field.
            if (playerView.isFullScreen()) playerView.exitFullScreen();
            else playerView.enterFullScreen();
        });
        speed.setVisibility(isSpeedControl ? View.VISIBLE : View.GONE);
        speed.setOnClickListener(v -> {
            // For example, from index 4 (0.75x) the next tap gives (4+1) % 5 = 0, back to 1x. The
            // label reads "1.25x" or "2.0x", because %s prints the float as is.
            speedIndex = (speedIndex + 1) % SPEEDS.length;
            player.setPlaybackRate(SPEEDS[speedIndex]);
            speed.setText(String.format(Locale.US, "%sx", SPEEDS[speedIndex]));
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek. Progress set by onCurrentSecond also fires this callback,
                // and seeking there would fight playback.
                if (fromUser) player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer, int state) {
        // Only state 1 counts as playing. Any other state shows the play icon and tells the
        // listener false.
        playing = state == 1;
        playPause.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        listener.onPlayingStateChanged(playing);
    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
        // Seek bar units are whole seconds, matching the max set from the truncated duration.
        seekBar.setProgress((int) second);
        // For example, at 125.7 s the cast gives 125, so 125 / 60 = 2 and 125 % 60 = 5, shown as
        // "2:05". The cast applies before the division.
        time.setText(String.format(Locale.US, "%d:%02d", (int) second / 60, (int) second % 60));
    }

    @Override
    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
        seekBar.setMax((int) duration);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Changes only the flag, not the player or the orientation.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void onYouTubePlayerEnterFullScreen() {
        fullScreen = true;
        // Landscape follows the sensor while in full screen. Leaving full screen sets portrait,
        // whatever the orientation was before.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
        fullScreen = false;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Told when the video starts or stops playing. */
    public interface ControlsListener {
        void onPlayingStateChanged(boolean playing);
    }
}
