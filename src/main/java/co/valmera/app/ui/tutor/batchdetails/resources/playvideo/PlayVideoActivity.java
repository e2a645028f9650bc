/*
 * Plays one YouTube video, whose id arrives in the intent's PARAM_VIDEO_ID extra, and keeps a
 * play/pause icon matched to the player's state. onCreate binds the views, loads the video and
 * sets the icon. Each toggle, and every pause of the activity, reads the player state again to
 * redraw the icon.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.playvideo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.youtube.player.YouTubePlayerView;

import butterknife.ButterKnife;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

/** Plays a YouTube video (PARAM_VIDEO_ID) in the YouTube player view, with a play/pause control. */
public class PlayVideoActivity extends BaseActivity {
    public View layout_controls;
    public ImageView iv_play_pause;
    public SeekBar seekBar;
    public YouTubePlayerView youTubePlayerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        setUnBinder(ButterKnife.bind(this));
        String videoId = getIntent().getStringExtra("PARAM_VIDEO_ID");
        // Without an id there is nothing to load, so the screen closes right after the toast and
        // the player is never touched.
        if (videoId == null) {
            showToast("Error playing video !!");
            finish();
            return;
        }
        youTubePlayerView.loadVideo(videoId);
        showPlayState();
    }

    public void onPlayPauseClicked() {
        if (youTubePlayerView.isPlaying()) youTubePlayerView.pause();
        else youTubePlayerView.play();
        showPlayState();
    }

    private void showPlayState() {
        iv_play_pause.setImageResource(youTubePlayerView.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    @Override
    public void onPause() {
        // Playback stops whenever the activity leaves the foreground, and the icon is reset before
        // the superclass handles the pause.
        youTubePlayerView.pause();
        showPlayState();
        super.onPause();
    }
}
