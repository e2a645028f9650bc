/*
 * Listens to one row of the filter sheet and reads the activity's selectedFilter text and
 * filterSheet directly, so both must be set before any row can be checked.
 */
package co.valmera.app.ui.tutor.deleteuser;

import android.widget.CompoundButton;
import android.widget.TextView;

/** A row of the registered users' filter sheet: checking another filter than the current one applies it and closes the sheet. */
public class FilterCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final DeleteUserActivity activity;
    private final TextView filterName;
    private final int position;

    public FilterCheckedChangeListener(DeleteUserActivity activity, TextView filterName, int position) {
        this.activity = activity;
        this.filterName = filterName;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Both checks matter. Unchecking a row does nothing, and checking the row whose label
        // already equals selectedFilter neither reapplies it nor closes the sheet. Rows are
        // compared by their visible text, and position is only passed on.
        if (checked && !filterName.getText().toString().equals(activity.selectedFilter)) {
            activity.selectFilter(position);
            activity.filterSheet.dismiss();
        }
    }
}
