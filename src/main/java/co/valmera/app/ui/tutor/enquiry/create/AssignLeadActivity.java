/*
 * Lets the user pick one item from a list loaded by the presenter, then either assigns a lead
 * directly or returns the pick to the caller. onCreate injects the presenter, starts loading
 * items, and keeps any preselected item and JSON payload from the intent. showItems later puts the
 * loaded list into SelectSingleItemFragment and reapplies the preselection. Pressing done in the
 * fragment sends the choice to handleSelection. The Add New menu item opens CownerDetailsActivity,
 * and an OK result from it reloads the list.
 */
package co.valmera.app.ui.tutor.enquiry.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.gca.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.tutor.enquiry.leads.LeadPresenter;
import co.valmera.app.ui.tutor.enquiry.leads.LeadView;

public class AssignLeadActivity extends BaseActivity implements LeadView {

    @Inject
    public LeadPresenter<LeadView> presenter;

    /**
     * Created in showSelectorFragment, and showItems writes into it, so it has to exist by the
     * time the presenter delivers items.
     */
    public SelectSingleItemFragment selectorFragment;

    /**
     * Starts as an empty list and is replaced by whatever showItems receives.
     */
    public ArrayList<? extends Selectable> items;

    public Selectable selectedItem;

    /**
     * Filled from "param_send_json" when present. handleSelection parses it and adds the
     * assignedTo field.
     */
    public String sendJson = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_lead);
        setupPresenter();
        if (getIntent().hasExtra("PARAM_TYPE")) {
            // The fragment is built with this empty list and updated once the items arrive.
            this.items = new ArrayList();
            presenter.loadItems();
            this.selectedItem = (Selectable) getIntent().getParcelableExtra("param_selected_item");
            if (getIntent().hasExtra("param_send_json")) {
                this.sendJson = getIntent().getStringExtra("param_send_json");
            }
        } else {
            showToast("Error in Selection !!");
            finish();
        }
        showSelectorFragment();
    }

    @Override
    public void showItems(ArrayList<? extends Selectable> items) {
        this.items = items;
        this.selectorFragment.updateList((ArrayList) items);
        // Reapplied after every reload, including the reload after a new entry is added, so the
        // earlier choice stays marked.
        if (this.selectedItem != null && this.items != null) {
            this.selectorFragment.setSelectedItem(this.selectedItem);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 435 matches the request code used when opening CownerDetailsActivity, and -1 is
        // RESULT_OK, so only a successful add reloads the list.
        if (requestCode == 435 && resultCode == -1 && presenter != null) {
            presenter.loadItems();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add New is inflated only when the presenter allows it. Returning true still shows the
        // menu, which may be empty.
        if (presenter != null && presenter.canAddNew()) {
            getMenuInflater().inflate(R.menu.menu_single_option, menu);
            menu.findItem(R.id.option_1).setTitle("Add New");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
            return true;
        }
        if (item.getItemId() == R.id.option_1) {
            if (presenter != null && presenter.canAddNew()) {
                Intent intent = new Intent(this, CownerDetailsActivity.class);
                intent.putExtra("param_cowner_type", 84);
                startActivityForResult(intent, 435);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void handleSelection(Selectable selectedItem) {
        // Type 2 assigns the lead directly; otherwise the selection is returned to the caller
        if (getIntent().getIntExtra("PARAM_TYPE", -1) == 2) {
            // The payload gains the chosen item's id. For example, {"id":5} with an item whose id
            // is 7 becomes {"id":5,"assignedTo":7}. This branch does not finish the activity
            // itself.
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(this.sendJson);
            jsonObject.addProperty("assignedTo", selectedItem.getItemId());
            presenter.submitAssignment(jsonObject);
            return;
        }
        // Other types return the chosen item under the same key that is used to preselect it, so
        // the caller can pass it back in next time.
        Intent intent = new Intent();
        intent.putExtra("param_selected_item", selectedItem);
        setResult(-1, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back and home both return RESULT_OK with an empty intent, so callers need to check for
        // "param_selected_item" rather than rely on the result code alone.
        finishWithResult();
    }

    @Override
    public void finishWithResult() {
        setResult(-1, new Intent());
        finish();
    }

    public final void setupPresenter() {
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Assign Lead");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void showSelectorFragment() {
        setupToolbar();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        this.selectorFragment = SelectSingleItemFragment.newInstanceWithListener(true, this.items, false, true);
        // Pressing done with nothing selected is ignored, and the screen stays open.
        selectorFragment.setDoneListener(() -> {
            if (selectorFragment.getSelectedItem() != null) {
                handleSelection(selectorFragment.getSelectedItem());
            }
        });
        transaction.replace(R.id.frame_layout, this.selectorFragment, SelectSingleItemFragment.TAG);
        // onBackPressed is overridden, so Back finishes the activity rather than popping this back
        // stack entry.
        transaction.addToBackStack(SelectSingleItemFragment.TAG);
        transaction.commit();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
