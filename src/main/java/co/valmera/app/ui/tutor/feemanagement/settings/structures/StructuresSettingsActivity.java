/*
 * Manages the list of fee structures: it loads them through the presenter, shows them with
 * StructuresAdapter and shows a placeholder when the list is empty. Add (menu item or button) and
 * edit both open FeeStructureActivity with the same request code, and a RESULT_OK answer reloads
 * the full list from the presenter. Delete first asks for confirmation, records analytics and then
 * asks the presenter to delete. When the presenter reports success, onStructureDeleted removes the
 * row locally without reloading. Presenter callbacks such as showStructures and showLoadError
 * drive all screen updates after the initial load request in onCreate.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.structures;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.payments.structure.FeeStructureModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.feemanagement.structure.FeeStructureActivity;
import co.valmera.gca.R;

import java.util.ArrayList;

import javax.inject.Inject;

import app.analytics.EventTracker2;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.ui.tutor.fees.settings.structures.StructuresPresenter;
import co.valmera.app.ui.tutor.fees.settings.structures.StructuresView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.ErrorLogger;

public class StructuresSettingsActivity extends BaseActivity implements StructuresView, StructuresAdapter.StructureActionListener {
    /**
     * Shared by the add and edit launches, so a successful return from either one triggers the
     * reload in onActivityResult.
     */
    public static final int ADD_FEE_STRUCTURE_REQ_CODE = 7532;

    @Inject
    public StructuresPresenter<StructuresView> mPresenter;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.rv_structures)
    public RecyclerView recyclerStructures;

    @BindView(R.id.ll_no_structures)
    public View ll_no_structures;

    public StructuresAdapter adapter;

    @Override
    public void trackStructureDeleted() {
        // Binds the analytics manager to this screen before the event is logged.
        AnalyticsManager.getInstance().with(this);
        Analytics.logEvent("Fee Structure Delete");
    }

    @Override
    public void showLoadError() {
        showMessage("Error loading!!");
        // A failed load closes the screen instead of leaving an empty list.
        finish();
    }

    @Override
    public void showStructures(FeeStructureModel structureModel) {
        // Clearing first makes each load replace the rows instead of adding to them. The
        // placeholder check then runs on the new count: zero structures shows the placeholder, one
        // or more hides it.
        adapter.clear();
        adapter.addStructures(structureModel.getStructures());

        if (adapter.getItemCount() < 1) {
            ll_no_structures.setVisibility(View.VISIBLE);
        } else {
            ll_no_structures.setVisibility(View.GONE);
        }

    }

    @Override
    public void onEditStructure(FeeStructure structure) {
        // Edit passes the chosen structure under "param_fee_structure". Add passes no extra, which
        // is how the two launches differ.
        startActivityForResult(new Intent(this, FeeStructureActivity.class).putExtra("param_fee_structure", structure), ADD_FEE_STRUCTURE_REQ_CODE);
    }

    @Override
    public void onDeleteStructure(FeeStructure structure) {
        // The EMI flag is passed along only for the tracking event sent on confirm.
        confirmDelete(structure.getId(), structure.getEzEMIAllowed());
    }

    public final void confirmDelete(int structureId, final int ezEmiAllowed) {
        final ConfirmDialog dialog = ConfirmDialog.newInstance("Cancel", "Delete", "Delete fee template?", null);
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // Tracking errors are logged and do not stop the deletion
                try {
                    EventTracker2.trackFeeStructureDeleted(StructuresSettingsActivity.this, ezEmiAllowed);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
                showMessage("Deleting template...");
                // This only sends the request. The row is removed later, in onStructureDeleted,
                // once the presenter reports success.
                mPresenter.deleteStructure(structureId, mPresenter.getAccessToken());
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_FEE_STRUCTURE_REQ_CODE && resultCode == RESULT_OK) {
            // Clears the old rows right away so they do not stay visible while the reload runs.
            adapter.clear();
            mPresenter.loadStructures(mPresenter.getAccessToken());
        }
    }

    @OnClick(R.id.btn_add_structure)
    public void onAddStructureClicked() {
        startActivityForResult(new Intent(this, FeeStructureActivity.class), ADD_FEE_STRUCTURE_REQ_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_structures_settings);
        // Binding and injection must come before setupRecycler uses the bound RecyclerView and
        // before the presenter is asked to load.
        initDependencies();
        setupRecycler();
        mPresenter.loadStructures(mPresenter.getAccessToken());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem item = menu.findItem(R.id.option_1);
        item.setIcon(R.drawable.ic_add_plus);
        // The single menu item shows only the plus icon, and onOptionsItemSelected treats it like
        // the add button.
        item.setTitle("");

        return true;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            onAddStructureClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void initDependencies() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        mPresenter.setView(this);
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Manage fee structures");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupRecycler() {
        // The toolbar setup runs here, so setupRecycler must follow binding.
        setupToolbar();
        // The adapter starts with an empty list that it then owns and changes in place.
        adapter = new StructuresAdapter(this, new ArrayList<>(), this);
        recyclerStructures.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerStructures.setLayoutManager(layoutManager);
    }

    @Override
    public void onStructureDeleted(int structureId) {
        showMessage("Structure deleted successfully");
        adapter.removeStructureById(structureId);
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
