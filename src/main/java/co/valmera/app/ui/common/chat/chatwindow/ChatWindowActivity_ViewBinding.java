/*
 * Fills ChatWindowActivity's view fields from a root view and sets its click handlers, and unbind
 * undoes all of it. Each field is looked up by id and type, and a missing view fails at once with
 * the field's name in the message. Five views also get debounced click listeners that call methods
 * on the activity. Those views are kept in an array so unbind can remove the listeners. The
 * binding holds the activity until unbind, which may run only once.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import co.valmera.gca.R;

/** Binds the chat window's views and its clicks: send, attach, voice note, back and the options menu. */
public class ChatWindowActivity_ViewBinding implements Unbinder {
    /**
     * unbind clears this, so a second unbind finds null and throws.
     */
    private ChatWindowActivity target;
    /**
     * Kept only so unbind can detach the listeners set in the constructor.
     */
    private View[] clickable;

    public ChatWindowActivity_ViewBinding(final ChatWindowActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // has another type, and the quoted field name appears in the message.
        target.layoutSendChatMessage = Utils.findRequiredViewAsType(source, R.id.btn_send_message, "field 'layoutSendChatMessage'", LinearLayout.class);
        target.imageViewProfile = Utils.findRequiredViewAsType(source, R.id.image_view_profile_image, "field 'imageViewProfile'", CircularImageView.class);
        target.editTextChatWindow = Utils.findRequiredViewAsType(source, R.id.edit_text_chat_message_window, "field 'editTextChatWindow'", EditText.class);
        target.ivSendMessage = Utils.findRequiredViewAsType(source, R.id.image_view_send_message, "field 'ivSendMessage'", ImageView.class);
        target.imageViewInfo = Utils.findRequiredViewAsType(source, R.id.text_view_chat_menu, "field 'imageViewInfo'", ImageView.class);
        target.textViewChatsTitle = Utils.findRequiredViewAsType(source, R.id.text_view_chat_title, "field 'textViewChatsTitle'", TextView.class);
        target.textViewChatsSubTitle = Utils.findRequiredViewAsType(source, R.id.text_view_chat_subtitle, "field 'textViewChatsSubTitle'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.recyclerViewMessagesChat = Utils.findRequiredViewAsType(source, R.id.recycler_view_messages_chat, "field 'recyclerViewMessagesChat'", RecyclerView.class);
        target.swipeRefreshLayoutChatWindow = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout_chat_window, "field 'swipeRefreshLayoutChatWindow'", SwipeRefreshLayout.class);
        target.layoutBackImage = Utils.findRequiredViewAsType(source, R.id.layout_back_image, "field 'layoutBackImage'", LinearLayout.class);
        target.rlNoMessages = Utils.findRequiredViewAsType(source, R.id.rl_no_messages, "field 'rlNoMessages'", RelativeLayout.class);
        target.textViewInternetBanner = Utils.findRequiredViewAsType(source, R.id.text_view_internet_banner, "field 'textViewInternetBanner'", TextView.class);
        target.layoutRepliesToggler = Utils.findRequiredViewAsType(source, R.id.layout_replies_toggler, "field 'layoutRepliesToggler'", LinearLayout.class);
        target.ivOnlineStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivOnlineStatus'", ImageView.class);
        target.tvDisappearingGroupExpiresAtText = Utils.findRequiredViewAsType(source, R.id.tv_disappearing_group_expires_at_text, "field 'tvDisappearingGroupExpiresAtText'", TextView.class);
        target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
        target.llHeaderContainer = Utils.findRequiredViewAsType(source, R.id.ll_header_content, "field 'llHeaderContainer'", LinearLayout.class);
        target.ll_message_editor = Utils.findRequiredViewAsType(source, R.id.ll_message_editor, "field 'll_message_editor'", LinearLayout.class);
        target.llMessageSend = Utils.findRequiredViewAsType(source, R.id.ll_message_send, "field 'llMessageSend'", LinearLayout.class);
        // btn_send_message, layout_back_image and text_view_chat_menu are also bound as fields
        // above, so those views carry both a field and a listener. Each method reference captures
        // the target now, at bind time.
        clickable = new View[]{
                click(source, R.id.btn_send_message, target::onSendMessageClicked),
                click(source, R.id.message_attach, target::onAttachClicked),
                click(source, R.id.message_attach_audio, target::recordAndSendAudio),
                click(source, R.id.layout_back_image, target::onBackClicked),
                click(source, R.id.text_view_chat_menu, target::onChatInfoClicked)};
    }

    private static View click(View source, int id, Runnable method) {
        // The quoted "method" is used only in the exception message when the id is not found.
        View view = Utils.findRequiredView(source, id, "method");
        // DebouncingOnClickListener ignores further clicks on any debounced view until the current
        // click has passed through the main loop. A double tap therefore runs the method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                method.run();
            }
        });
        return view;
    }

    @Override
    public void unbind() {
        ChatWindowActivity target = this.target;
        // Calling unbind a second time is treated as an error, not a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Each listener holds a method reference to the activity, so removing them stops the views
        // from keeping the activity alive.
        for (View view : clickable) view.setOnClickListener(null);
        clickable = null;
        // Nulling the fields lets the activity drop its views. Any code that reads these fields
        // after unbind sees null.
        target.layoutSendChatMessage = null;
        target.imageViewProfile = null;
        target.editTextChatWindow = null;
        target.ivSendMessage = null;
        target.imageViewInfo = null;
        target.textViewChatsTitle = null;
        target.textViewChatsSubTitle = null;
        target.progressBar = null;
        target.recyclerViewMessagesChat = null;
        target.swipeRefreshLayoutChatWindow = null;
        target.layoutBackImage = null;
        target.rlNoMessages = null;
        target.textViewInternetBanner = null;
        target.layoutRepliesToggler = null;
        target.ivOnlineStatus = null;
        target.tvDisappearingGroupExpiresAtText = null;
        target.llContent = null;
        target.llHeaderContainer = null;
        target.ll_message_editor = null;
        target.llMessageSend = null;
    }
}
