/*
 * Lists signed-up students in a RecyclerView and tracks which of them are ticked for a bulk
 * action. Each row shows a photo, name, mobile, an optional creation date and a badge, plus either
 * a selection checkbox or a dots menu whose items are forwarded to OnStudentActionListener.
 * Selection is a select-all flag plus two maps keyed by student id. updateSelection and selectAll
 * change that state, notifySelectionState reports it to the listener, and onBindViewHolder derives
 * each checkbox from it.
 */
package co.valmera.app.ui.tutor.signups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.data.model.signups.SignUpsStudentModel;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import co.valmera.app.data.local.store.DataStore;
import co.valmera.app.data.local.store.Institute;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ImageLoader;

public class SignUpsAdapter extends RecyclerView.Adapter<SignUpsAdapter.SignUpsViewHolder> {

    /**
     * Held by reference, so addStudents and clearStudents change the caller's list too.
     */
    public ArrayList<SignUpsStudentModel> students;
    public LayoutInflater inflater;
    public Context context;
    /**
     * selectEnabled swaps the dots menu for the checkbox row. selectionMode decides whether
     * selectAll rewrites the maps per student or only sets the flag. selectAll makes every student
     * count as ticked unless excluded.
     */
    public boolean selectEnabled, selectionMode, selectAll;
    public DataStore<Institute> dataStore;
    public OnStudentActionListener listener;
    // Explicit picks made while select-all is off, and exclusions made while it is on
    public Map<Integer, ContactModel> selectedContacts, deselectedContacts;

    /**
     * Both maps start empty and selectAll starts false, so no row is ticked until the user or
     * selectAll acts.
     */
    @SuppressLint("UseSparseArrays")
    public SignUpsAdapter(Context context, ArrayList<SignUpsStudentModel> students, OnStudentActionListener listener, DataStore<Institute> dataStore, boolean selectEnabled) {
        inflater = LayoutInflater.from(context);
        this.students = students;
        this.context = context;
        this.dataStore = dataStore;
        this.selectEnabled = selectEnabled;
        this.listener = listener;
        selectedContacts = new HashMap<>();
        deselectedContacts = new HashMap<>();
    }

    @Override
    public SignUpsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SignUpsViewHolder(inflater.inflate(R.layout.item_signups, parent, false));
    }

    /**
     * Selection is reported again because newly loaded ids are not in selectedContacts, which can
     * turn an all-selected state into false.
     */
    public void addStudents(ArrayList<SignUpsStudentModel> students) {
        this.students.addAll(students);
        notifySelectionState();
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setSelectEnabled(boolean selectEnabled) {
        this.selectEnabled = selectEnabled;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SignUpsViewHolder holder, int position) {
        SignUpsStudentModel student = students.get(position);

        ImageLoader.loadImage(holder.imageViewUser, student.getImageUrl(), student.getName());
        holder.tv_name.setText(student.getName());

        // The badge appears when the batch count is below one, so a count of zero shows it and a
        // count of one hides it.
        if(student.getBatchCount() < 1) {
            holder.rl_badge.setVisibility(View.VISIBLE);
        } else {
            holder.rl_badge.setVisibility(View.GONE);
        }

        if (student.getCreatedDate() == null) {
            holder.tv_date.setVisibility(View.GONE);
        } else {
            holder.tv_date.setVisibility(View.VISIBLE);
            // Converts the stored date from the pattern in one string resource to the pattern in
            // another; a null date hides the view instead.
            holder.tv_date.setText(DateUtils2.convertDateFormat(student.getCreatedDate(),
                    context.getString(R.string.date_format_Z_gmt), context.getString(R.string.date_format_day_month_year_slash_small)));
        }

        try {
            holder.tv_number.setText(student.getMobile());
        } catch (Exception e) {
            holder.tv_number.setText(student.getMobile());
            e.printStackTrace();
        }

        if (selectEnabled) {
            holder.ll_select.setVisibility(View.VISIBLE);
            holder.iv_dots.setVisibility(View.GONE);
        } else {
            holder.ll_select.setVisibility(View.GONE);
            holder.iv_dots.setVisibility(View.VISIBLE);
        }

        // Ticked when select-all is on and the id is not excluded, or when the id was picked
        // explicitly. setChecked fires the checkbox listener when the state changes, and that
        // listener calls updateSelection with this same state. The maps stay as they are, but the
        // listener is notified again.
        holder.cb_select.setChecked((selectAll && !deselectedContacts.containsKey(student.getId())) || selectedContacts.containsKey(student.getId()));
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    /**
     * The click handlers read the adapter's list and state at click time, so they act on the
     * current data rather than on the data from when the row was bound.
     */
    public class SignUpsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cb_select)
        public CheckBox cb_select;

        @BindView(R.id.imageViewUser)
        public CircularImageView imageViewUser;

        @BindView(R.id.ll_select)
        public View ll_select;

        @BindView(R.id.tv_name)
        public TextView tv_name;

        @BindView(R.id.tv_number)
        public TextView tv_number;

        @BindView(R.id.tv_date)
        public TextView tv_date;

        @BindView(R.id.rl_badge)
        public View rl_badge;

        @BindView(R.id.iv_dots)
        public ImageView iv_dots;

        public SignUpsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            imageViewUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 while the row has no position, for example
                    // during removal, and the click is ignored then.
                    if (listener != null && getAdapterPosition() != -1) listener.onProfileClick(students.get(getAdapterPosition()));
                }
            });

            // Runs only when a listener is set; it marks the model and then feeds the tick into
            // the selection maps.
            cb_select.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(listener != null && getAdapterPosition() != -1) {
                    students.get(getAdapterPosition()).setSelected(isChecked);
                    updateSelection(students.get(getAdapterPosition()), isChecked);
                }
            });

            iv_dots.setOnClickListener(v -> {
                if (getAdapterPosition() == -1)
                    return;

                PopupMenu popupMenu = new PopupMenu(context, iv_dots);
                popupMenu.inflate(R.menu.menu_sign_ups);

                // The add-to-enquiry item is hidden and disabled when the organization's app-lite
                // value equals Analytics.YesNo.YES, and shown otherwise.
                if (dataStore.getOrganizationDetails().getIsAppLite() == Analytics.YesNo.YES.getValue()) {
                    popupMenu.getMenu().findItem(R.id.item_add_to_enquiry).setEnabled(false).setVisible(false);
                }
                else {
                    popupMenu.getMenu().findItem(R.id.item_add_to_enquiry).setEnabled(true).setVisible(true);
                }

                // Each item forwards the student at the row's position at click time; unknown
                // items return false so the menu treats them as unhandled.
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    if (menuItem.getItemId() == R.id.item_add_to_batch) {
                        Analytics.logEvent(context, "Add student from app downloads click");
                        listener.onAddToBatch(students.get(getAdapterPosition()));
                        return true;
                    }

                    if (menuItem.getItemId() == R.id.item_call) {
                        listener.onCall(students.get(getAdapterPosition()));
                        return true;
                    }

                    if (menuItem.getItemId() == R.id.item_msg) {
                        listener.onMessage(students.get(getAdapterPosition()));
                        return true;
                    }

                    if (menuItem.getItemId() == R.id.item_edit) {
                        listener.onEdit(students.get(getAdapterPosition()));
                        return true;
                    }

                    if (menuItem.getItemId() == R.id.item_add_to_enquiry) {
                        listener.onAddToEnquiry(students.get(getAdapterPosition()));
                        return true;
                    }

                    return false;
                });

                popupMenu.show();
            });
        }
    }

    public interface OnStudentActionListener {
        void onProfileClick(SignUpsStudentModel student);
        void onCall(SignUpsStudentModel student);
        void onMessage(SignUpsStudentModel student);
        void onEdit(SignUpsStudentModel student);
        void onSelectionChanged(boolean isSelectedAll);
        void onAddToEnquiry(SignUpsStudentModel student);
        void onAddToBatch(SignUpsStudentModel student);
    }

    /**
     * Keeps the maps consistent with the flag. Ticking adds an explicit pick only when select-all
     * is off, and it always removes any exclusion. Unticking adds an exclusion only when
     * select-all is on, and it always removes any pick. Existing entries are never replaced.
     * Example: with select-all on, unticking id 7 puts 7 in deselectedContacts, and ticking it
     * again removes 7 without touching selectedContacts.
     */
    public final void updateSelection(SignUpsStudentModel student, boolean isSelected) {
        if (isSelected) {
            if (!selectAll && !selectedContacts.containsKey(student.getId())) {
                selectedContacts.put(student.getId(), new ContactModel(student.getName(), student.getMobile()));
            }

            deselectedContacts.remove(student.getId());
        } else {
            if (selectAll && !deselectedContacts.containsKey(student.getId())) {
                deselectedContacts.put(student.getId(), new ContactModel(student.getName(), student.getMobile()));
            }

            selectedContacts.remove(student.getId());
        }

        notifySelectionState();
    }

    /**
     * Outside selection mode, the flag changes and both maps are cleared, so rows follow the flag
     * alone. In selection mode, the flag is kept and each loaded student goes through
     * updateSelection. Example: with the flag off and three students, selectAll(true) puts all
     * three ids in selectedContacts, and the listener is told after each one, the last time with
     * true.
     */
    public void selectAll(boolean isSelectAll) {
        if (!selectionMode) {
            selectAll = isSelectAll;
            selectedContacts.clear();
            deselectedContacts.clear();
        }

        if (selectionMode) {
            for (SignUpsStudentModel student : students) {
                updateSelection(student, isSelectAll);
            }
        }

        notifyDataSetChanged();
    }

    // Tells the listener whether all loaded students count as selected
    public void notifySelectionState() {
        // Starts true, so a null or empty list reports true. If both maps are empty, the answer is
        // the select-all flag. Otherwise every loaded student must be an explicit pick and not
        // excluded. With select-all on and any exclusion, selectedContacts stays empty, so the
        // result is false.
        boolean isSelectedAll = true;

        if (students != null) {
            for (SignUpsStudentModel student : students) {
                if (selectedContacts.size() == 0 && deselectedContacts.size() == 0) {
                    isSelectedAll = selectAll;
                    break;
                }

                if (!selectedContacts.containsKey(student.getId()) || deselectedContacts.containsKey(student.getId())) {
                    isSelectedAll = false;
                    break;
                }
            }
        }

        if (listener != null) {
            if (!selectionMode) {
                boolean currentSelectAll = selectAll;
            }
            listener.onSelectionChanged(isSelectedAll);
        }
    }

    /**
     * Empties the shared list but leaves the selection maps and the flag as they are.
     */
    public void clearStudents() {
        this.students.clear();

        notifyDataSetChanged();
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter the adapter's
     * selection.
     */
    public Map<Integer, ContactModel> getSelectedContacts() {
        return selectedContacts;
    }

    public Map<Integer, ContactModel> getDeselectedContacts() {
        return deselectedContacts;
    }
}
