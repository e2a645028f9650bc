/*
 * Shows Selectable rows in a RecyclerView where each row toggles on or off, with search, an
 * optional locked row and a student details sheet. Selection is kept both in each item's
 * isSelected flag and in the selectedItems map keyed by item id, and binding copies the map into
 * the flags whenever the map is non-empty. A search replaces items with a subset drawn from
 * filteredItems, so counts, bulk selection and binding then act only on visible rows while the map
 * keeps selections from hidden ones. Changes are reported through the optional SelectionListener
 * and ListChangeListener.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.Analytics;

public class SelectMultiItemAdapter extends RecyclerView.Adapter<SelectMultiItemAdapter.SelectItemViewHolder> implements Filterable {

    public Context context;
    /**
     * Rows currently shown; it starts as the same list object as filteredItems and is replaced by
     * the filter's result list after a search.
     */
    public ArrayList<Selectable> items;
    // full list that search results are taken from
    public ArrayList<Selectable> filteredItems;
    /**
     * Selected items keyed by getItemId(), so one id appears at most once; getSelectedList() reads
     * from here, not from items.
     */
    public ArrayMap<String, Selectable> selectedItems;
    /**
     * Row that always draws as selected and ignores taps; null means no row is locked.
     */
    public Selectable lockedItem;
    public SelectionListener selectionListener;
    public ListChangeListener dataChangeListener = null;
    /**
     * When true, every bound row shows its phone block and casts its item to StudentBaseModel, so
     * all items must then be students.
     */
    public boolean phoneVisible = false;

    /**
     * With showAllSelected true, items whose flag is already set are copied into the map and stay
     * selected after binding; otherwise the map starts empty and binding leaves each item's flag
     * as it is.
     */
    public SelectMultiItemAdapter(Context context, boolean showAllSelected, ArrayList<Selectable> items) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        selectedItems = new ArrayMap<>();
        if (showAllSelected) {
            for (Selectable selectable : items) {
                if (selectable.isSelected()) selectedItems.put(selectable.getItemId(), selectable);
            }
        }
    }

    /**
     * Same as the other constructor, plus the listener that is told after each published filter
     * result.
     */
    public SelectMultiItemAdapter(Context context, boolean showAllSelected, ArrayList<Selectable> items, ListChangeListener dataChangeListener) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        selectedItems = new ArrayMap<>();
        this.dataChangeListener = dataChangeListener;
        if (showAllSelected) {
            for (Selectable selectable : items) {
                if (selectable.isSelected()) selectedItems.put(selectable.getItemId(), selectable);
            }
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; as with android.widget.Filter, performFiltering runs
        // off the main thread and publishResults runs back on it.
        return new Filter() {

            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<Selectable> filteredList = new ArrayList<>();
                // Matching always runs over filteredItems, the full list, so each query starts
                // over: typing "ab" after "a" searches every item, not only the rows that "a"
                // left.
                if (filteredItems == null) {
                    filteredItems = items;
                }
                // A null constraint leaves results.values null, which publishResults ignores, so
                // the visible rows stay as they were.
                if (charSequence != null) {
                    if (filteredItems != null && filteredItems.size() > 0) {
                        for (Selectable selectable : filteredItems) {
                            if (DateUtils2.matches(selectable.getItemName(), String.valueOf(charSequence))) {
                                filteredList.add(selectable);
                            }
                        }
                    }

                    // An empty list is still published, giving zero rows so the listener can show
                    // an empty message.
                    results.values = filteredList;
                }

                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    // Only items is replaced; filteredItems keeps the full list for the next
                    // query.
                    items = (ArrayList<Selectable>) results.values;
                    notifyDataSetChanged();

                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChanged();
                    }
                }

            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void showPhone() {
        this.phoneVisible = true;
    }

    public interface SelectionListener {
        void onItemSelected(Selectable selectable);

        void onItemDeselected(Selectable selectable);

        void onSelectionChanged(Selectable selectable, boolean isSelected);
    }

    public interface ListChangeListener {
        void onDataChanged();
    }

    /**
     * Acts only on the rows in items, so after a search it selects just the visible matches. Newly
     * flagged items trigger onItemSelected, while items already flagged but missing from the map
     * are added to it with no listener call.
     */
    public void selectAll() {
        for (Selectable item : items) {
            if (!item.isSelected()) {
                item.setIsSelected(true);
                if (!selectedItems.containsKey(item.getItemId()))
                    selectedItems.put(item.getItemId(), item);
                if (selectionListener != null) {
                    selectionListener.onItemSelected(item);
                }
            } else if (!selectedItems.containsKey(item.getItemId())) {
                selectedItems.put(item.getItemId(), item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the flag and the map entry of each visible selected item and calls onItemDeselected
     * for each; map entries for rows hidden by a search are kept.
     */
    public void deselectAll() {
        for (Selectable item : items) {
            if (item.isSelected()) {
                item.setIsSelected(false);
                if (selectedItems.containsKey(item.getItemId()))
                    selectedItems.remove(item.getItemId());
                if (selectionListener != null) {
                    selectionListener.onItemDeselected(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list, so callers can change it without touching the map; its order is the
     * map's, not the order in which rows were tapped.
     */
    public ArrayList<Selectable> getSelectedList() {
        return new ArrayList<>(selectedItems.values());
    }

    /**
     * Returns the list that searches draw from, not a copy.
     */
    public ArrayList<Selectable> getFilteredList() {
        return filteredItems;
    }

    /**
     * Reads the flags of visible rows, not the map, and casts each one to StudentBaseModel, so any
     * other Selectable type makes it throw ClassCastException.
     */
    public ArrayList<StudentBaseModel> getSelectedStudents() {
        ArrayList<StudentBaseModel> selectedStudents = new ArrayList<>();
        for (Selectable selectable : items) {
            if (selectable.isSelected()) {
                selectedStudents.add((StudentBaseModel) selectable);
            }
        }
        return selectedStudents;
    }

    /**
     * An empty list gives false, not true.
     */
    public boolean areAllSelected() {
        if (items.size() == 0) return false;
        for (Selectable selectable : items) {
            if (!selectable.isSelected()) return false;
        }
        return true;
    }

    @Override
    public SelectItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_select_single, parent, false);
        return new SelectItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SelectMultiItemAdapter.SelectItemViewHolder holder, int position) {
        Selectable item = items.get(position);
        holder.tv_name.setText(item.getItemName());

        // With an empty map the item's own flag is trusted; otherwise the map decides, so a row
        // whose flag disagrees with the map is redrawn to match the map.
        if (selectedItems != null && selectedItems.size() > 0) {
            item.setIsSelected(selectedItems.containsKey(item.getItemId()));
        }
        // The locked row is drawn green with its indicator disabled, and the click handler below
        // also returns early for it.
        if (lockedItem != null && item.getItemId().equals(lockedItem.getItemId())) {
            holder.rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_green));
            holder.rl_selected.setEnabled(false);
        } else {
            if (items.get(position).isSelected()) {
                holder.rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_green));
            } else {
                holder.rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_white_gray_outline));
            }
            holder.rl_selected.setEnabled(true);
        }

        // The phone block is only ever made visible here, and its text comes from the item cast to
        // StudentBaseModel.
        if (phoneVisible) {
            holder.ll_student_phone.setVisibility(View.VISIBLE);
            holder.tv_student_list_mobile_no.setText(((StudentBaseModel) item).getMobile());
        }

        // A new listener is set on every bind and captures this row's item, so a tap acts on the
        // item bound most recently to this holder.
        holder.ll_select_item_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockedItem != null) {
                    if (item.getItemId().equals(lockedItem.getItemId())) {
                        return;
                    }
                }
                // On a tap the code flips the flag, reports onSelectionChanged with the new state,
                // then updates the indicator, calls onItemSelected or onItemDeselected and keeps
                // the map in step. Example: an unselected row becomes selected, the listener gets
                // (item, true) and then onItemSelected, and the id is put into the map.
                boolean preSelected = item.isSelected();
                item.setIsSelected(!preSelected);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(item, item.isSelected());
                }

                if (preSelected) {
                    holder.rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_white_gray_outline));
                    if (selectionListener != null) {
                        selectionListener.onItemDeselected(item);
                    }
                    if (selectedItems.containsKey(item.getItemId())) {
                        selectedItems.remove(item.getItemId());
                    }
                } else {
                    holder.rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_green));
                    if (selectionListener != null) {
                        selectionListener.onItemSelected(item);
                    }
                    if (!selectedItems.containsKey(item.getItemId()))
                        selectedItems.put(item.getItemId(), item);
                }
                // The full rebind reruns the map-to-flag sync for every row, using the map that
                // was just updated.
                notifyDataSetChanged();
            }
        });

        // Tapping the phone block opens the details sheet, which needs the item to be a
        // StudentBaseModel.
        holder.ll_student_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStudentDetailsSheet((StudentBaseModel) item);
            }
        });

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; no call is placed until the
     * user confirms.
     */
    public final void dialNumber(String mNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + mNumber);
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * Replaces the map with the given items keyed by id, but an empty list is ignored and the old
     * map is kept. No redraw is requested, so visible rows change only at their next bind.
     */
    public void setSelectedItems(ArrayList<Selectable> selectedItems) {
        ArrayMap<String, Selectable> selectedItemsMap = new ArrayMap<>();
        for (Selectable selectable : selectedItems) {
            selectedItemsMap.put(selectable.getItemId(), selectable);
        }

        if (selectedItemsMap.size() > 0) this.selectedItems = selectedItemsMap;
    }

    public class SelectItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_name)
        public TextView tv_name;
        @BindView(R.id.rl_selected)
        public RelativeLayout rl_selected;
        @BindView(R.id.ll_student_phone)
        public LinearLayout ll_student_phone;
        @BindView(R.id.tv_student_list_mobile_no)
        public TextView tv_student_list_mobile_no;
        @BindView(R.id.ll_select_item_top)
        public LinearLayout ll_select_item_top;

        public SelectItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == -1) return;
            Selectable item = items.get(pos);
        }
    }

    /**
     * Copies the new items into the existing list objects instead of replacing them, so other
     * holders of those lists see the change. filteredItems is refilled too, so the next search
     * runs over the new items.
     */
    public void updateItems(ArrayList<? extends Selectable> items) {
        this.items.clear();
        this.items.addAll(items);
        if (filteredItems != null) {
            this.filteredItems.clear();
            this.filteredItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts the item into the map without a redraw; its row shows as selected at its next bind.
     */
    public void addSelectedItem(Selectable selectable) {
        this.selectedItems.put(selectable.getItemId(), selectable);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * A value of 1 selects all visible rows; any other value clears the visible selection.
     */
    public void setAllSelected(int selected) {
        if (selected == 1) {
            selectAll();
        } else {
            deselectAll();
        }
    }

    /**
     * Targets a single mail app package; when no activity resolves, a short toast is shown instead
     * of starting the intent.
     */
    public void sendEmail(StudentBaseModel student) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{student.getEmail()});
        emailIntent.setPackage("com.google.android.gm");
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        } else {
            Toast.makeText(context, "Gmail App is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs an analytics event, then fills a bottom sheet with the student's name, phone, email and
     * batch. Phone and email get tap actions only when they are non-empty; a missing email shows
     * fallback text and a null batch shows a placeholder.
     */
    public final void showStudentDetailsSheet(StudentBaseModel student) {
        Analytics.logEvent(context, "Fee Record Student details click");
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        // Inflated with a null parent because the dialog receives the view through setContentView.
        View sheetView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_sheet_student_details, null);

        CircularImageView image = sheetView.findViewById(R.id.iv_sheet_student);
        TextView number = sheetView.findViewById(R.id.tv_sheet_student_mobile);
        TextView name = sheetView.findViewById(R.id.tv_sheet_student_name);
        TextView email = sheetView.findViewById(R.id.tv_sheet_student_email);
        TextView tv_batch = sheetView.findViewById(R.id.tv_sheet_student_batch);
        TextView done = sheetView.findViewById(R.id.tv_sheet_done);

        ImageLoader.loadImage(image, null, student.getName());

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (!TextUtils.isEmpty(student.getMobile())) {
            number.setText(student.getMobile());
            number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialNumber(student.getMobile());
                }
            });
        }

        if (!TextUtils.isEmpty(student.getEmail())) {
            email.setTextColor(context.getResources().getColor(R.color.royalblue));
            email.setText(student.getEmail());
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendEmail(student);
                }
            });
        } else {
            email.setText("Email not available");
        }


        name.setText(student.getName());
        if (student.getBatchData() != null) {
            tv_batch.setText(student.getBatchData());
        } else {
            tv_batch.setText("No batches found");
        }
        dialog.setContentView(sheetView);
        dialog.show();
    }
}
