/*
 * Keeps a multi-select screen's chosen items in step as the list reports ticks and unticks,
 * matching items by id rather than by object.
 */
package co.valmera.app.ui.common.utils.callbacks;

import java.util.ArrayList;

import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemActivity;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemAdapter;

/**
 * Keeps SelectMultiItemActivity's chosen items in step with the list: a ticked item joins them, an
 * unticked one leaves them (matched by item id) and the screen is no longer "all selected".
 */
public class ItemSelectionListener implements SelectMultiItemAdapter.SelectionListener {
    private final SelectMultiItemActivity activity;

    public ItemSelectionListener(SelectMultiItemActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Selectable> selected() {
        // Changes go straight into the list getSelectedItems returns; nothing is written back to
        // the activity.
        return (ArrayList<Selectable>) SelectMultiItemActivity.getSelectedItems(activity);
    }

    @Override
    public void onItemSelected(Selectable selectable) {
        ArrayList<Selectable> items = selected();
        for (Selectable item : items) {
            // An item whose id is already chosen is not added again, so repeated ticks leave one
            // entry.
            if (item.getItemId().equals(selectable.getItemId())) return;
        }
        items.add(selectable);
    }

    @Override
    public void onItemDeselected(Selectable selectable) {
        ArrayList<Selectable> items = selected();
        // Walks from the end, so a removal does not shift entries still to be checked; every entry
        // with that id is dropped.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getItemId().equals(selectable.getItemId())) items.remove(i);
        }
        // Runs even when no entry matched.
        SelectMultiItemActivity.setAllSelected(activity, false);
    }

    @Override
    public void onSelectionChanged(Selectable selectable, boolean isSelected) {
    }
}
