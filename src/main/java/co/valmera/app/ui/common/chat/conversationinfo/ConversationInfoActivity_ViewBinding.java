/*
 * Binds the conversation info screen's participant list and reply switch to their views when
 * constructed, and clears both fields again on unbind.
 */
package co.valmera.app.ui.common.chat.conversationinfo;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class ConversationInfoActivity_ViewBinding implements Unbinder {
  public ConversationInfoActivity target;

  public ConversationInfoActivity_ViewBinding(ConversationInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing from the layout or has a different view type.
    target.rv_participants = Utils.findRequiredViewAsType(source, R.id.rv_participants, "field 'rv_participants'", RecyclerView.class);
    target.switch_toggle_replies = Utils.findRequiredViewAsType(source, R.id.switch_toggle_replies, "field 'switch_toggle_replies'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    ConversationInfoActivity target = this.target;
    // A second unbind throws, since the target reference is cleared after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_participants = null;
    target.switch_toggle_replies = null;
  }
}
