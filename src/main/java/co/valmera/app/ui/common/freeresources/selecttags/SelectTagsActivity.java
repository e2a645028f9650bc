/*
 * Shows a multi-select list of items passed in the launching Intent, lets the user select or
 * unselect all or create a new tag, and returns the lists as the activity result. onCreate reads
 * "param_selectable_list", and toasts and finishes when it is absent. Otherwise it gathers the
 * items already marked selected, injects the presenter, then hosts a SelectMultiItemFragment and
 * builds the tag dialog. Back, the toolbar's home button and the fragment's done callback all end
 * in finishWithSelection, which returns RESULT_OK with both lists.
 */
package co.valmera.app.ui.common.freeresources.selecttags;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemFragment;
import co.valmera.gca.R;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog;
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener;
import co.valmera.app.ui.common.widgets.listeners.LinkInputListener;
import co.valmera.app.ui.common.resources.tags.MvpPresenter;
import co.valmera.app.ui.common.resources.tags.TagSelectionCallback;
import co.valmera.app.ui.common.resources.tags.TagView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;

public class SelectTagsActivity extends BaseActivity implements TagView {

    @Inject
    public MvpPresenter<TagView> presenter;
    public SelectMultiItemFragment selectFragment;
    /**
     * Full list received from the Intent; it is also handed back under "PARAM_ITEMS".
     */
    public ArrayList<Selectable> selectableItems;
    /**
     * Filled once in collectSelectedItems from the items that arrive already selected; this is the
     * list returned under "param_selected_items".
     */
    public ArrayList<Selectable> selectedItems;
    public boolean showAddOption;
    /**
     * Starts false and flips on each tap of option_1; when the menu is rebuilt, its title is
     * chosen from this flag.
     */
    public boolean allSelected;
    public LinkInputDialog tagDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item);

        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_selectable_list") != null) {
            selectableItems = getIntent().getParcelableArrayListExtra("param_selectable_list");
            selectedItems = new ArrayList<>();

            // Needs selectedItems created on the line above, or the adds in collectSelectedItems
            // would hit null.
            collectSelectedItems();

            showAddOption = getIntent().getBooleanExtra("PARAM_SHOW_ADD_OPTION", false);

            // Injects the presenter and gives it this view before the dialog is built, since the
            // dialog's submit calls presenter.createTag.
            setupBinding();
            setupFragment();
        } else {
            showToast("Error in Selection !!");
            finish();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the add variant of the menu offers option_add_new; both variants must hold
        // option_1, because its lookup below is used without a null check.
        if (showAddOption)
            getMenuInflater().inflate(R.menu.menu_select_all_with_add, menu);
        else
            getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem item = menu.findItem(R.id.option_1);

        // Restores the toggle title from allSelected whenever the menu is created again.
        if (allSelected)
            item.setTitle("UnSelect All");
        else
            item.setTitle("Select All");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home, shown as the close icon from setupToolbar, returns the current selection the
            // same way back does.
            finishWithSelection();
            return true;
        }

        if (item.getItemId() == R.id.option_add_new) {
            // tagDialog exists only when onCreate took its success path, since it is built from
            // setupFragment.
            tagDialog.show(getSupportFragmentManager(), LinkInputDialog.TAG);
            return true;
        }

        if (item.getItemId() == R.id.option_1) {
            // Example: the first tap, with allSelected false, calls selectAll, sets the title to
            // "UnSelect All" and flips the flag to true; the next tap clears the selection and
            // flips it back.
            if (allSelected) {
                selectFragment.clearSelection();
                item.setTitle("Select All");
            } else {
                selectFragment.selectAll();
                item.setTitle("UnSelect All");
            }

            allSelected = !allSelected;

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finishWithSelection sets the result and finishes by
        // itself.
        finishWithSelection();
    }

    /**
     * Returns null; setupBinding injects through the activityComponent field instead of this
     * getter.
     */
    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    public final void setupBinding() {
        setUnBinder(ButterKnife.bind(this));

        // Injection fills presenter, and setView must follow it or presenter would still be null.
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        // setSupportActionBar must run before getSupportActionBar, which returns null until an
        // action bar is set.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    public final void setupFragment() {
        setupToolbar();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        selectFragment = SelectMultiItemFragment.newInstance(selectableItems, "Apply", true);

        // The selection listener is attached only from the fragment's ready callback, not right
        // after newInstance.
        selectFragment.setReadyCallback(() -> selectFragment.setSelectionListener(new TagSelectionCallback(this)));

        // The cast picks ChildSelectionListener as the target type for the method reference.
        selectFragment.setDoneCallback((ChildSelectionListener) this::finishWithSelection);

        transaction.replace(R.id.frame_layout, selectFragment, SelectMultiItemFragment.TAG);
        // commit schedules the transaction, so the fragment is not attached the moment this
        // returns.
        transaction.commit();

        setupTagDialog();
    }

    public final void finishWithSelection() {
        Intent selectedItem = new Intent();
        // The selected items go under "param_selected_items" and the full list under
        // "PARAM_ITEMS".
        selectedItem.putParcelableArrayListExtra("param_selected_items", selectedItems).putParcelableArrayListExtra("PARAM_ITEMS", selectableItems);
        setResult(RESULT_OK, selectedItem);
        finish();
    }

    public final void collectSelectedItems() {
        // Example: items A (selected), B and C (selected) leave selectedItems as [A, C].
        for (Selectable item : selectableItems) {
            if (item.isSelected())
                selectedItems.add(item);
        }
    }

    public final void setupTagDialog() {
        tagDialog = LinkInputDialog.newInstance(
                "Create New",
                "Cancel",
                "Add",
                "Enter category name",
                false,
                null
        );

        tagDialog.setListener(new LinkInputListener() {
            @Override
            public void onCancel(String message) {
                // Clearing the text before dismissing makes the reused dialog open empty next
                // time.
                tagDialog.setInputText("");
                tagDialog.dismiss();
            }

            @Override
            public void onSubmit(String message) {
                // The entered text goes to the presenter as typed; no trimming or empty check
                // happens here.
                presenter.createTag(message);
                tagDialog.setInputText("");
                tagDialog.dismiss();
            }
        });
    }

    @Override
    public void onAddTagClicked() {
        // The analytics manager is bound to this activity before the event is logged.
        AnalyticsManager.getInstance().with(this);
        Analytics.logEvent("Tutor co.valmera.app.data.model.bundlerecommendation.Tag Add");
    }

    @Override
    public void onTagSelected(NameId tag) {
        // Appends the tag to the fragment's list of choices.
        selectFragment.addItem(tag);
        selectableItems.size();
    }


}
