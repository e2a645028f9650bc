/*
 * Lets the user pick several items from a list passed in the launching intent, and returns the
 * choice as an activity result. onCreate reads the list, collects the items already flagged as
 * selected, and adds the fragment. The fragment's done callback returns a result only when
 * selectedItems is non-empty. The toolbar option switches between selecting all and clearing all
 * in the fragment, and the menu title follows allSelected. The two static methods let outside code
 * read selectedItems and set allSelected.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

import java.util.ArrayList;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.utils.callbacks.ItemSelectionListener;
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener;

public class SelectMultiItemActivity extends BaseActivity {

    /**
     * The full list as received, sent back under PARAM_ITEMS together with the selection.
     */
    public ArrayList<Selectable> items;
    public SelectMultiItemFragment fragment;
    public boolean allSelected;
    /**
     * In this class it is filled only by collectSelectedItems, and getSelectedItems hands this
     * same list object to outside code.
     */
    public ArrayList<Selectable> selectedItems;

    public static ArrayList getSelectedItems(SelectMultiItemActivity activity) {
        return activity.selectedItems;
    }

    @Override
    public void onBackPressed() {
        // No result is set, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_item);
        setUnBinder(ButterKnife.bind(this));

        // A missing list ends the screen with a toast. The return stops the rest of onCreate from
        // running after finish.
        if (getIntent() == null || getIntent().getParcelableArrayListExtra("param_selectable_list") == null) {
            showToast("Error in Selection !!");
            finish();
            return;
        }

        this.items = getIntent().getParcelableArrayListExtra("param_selectable_list");
        // The list must exist before collectSelectedItems adds to it.
        this.selectedItems = new ArrayList<>();
        collectSelectedItems();
        setupFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem outlineItem = menu.findItem(R.id.option_1);
        // The title names the action the next tap will take, for example Deselect All once
        // everything is selected.
        if (allSelected) {
            outlineItem.setTitle("Deselect All");
        } else {
            outlineItem.setTitle("Select All");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.option_1) {
            if (allSelected) {
                this.fragment.clearSelection();
                this.allSelected = false;
            }else {
                this.fragment.selectAll();
                this.allSelected = true;
            }
            // Setting the toolbar as the action bar again makes AppCompat rebuild the menu, so the
            // title follows the new allSelected.
            setupToolbar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupFragment() {
        setupToolbar();

        FragmentTransaction lvFragmentTransaction = getSupportFragmentManager().beginTransaction();
        this.fragment = SelectMultiItemFragment.newInstance(this.items, "Done", true);
        // The selection listener is attached inside the ready callback, so it is set only after
        // the fragment signals readiness, not at creation.
        this.fragment.setReadyCallback(() -> this.fragment.setSelectionListener(new ItemSelectionListener(this)));
        this.fragment.setDoneCallback((ChildSelectionListener) () -> {
            // With zero selected items, nothing is returned; the screen stays open and shows a
            // toast.
            if (this.selectedItems != null && selectedItems.size() > 0) {
                returnResult(this.selectedItems);
            } else showToast("Atleast one should be selected");

        });
        // replace removes any fragment already in frame_layout before this one is added.
        lvFragmentTransaction.replace(R.id.frame_layout, this.fragment, SelectMultiItemFragment.TAG);
        lvFragmentTransaction.commit();
    }

    public final void collectSelectedItems() {
        for (Selectable item : items) {
            if (item.isSelected()) this.selectedItems.add(item);
        }
    }

    public final void returnResult(ArrayList<Selectable> selectedItems) {
        Intent data = new Intent();
        // Chaining works because putParcelableArrayListExtra returns the same Intent.
        data.putParcelableArrayListExtra("param_selected_items", selectedItems)
                .putParcelableArrayListExtra("PARAM_ITEMS", items);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns the stored value, so callers can set and test it in one expression. The menu title
     * updates only when the menu is next rebuilt.
     */
    public static boolean setAllSelected(SelectMultiItemActivity activity, boolean allSelected) {
        activity.allSelected = allSelected;
        return allSelected;
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
