/*
 * Hosts a single-choice picker. It reads a list of selectable items and an optional preselected
 * item from the starting intent, shows them in a SelectSingleItemFragment, and returns the chosen
 * item as the activity result when the toolbar's Done action is tapped. Closing with back or the
 * toolbar cross finishes without setting a result. onCreate creates the fragment only after the
 * list has been read, and the menu handler relies on that fragment being present.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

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

public class SelectSingleItemActivity extends BaseActivity {


    public ArrayList<Selectable> selectableList;
    public Selectable selectedItem;

    public SelectSingleItemFragment selectFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item);
        setUnBinder(ButterKnife.bind(this));

        // Without the list there is nothing to pick, so the screen closes at once. The preselected
        // item is optional and may be null.
        if (getIntent() == null || getIntent().getParcelableArrayListExtra("param_selectable_list") == null) {
            showToast("Error in Selection !!");
            finish();
            return;
        } else {
            selectableList = getIntent().getParcelableArrayListExtra("param_selectable_list");
            selectedItem = getIntent().getParcelableExtra("param_selected_item");
            setupFragment();
        }
    }


    /**
     * Finishing directly skips the default back handling, which would first pop the fragment's
     * back-stack entry and leave an empty frame.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        menu.findItem(R.id.option_1).setTitle("Done");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // When nothing is chosen, the tap is consumed and the screen stays open.
            case R.id.option_1:
                if (selectFragment.getSelectedItem() != null) {
                    finishWithResult(selectFragment.getSelectedItem());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void finishWithResult(Selectable selectable) {
        Intent intent = new Intent();
        intent.putExtra("param_selected_item", selectable);
        // A string the caller passed in is sent back unchanged, so the caller can tell which
        // request this result answers.
        if (getIntent().hasExtra("param_extra_data")) {
            intent.putExtra("param_extra_data", getIntent().getStringExtra("param_extra_data"));
        }
        setResult(RESULT_OK, intent);
        finish();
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
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        selectFragment = SelectSingleItemFragment.newInstance(selectableList, false, false);
        transaction.replace(R.id.frame_layout, selectFragment, SelectSingleItemFragment.TAG);
        transaction.addToBackStack(SelectSingleItemFragment.TAG);
        // commit only schedules the transaction, so the fragment is not in place when this method
        // returns. The listener below runs once the transaction has executed, and again on every
        // later back-stack change, and it reapplies the preselection each time.
        transaction.commit();
        // Restore the preselected item once the fragment is in place
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (selectedItem != null) {
                selectFragment.setSelectedItem(selectedItem);
            }
        });
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

}
