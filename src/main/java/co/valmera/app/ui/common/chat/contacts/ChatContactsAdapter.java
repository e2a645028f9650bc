/*
 * Lists contacts, each row showing the name and the mobile field of a ContactModel. The adapter
 * keeps the list passed to its constructor, and updateContacts refills that same list before
 * redrawing every row.
 */
package co.valmera.app.ui.common.chat.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.gca.R;

/** A conversation's participants: each one's name and what is said of them ("You"). */
public class ChatContactsAdapter extends RecyclerView.Adapter<ChatContactsAdapter.ContactViewHolder> {
    private final Context context;
    private final ArrayList<ContactModel> contacts;

    public ChatContactsAdapter(Context context, ArrayList<ContactModel> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /**
     * The update clears and refills the constructor's list, so the caller holding it sees the
     * change. Passing the adapter's own list leaves it empty, because clear runs before addAll.
     */
    public void updateContacts(ArrayList<ContactModel> updated) {
        contacts.clear();
        contacts.addAll(updated);
        // Every row is rebound, with no per-item change animations.
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.tvName.setText(contacts.get(position).getName());
        // The detail line shows the mobile field, which mapToContacts in the conversation
        // presenter fills with "You" or an empty string.
        holder.tvDetail.setText(contacts.get(position).getMobile());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Each holder looks up its two text views once, when its row is inflated.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvDetail;

        ContactViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDetail = itemView.findViewById(R.id.tv_detail);
        }
    }
}
