/*
 * Feeds a RecyclerView with contact rows that can be filtered by text and selected, either one at
 * a time or several at once. contacts is the list currently shown and is replaced on filtering,
 * while filteredContacts holds the full set that each filter run searches. Selection is kept in
 * selectedContactsMap, keyed by mobile number and read through getSelectedContacts, and per
 * contact either as the selectedContact reference in single mode or as the contact's check flag in
 * multi mode. onBindViewHolder reads that state back so recycled rows show the right checkbox, and
 * the inner view holder changes it directly on taps.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;

import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ImageLoader;

public class AddFromContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public Context context;
    /**
     * Used only in single-select mode and compared by reference, so an equal but different
     * ContactModel instance does not count as selected.
     */
    public ContactModel selectedContact;
    public ArrayList<ContactModel> contacts;
    public ArrayList<ContactModel> filteredContacts;
    /**
     * Keyed by the mobile string exactly as stored on the contact, so two contacts sharing a
     * number share one entry.
     */
    public HashMap<String, ContactModel> selectedContactsMap = new HashMap<>();
    public boolean singleSelect;

    public AddFromContactsAdapter(Context context, ArrayList<ContactModel> contacts, boolean singleSelect){
        this.context = context;
        // The list is kept by reference, not copied, so updateContacts clears and refills the
        // caller's list.
        this.contacts = contacts;
        this.singleSelect = singleSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_from_contacts, parent, false);
        return new AddFromContactsAdapter.AddFromContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactModel contact = contacts.get(position);
        ((AddFromContactsViewHolder) holder).tv_contact_name.setText(contact.getName());
        ((AddFromContactsViewHolder) holder).tv_contact_number.setText(contact.getMobile());
        ImageLoader.loadImage(((AddFromContactsViewHolder) holder).iv_contact_image, null, contact.getName());

        if (singleSelect){
            // In single mode the check flag is ignored for display; only the reference match
            // decides, so at most one row shows checked.
            if (selectedContact != null && selectedContact == contact){
                ((AddFromContactsViewHolder) holder).cb_contact_select.setChecked(true);
            }else {
                ((AddFromContactsViewHolder) holder).cb_contact_select.setChecked(false);
            }
        }else {
            if (contact.isCheck()){
                ((AddFromContactsViewHolder) holder).cb_contact_select.setChecked(true);
            }else {
                ((AddFromContactsViewHolder) holder).cb_contact_select.setChecked(false);
            }
        }

        // Only the last row shows the footer; e.g. with 5 contacts only position 4 does.
        if (position != contacts.size() - 1) {
            ((AddFromContactsViewHolder) holder).common_layout_footer.setVisibility(View.GONE);
        } else {
            ((AddFromContactsViewHolder) holder).common_layout_footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public HashMap<String, ContactModel> getSelectedContacts() {
        // Returns the live map, so later taps change what a caller already holds.
        return selectedContactsMap;
    }

    /**
     * Both lists are refilled from the argument, so any active filter result is replaced by the
     * full new set.
     */
    public void updateContacts(ArrayList<ContactModel> contacts){
        this.contacts.clear();
        this.contacts.addAll(contacts);
        if (filteredContacts != null){
            filteredContacts.clear();
            filteredContacts.addAll(contacts);
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<ContactModel> filteredList = new ArrayList<>();
                // The first filter run captures the full list by reference; publishResults then
                // points contacts at a new list, so filteredContacts keeps the full set. E.g. with
                // [Ann, Bob, Cal], query "b" shows [Bob], and a later query "a" still searches all
                // three.
                if (filteredContacts == null) {
                    filteredContacts = contacts;
                }
                // A null constraint leaves values null, which publishResults treats as no change.
                if (constraint != null) {
                    if (filteredContacts != null && filteredContacts.size() > 0) {
                        for (ContactModel contact : filteredContacts) {
                            // A contact is kept when either its name or its mobile number matches,
                            // as decided by DateUtils2.matchesQuery.
                            boolean byName = DateUtils2.matchesQuery(contact.getName(), String.valueOf(constraint));
                            boolean byMobile = DateUtils2.matchesQuery(contact.getMobile(), String.valueOf(constraint));

                            if (byName || byMobile) {
                                filteredList.add(contact);
                            }
                        }
                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    // performFiltering only ever stores an ArrayList of contacts in values, which
                    // this unchecked cast relies on.
                    ArrayList<ContactModel> filtered = (ArrayList<ContactModel>) results.values;
                    contacts = filtered;
                    notifyDataSetChanged();
                }
            }
        };
    }

    public class AddFromContactsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.common_layout_footer)
        public View common_layout_footer;

        @BindView(R.id.iv_contact_image)
        public CircularImageView iv_contact_image;

        @BindView(R.id.tv_contact_name)
        public TextView tv_contact_name;

        @BindView(R.id.tv_contact_number)
        public TextView tv_contact_number;

        @BindView(R.id.cb_contact_select)
        public CheckBox cb_contact_select;

        @BindView(R.id.layout_add_from_contacts)
        public LinearLayout layout_add_from_contacts;

        public AddFromContactsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick({R.id.cb_contact_select, R.id.layout_add_from_contacts})
        public void onClick() {
            // The position is NO_POSITION while the holder is not tied to a current item, e.g.
            // during a pending data change, and the tap is then ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                ContactModel selectedContact = contacts.get(getAdapterPosition());
                if (singleSelect){
                    // Single mode replaces the map contents with the tapped contact and refreshes
                    // every row so the previously checked row is redrawn unchecked.
                    AddFromContactsAdapter.this.selectedContact = selectedContact;
                    cb_contact_select.setChecked(true);
                    selectedContactsMap.clear();
                    selectedContact.setCheck(true);
                    selectedContactsMap.put(selectedContact.getMobile(), selectedContact);
                    notifyDataSetChanged();
                }else {
                    // Multi mode toggles on the contact's own flag and sets only this row's
                    // checkbox, overriding whatever state the CheckBox took from the click itself,
                    // without a full refresh.
                    if (selectedContact.isCheck()){
                        selectedContactsMap.remove(selectedContact.getMobile());
                        selectedContact.setCheck(false);
                        cb_contact_select.setChecked(false);
                    }else {
                        // If another selected contact already uses this mobile number, the earlier
                        // entry stays in the map.
                        if (!AddFromContactsAdapter.this.selectedContactsMap.containsKey(selectedContact.getMobile()))
                            selectedContactsMap.put(selectedContact.getMobile(), selectedContact);

                        selectedContact.setCheck(true);
                        cb_contact_select.setChecked(true);
                    }
                }
            }
        }
    }
}
