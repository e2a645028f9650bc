/*
 * Shows a group's participants, each row with a name and a role label. A tap on a row goes to
 * onParticipantClicked, and the options icon goes to showOptionsSheet. The rows live in the list
 * passed to the constructor, which addToList replaces or extends. The options icon shows only when
 * the viewer is an admin, uiType is not 1 and the row's user is not an admin.
 */
package co.valmera.app.ui.common.chat.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.gca.R;

/**
 * A group's participants: name and role ("Admin", or the user type). A tap opens the participant, and
 * the row's menu (for an admin, outside a new group) offers what may be done to them.
 */
public class ParticipantsAdapter extends RecyclerView.Adapter<ParticipantsAdapter.ParticipantViewHolder> {

    public interface ParticipantListener {
        void onParticipantClicked(ChatUser user);

        void showOptionsSheet(ChatUser user);
    }

    private final Context context;
    private final ArrayList<ChatUser> participants;
    private final ParticipantListener listener;
    private final int uiType;
    private final boolean isAdmin;

    public ParticipantsAdapter(Context context, ArrayList<ChatUser> participants, ParticipantListener listener, int uiType, boolean isAdmin) {
        this.context = context;
        this.participants = participants;
        this.listener = listener;
        this.uiType = uiType;
        this.isAdmin = isAdmin;
    }

    /** A fresh start replaces the rows; else the page is added. */
    public void addToList(ArrayList<ChatUser> users, boolean freshStart) {
        // Because the list is shared with the caller, a fresh start empties the caller's list as
        // well.
        if (freshStart) participants.clear();
        participants.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParticipantViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_participant, parent, false));
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, int position) {
        ChatUser user = participants.get(position);
        holder.tvName.setText(user.getName());
        // Missing permissions count as not admin; only an isAdmin() value of 1 counts as admin.
        boolean admin = user.getPermissions() != null && user.getPermissions().isAdmin() == 1;
        // Index 0 is left blank so that user types 1 to 3 index their label directly; userType 2,
        // for example, gives "Parent".
        String[] types = {"", "Student", "Parent", "Tutor"};
        // An admin always shows "Admin", whatever the user type; a type outside 1 to 3 shows an
        // empty label.
        holder.tvRole.setText(admin ? "Admin" : user.getUserType() >= 1 && user.getUserType() <= 3 ? types[user.getUserType()] : "");
        // Listeners are set on every bind so that a recycled row acts on the user now shown in it.
        holder.itemView.setOnClickListener(v -> listener.onParticipantClicked(user));
        holder.ivOptions.setVisibility(isAdmin && uiType != 1 && !admin ? View.VISIBLE : View.GONE);
        // The listener is set even when the icon is gone; a GONE view takes no clicks.
        holder.ivOptions.setOnClickListener(v -> listener.showOptionsSheet(user));
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    static class ParticipantViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvRole;
        final ImageView ivOptions;

        ParticipantViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            // The role text goes into tv_detail.
            tvRole = itemView.findViewById(R.id.tv_detail);
            ivOptions = itemView.findViewById(R.id.iv_options);
        }
    }
}
