/*
 * Connects a ChatConversationListAdapter$ChatConversationViewHolder to the views of one list item
 * and releases them. The constructor finds the text views, image, footer and divider under source
 * by id and assigns them to the holder. It also sends clicks on mainLayoutClick to chatClicked and
 * keeps that view here so unbind can detach the listener. unbind clears all these fields and may
 * run only once.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChatConversationListAdapter$ChatConversationViewHolder_ViewBinding implements Unbinder {
    /**
     * The clickable item layout is kept so unbind can remove its listener.
     */
    public View mainLayoutClickView;
    /**
     * Holder being bound; null after unbind, which makes a second unbind throw.
     */
    public ChatConversationListAdapter$ChatConversationViewHolder target;

    public ChatConversationListAdapter$ChatConversationViewHolder_ViewBinding(final ChatConversationListAdapter$ChatConversationViewHolder fragment, View source) {
        this.target = fragment;
        fragment.textViewUserName = Utils.findRequiredViewAsType(source, R.id.textViewUserName, "field 'textViewUserName'", TextView.class);
        fragment.textViewLastMessageTiming = Utils.findRequiredViewAsType(source, R.id.textViewLastMessageTiming, "field 'textViewLastMessageTiming'", TextView.class);
        fragment.textViewLastMessage = Utils.findRequiredViewAsType(source, R.id.textViewLastMessage, "field 'textViewLastMessage'", TextView.class);
        // Fetched once as a plain View, then cast to LinearLayout for the field and used again to
        // attach the click handler; a missing id reports both uses.
        View view = Utils.findRequiredView(source, R.id.mainLayoutClick, "field 'mainLayoutClick' and method 'chatClicked'");
        fragment.mainLayoutClick = Utils.castView(view, R.id.mainLayoutClick, "field 'mainLayoutClick'", LinearLayout.class);
        this.mainLayoutClickView = view;
        // The listener captures the holder, so the item view refers to it until unbind clears the
        // listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.chatClicked();
            }
        });
        fragment.imageViewUser = Utils.findRequiredViewAsType(source, R.id.imageViewUser, "field 'imageViewUser'", CircularImageView.class);
        // Footer and divider are bound without a type check, as plain View.
        fragment.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
        fragment.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        ChatConversationListAdapter$ChatConversationViewHolder fragment = this.target;
        // A second unbind finds target already null and throws here.
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        fragment.textViewUserName = null;
        fragment.textViewLastMessageTiming = null;
        fragment.textViewLastMessage = null;
        fragment.mainLayoutClick = null;
        fragment.imageViewUser = null;
        fragment.common_layout_footer = null;
        fragment.divider = null;
        // Clearing the listener removes the item view's reference to the holder.
        this.mainLayoutClickView.setOnClickListener(null);
        this.mainLayoutClickView = null;
    }
}
