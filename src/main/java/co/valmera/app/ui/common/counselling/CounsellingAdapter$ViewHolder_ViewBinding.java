/*
 * Fills the thumbnail, duration, title and description fields of a CounsellingAdapter.ViewHolder
 * from the item view passed in, and clears them in unbind. The ViewHolder constructor needs these
 * fields set before it attaches the thumbnail click listener.
 */
package co.valmera.app.ui.common.counselling;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class CounsellingAdapter$ViewHolder_ViewBinding implements Unbinder {
  public CounsellingAdapter.ViewHolder target;

  public CounsellingAdapter$ViewHolder_ViewBinding(CounsellingAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id or wrong view type fails here when the row is created, naming the field.
    target.iv_thumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail, "field 'iv_thumbnail'", ImageView.class);
    target.tv_video_duration = Utils.findRequiredViewAsType(source, R.id.tv_video_duration, "field 'tv_video_duration'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
  }

  @Override
  public void unbind() {
    CounsellingAdapter.ViewHolder target = this.target;
    // Only one unbind succeeds; after it the target is null and another call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_thumbnail = null;
    target.tv_video_duration = null;
    target.tv_title = null;
    target.tv_desc = null;
  }
}
