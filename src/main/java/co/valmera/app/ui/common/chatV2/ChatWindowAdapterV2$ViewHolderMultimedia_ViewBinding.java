/*
 * Binds the views of a multimedia chat row into its ViewHolderMultimedia using ButterKnife. The
 * constructor looks up each view by resource id under the row's root view and stores it in the
 * matching holder field. Tappable views also get debounced click listeners that forward to the
 * holder's handler methods. Left-side and right-side views are bound in parallel, with the same
 * handler names on each side. Construct once per inflated row and call unbind at most once, since
 * a second unbind throws.
 */
package co.valmera.app.ui.common.chatV2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ChatWindowAdapterV2$ViewHolderMultimedia_ViewBinding implements Unbinder {
  /**
   * The holder being filled. unbind sets this to null, so a null value also marks the binding as
   * already unbound.
   */
  public ChatWindowAdapterV2.ViewHolderMultimedia target;

  /**
   * Each of these holds a view that got a click listener. Some of them have no holder field, so
   * unbind can only reach their listeners through these references.
   */
  public View viewMessageLeft;
  public View viewWidthLeftInner;
  public View viewDownloadLeft;
  public View viewDoodleLeft;
  public View viewMessageRight;
  public View viewWidthRightInner;
  public View viewDownloadRight;
  public View viewResendRight;
  public View viewDoodleRight;
  public View viewResendLeft;

  /**
   * source is the row root, and every lookup searches beneath it. Each lookup is required: a
   * missing id throws IllegalStateException, and the message uses the quoted field description.
   * The inflated layout must therefore contain every id on both sides, even when a row shows only
   * one side.
   */
  public ChatWindowAdapterV2$ViewHolderMultimedia_ViewBinding(
      final ChatWindowAdapterV2.ViewHolderMultimedia target, View source) {
    this.target = target;

    // Typed lookups cast on the spot and throw if the view is not the stated class, such as
    // CircularImageView for ivUserImage.
    target.tv_unread_count = Utils.findRequiredViewAsType(source, R.id.tv_unread_count, "field 'tv_unread_count'", TextView.class);
    target.tvSenderLeft = Utils.findRequiredViewAsType(source, R.id.sender_left, "field 'tvSenderLeft'", TextView.class);
    target.ivUserImage = Utils.findRequiredViewAsType(source, R.id.iv_user_image, "field 'ivUserImage'", CircularImageView.class);
    target.tvSeenRight = Utils.findRequiredViewAsType(source, R.id.tvSeenRight, "field 'tvSeenRight'", TextView.class);
    // Clickable views are looked up untyped first, then cast, so the same untyped reference can
    // receive the listener. castView throws here if message_layout_left is not a LinearLayout.
    View view = Utils.findRequiredView(source, R.id.message_layout_left, "field 'message_layout_left' and method 'onMessageClicked'");
    target.message_layout_left = Utils.castView(view, R.id.message_layout_left, "field 'message_layout_left'", LinearLayout.class);
    viewMessageLeft = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before its re-enable has run,
    // so a fast double tap reaches onMessageClicked once. The anonymous listener captures the
    // final target, which is why unbind must detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMessageClicked();
      }
    });
    target.message_width_change_layout_left_outer = Utils.findRequiredViewAsType(source, R.id.message_width_change_layout_left_outer, "field 'message_width_change_layout_left_outer'", LinearLayout.class);
    // The inner width layout and the download icon below both call onImageDownloadLeftClicked, so
    // a tap on either area runs the same handler. The right side repeats this pairing.
    view = Utils.findRequiredView(source, R.id.message_width_change_layout_left_inner, "field 'message_width_change_layout_left_inner' and method 'onImageDownloadLeftClicked'");
    target.message_width_change_layout_left_inner = Utils.castView(view, R.id.message_width_change_layout_left_inner, "field 'message_width_change_layout_left_inner'", RelativeLayout.class);
    viewWidthLeftInner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageDownloadLeftClicked();
      }
    });
    target.imageView_message_left = Utils.findRequiredViewAsType(source, R.id.imageView_message_left, "field 'imageView_message_left'", ImageView.class);
    target.progress_bar_left = Utils.findRequiredViewAsType(source, R.id.progress_bar_left, "field 'progress_bar_left'", ProgressBar.class);
    // The download icon is also stored in a holder field, so the holder can change it while the
    // listener stays attached.
    view = Utils.findRequiredView(source, R.id.imageView_download_left, "field 'imageView_download_left' and method 'onImageDownloadLeftClicked'");
    target.imageView_download_left = Utils.castView(view, R.id.imageView_download_left, "field 'imageView_download_left'", ImageView.class);
    viewDownloadLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageDownloadLeftClicked();
      }
    });
    target.message_left = Utils.findRequiredViewAsType(source, R.id.message_left, "field 'message_left'", TextView.class);
    target.time_left = Utils.findRequiredViewAsType(source, R.id.time_left, "field 'time_left'", TextView.class);
    // The left and right doodle buttons share onDoodleOptionClicked. The handler takes no view
    // argument, so it cannot tell from the call which side was tapped.
    view = Utils.findRequiredView(source, R.id.fabDoodleLeft, "field 'fab_doodle_left' and method 'onDoodleOptionClicked'");
    target.fab_doodle_left = Utils.castView(view, R.id.fabDoodleLeft, "field 'fab_doodle_left'", FloatingActionButton.class);
    viewDoodleLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoodleOptionClicked();
      }
    });
    // message_layout_right is cast to RelativeLayout, while its left counterpart is a
    // LinearLayout. Changing either root type in the layout needs the same change here and in the
    // holder field, or castView throws.
    view = Utils.findRequiredView(source, R.id.message_layout_right, "field 'message_layout_right' and method 'onMessageClicked'");
    target.message_layout_right = Utils.castView(view, R.id.message_layout_right, "field 'message_layout_right'", RelativeLayout.class);
    viewMessageRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMessageClicked();
      }
    });
    target.message_width_change_layout_right_outer = Utils.findRequiredViewAsType(source, R.id.message_width_change_layout_right_outer, "field 'message_width_change_layout_right_outer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.message_width_change_layout_right_inner, "field 'message_width_change_layout_right_inner' and method 'onImageDownloadRightClicked'");
    target.message_width_change_layout_right_inner = Utils.castView(view, R.id.message_width_change_layout_right_inner, "field 'message_width_change_layout_right_inner'", RelativeLayout.class);
    viewWidthRightInner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageDownloadRightClicked();
      }
    });
    target.imageView_message_right = Utils.findRequiredViewAsType(source, R.id.imageView_message_right, "field 'imageView_message_right'", ImageView.class);
    target.progress_bar_right = Utils.findRequiredViewAsType(source, R.id.progress_bar_right, "field 'progress_bar_right'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.imageView_download_right, "field 'imageView_download_right' and method 'onImageDownloadRightClicked'");
    target.imageView_download_right = Utils.castView(view, R.id.imageView_download_right, "field 'imageView_download_right'", ImageView.class);
    viewDownloadRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageDownloadRightClicked();
      }
    });
    target.message_right = Utils.findRequiredViewAsType(source, R.id.message_right, "field 'message_right'", TextView.class);
    target.time_right = Utils.findRequiredViewAsType(source, R.id.time_right, "field 'time_right'", TextView.class);
    target.textViewTapToResend = Utils.findRequiredViewAsType(source, R.id.textViewTapToResend, "field 'textViewTapToResend'", TextView.class);
    // Tapping the right resend area calls onMessageClicked, the same handler as the message
    // bubbles. Any difference in behaviour must come from the holder's own state.
    view = Utils.findRequiredView(source, R.id.message_layout_resend_click_right, "field 'message_layout_resend_click_right' and method 'onMessageClicked'");
    target.message_layout_resend_click_right = Utils.castView(view, R.id.message_layout_resend_click_right, "field 'message_layout_resend_click_right'", LinearLayout.class);
    viewResendRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMessageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabDoodleRight, "field 'fab_doodle_right' and method 'onDoodleOptionClicked'");
    target.fab_doodle_right = Utils.castView(view, R.id.fabDoodleRight, "field 'fab_doodle_right'", FloatingActionButton.class);
    viewDoodleRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoodleOptionClicked();
      }
    });
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.deletedMsgRight = Utils.findRequiredViewAsType(source, R.id.deletedMsgRight, "field 'deletedMsgRight'", TextView.class);
    target.deletedMsgLeft = Utils.findRequiredViewAsType(source, R.id.deletedMsgLeft, "field 'deletedMsgLeft'", TextView.class);
    // The left resend area has no holder field and only its listener is bound. viewResendLeft is
    // the only reference that unbind can use to detach it.
    view = Utils.findRequiredView(source, R.id.message_layout_resend_click_left, "method 'onMessageClicked'");
    viewResendLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMessageClicked();
      }
    });
  }

  /**
   * Releases everything the constructor attached: first the holder's fields, then the click
   * listeners.
   */
  @Override
  public void unbind() {
    ChatWindowAdapterV2.ViewHolderMultimedia target = this.target;
    // Reading target into a local and clearing the field first means a second call stops here,
    // instead of running into null listener views further down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every holder field drops the holder's references to the row's views. Any later use
    // of these fields by the holder sees null.
    target.tv_unread_count = null;
    target.tvSenderLeft = null;
    target.ivUserImage = null;
    target.tvSeenRight = null;
    target.message_layout_left = null;
    target.message_width_change_layout_left_outer = null;
    target.message_width_change_layout_left_inner = null;
    target.imageView_message_left = null;
    target.progress_bar_left = null;
    target.imageView_download_left = null;
    target.message_left = null;
    target.time_left = null;
    target.fab_doodle_left = null;
    target.message_layout_right = null;
    target.message_width_change_layout_right_outer = null;
    target.message_width_change_layout_right_inner = null;
    target.imageView_message_right = null;
    target.progress_bar_right = null;
    target.imageView_download_right = null;
    target.message_right = null;
    target.time_right = null;
    target.textViewTapToResend = null;
    target.message_layout_resend_click_right = null;
    target.fab_doodle_right = null;
    target.date = null;
    target.deletedMsgRight = null;
    target.deletedMsgLeft = null;

    // Detaching listeners breaks the link from each view to its listener and on to the captured
    // holder. None of these fields can be null here, because a failed lookup would have thrown in
    // the constructor.
    viewMessageLeft.setOnClickListener(null);
    viewMessageLeft = null;
    viewWidthLeftInner.setOnClickListener(null);
    viewWidthLeftInner = null;
    viewDownloadLeft.setOnClickListener(null);
    viewDownloadLeft = null;
    viewDoodleLeft.setOnClickListener(null);
    viewDoodleLeft = null;
    viewMessageRight.setOnClickListener(null);
    viewMessageRight = null;
    viewWidthRightInner.setOnClickListener(null);
    viewWidthRightInner = null;
    viewDownloadRight.setOnClickListener(null);
    viewDownloadRight = null;
    viewResendRight.setOnClickListener(null);
    viewResendRight = null;
    viewDoodleRight.setOnClickListener(null);
    viewDoodleRight = null;
    viewResendLeft.setOnClickListener(null);
    viewResendLeft = null;
  }
}
