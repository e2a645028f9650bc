/*
 * Shows a list of conversations and keeps it in step with paging and live socket events. Every
 * change finds a row by conversation id with a linear search, then edits the list the adapter was
 * given. The adapter holds that list by reference, so the caller's list changes too. A new message
 * moves its conversation to the top, typing events are kept as a set of ids that replaces the
 * last-message text, and online events change the conversation object itself.
 */
package co.valmera.app.ui.common.conversations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.gca.R;

/**
 * Conversations as rows (or cards): name, last message (or who is typing), unread count and online
 * dot. A tap opens the conversation through the listener.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {

    public interface ConversationAdapterListener {
        void onConversationClicked(Conversation conversation);
    }

    private final Context context;
    private final ArrayList<Conversation> conversations;
    private final ConversationAdapterListener listener;
    private final ConversationAdapterConfig config;
    /**
     * Ids of conversations where someone is typing; ids not listed yet are kept too, so a row
     * added later shows typing at once.
     */
    private final Set<Integer> typing = new HashSet<>();

    public ConversationAdapter(Context context, ArrayList<Conversation> conversations, ConversationAdapterListener listener,
                               ConversationAdapterConfig config) {
        this.context = context;
        this.conversations = conversations;
        this.listener = listener;
        this.config = config;
    }

    public void clear() {
        // Also empties the caller's list, since it is the same object.
        conversations.clear();
        notifyDataSetChanged();
    }

    /** Adds a page; a conversation already listed is left where it is. */
    public void addConversations(ArrayList<Conversation> page) {
        // Skips any id already listed, including ones added earlier from the same page: with ids
        // [3, 5] listed, a page of [5, 8, 8] adds 8 once, giving [3, 5, 8].
        for (Conversation c : page) if (indexOf(c.getConversationId()) < 0) conversations.add(c);
        notifyDataSetChanged();
    }

    private int indexOf(int conversationId) {
        // Returns the first position with that id, or -1.
        for (int i = 0; i < conversations.size(); i++) if (conversations.get(i).getConversationId() == conversationId) return i;
        return -1;
    }

    /** Replaces the listed conversation in place; one not listed is left out. */
    public void updateConversation(Conversation conversation) {
        int index = indexOf(conversation.getConversationId());
        if (index < 0) return;
        conversations.set(index, conversation);
        notifyItemChanged(index);
    }

    /**
     * A conversation with a new message goes to the top. While it is open (selected) it is read, so
     * its unread count stays at zero.
     */
    public void addOrUpdateConversation(Conversation conversation, int selectedConversationId) {
        int index = indexOf(conversation.getConversationId());
        if (index >= 0) conversations.remove(index);
        // The unread count is zeroed on the object passed in.
        if (conversation.getConversationId() == selectedConversationId) conversation.setUnreadMessageCount(0);
        conversations.add(0, conversation);
        // The row may have moved from any position to the top, so the whole list is redrawn
        // instead of one item.
        notifyDataSetChanged();
    }

    public void removeConversation(int conversationId) {
        int index = indexOf(conversationId);
        if (index < 0) return;
        conversations.remove(index);
        // Tells the RecyclerView that only this position went, so the rows below shift up without
        // a full rebind.
        notifyItemRemoved(index);
    }

    public void setTyping(TypingSocketEvent event, boolean isTyping) {
        // A null event is ignored; removing an id that is not in the set changes nothing.
        if (event == null) return;
        if (isTyping) typing.add(event.getConversationId());
        else typing.remove(event.getConversationId());
        int index = indexOf(event.getConversationId());
        if (index >= 0) notifyItemChanged(index);
    }

    public void updateOnlineStatus(OnlineOfflineSocketEvent event) {
        int index = indexOf(event.getConversationId());
        if (index < 0) return;
        // Changes the listed conversation object itself, so the new status stays when the row is
        // bound again.
        conversations.get(index).setOnline(event.isOnline());
        notifyItemChanged(index);
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(context).inflate(config.getItemLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        Conversation conversation = conversations.get(position);
        holder.tvName.setText(conversation.getConversationName());
        String last = conversation.getLastMessageDetails() == null ? "" : conversation.getLastMessageDetails().getLastMessageText();
        // Typing replaces the last message, and a conversation without last-message details shows
        // empty text.
        holder.tvMessage.setText(typing.contains(conversation.getConversationId()) ? "typing..." : last);
        holder.tvUnread.setText(String.valueOf(conversation.getUnreadMessageCount()));
        // The count is always written but shown only when it is above zero.
        holder.tvUnread.setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
        // isOnline is an int: only 1 shows the dot, and any other value hides it.
        holder.ivOnline.setVisibility(conversation.isOnline() == 1 ? View.VISIBLE : View.GONE);
        // The click passes the object bound here; replacing it through updateConversation rebinds
        // the row, so the click then passes the new object.
        holder.itemView.setOnClickListener(v -> listener.onConversationClicked(conversation));
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    static class ConversationViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvMessage;
        final TextView tvUnread;
        final ImageView ivOnline;

        ConversationViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_conversation_name);
            tvMessage = itemView.findViewById(R.id.tv_last_message);
            tvUnread = itemView.findViewById(R.id.tv_unread_count);
            ivOnline = itemView.findViewById(R.id.iv_online);
        }
    }
}
