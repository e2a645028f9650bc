/*
 * Connects PlayVideoActivity's controls layout, play/pause image, seek bar and YouTube player view
 * to views found by id, and forwards play/pause taps through a debouncing listener. unbind nulls
 * the fields and detaches that listener.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.playvideo;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.google.android.youtube.player.YouTubePlayerView;

public class PlayVideoActivity_ViewBinding implements Unbinder {
  public PlayVideoActivity target;

  public View viewPlayPause;

  public PlayVideoActivity_ViewBinding(final PlayVideoActivity target, View source) {
    this.target = target;

    View view;
    // The controls layout is bound as a plain View, so no type check is made on it.
    target.layout_controls = Utils.findRequiredView(source, R.id.layout_controls, "field 'layout_controls'");
    view = Utils.findRequiredView(source, R.id.iv_play_pause, "field 'iv_play_pause' and method 'onPlayPauseClicked'");
    target.iv_play_pause = Utils.castView(view, R.id.iv_play_pause, "field 'iv_play_pause'", ImageView.class);
    // Kept so that unbind can detach the click listener even after the activity's field has been
    // nulled.
    viewPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayPauseClicked();
      }
    });
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", SeekBar.class);
    target.youTubePlayerView = Utils.findRequiredViewAsType(source, R.id.youtube_player_view, "field 'youTubePlayerView'", YouTubePlayerView.class);
  }

  @Override
  public void unbind() {
    PlayVideoActivity target = this.target;
    // Calling unbind a second time throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_controls = null;
    target.iv_play_pause = null;
    target.seekBar = null;
    target.youTubePlayerView = null;

    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
  }
}
