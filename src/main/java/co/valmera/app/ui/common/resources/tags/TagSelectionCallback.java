/*
 * Mirrors tick changes from the multi-select adapter into the tag picker activity's selectedItems
 * list, which it edits directly. Each selection adds an item at most once, and each deselection
 * removes it.
 */
package co.valmera.app.ui.common.resources.tags;

import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemAdapter;

/** Keeps the tag picker's selected list in step with the ticks. */
public class TagSelectionCallback implements SelectMultiItemAdapter.SelectionListener {
    private final SelectTagsActivity activity;

    public TagSelectionCallback(SelectTagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(Selectable selectable) {
        // The contains check keeps the list free of duplicates when the same item is ticked twice.
        if (!activity.selectedItems.contains(selectable)) activity.selectedItems.add(selectable);
    }

    @Override
    public void onItemDeselected(Selectable selectable) {
        activity.selectedItems.remove(selectable);
    }

    @Override
    public void onSelectionChanged(Selectable selectable, boolean isSelected) {
        // A combined change goes to the matching single-event method, so both paths share one
        // rule.
        if (isSelected) onItemSelected(selectable);
        else onItemDeselected(selectable);
    }
}
