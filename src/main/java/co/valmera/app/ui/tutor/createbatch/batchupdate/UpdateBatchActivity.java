/*
 * Edits an existing batch by hosting the batch-info form and returning the saved details to the
 * caller. onCreate reads the batch under "param_batch_details" and the OPEN_TIMING flag from the
 * intent. It then binds views, injects and attaches the presenter, sets up the toolbar and shows
 * BatchInfoFragment. When the fragment submits, onBatchSubmit asks the presenter to update the
 * batch under its current code. Details delivered to onBatchDetailsReceived are copied into
 * batchDetails, announced as a BatchCodeEvent on the application's primary event bus, and returned
 * with result code 12311. Back and up leave through finishWithResult instead.
 */
package co.valmera.app.ui.tutor.createbatch.batchupdate;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.createbatch.batchinfo.BatchInfoFragment;
import co.valmera.gca.R;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchPresenter;
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.events.BatchCodeEvent;

public class UpdateBatchActivity extends BaseActivity implements UpdateBatchView, BatchInfoFragment.BatchSubmitListener {

    @Inject
    public UpdateBatchPresenter<UpdateBatchView> presenter;
    /**
     * Read from the launching intent; edits are copied into this same object, so it also becomes
     * the payload of the returned result.
     */
    public BatchBaseModel batchDetails;
    /**
     * Not interpreted here; it is read from the intent and handed back unchanged in the result of
     * returnUpdatedBatch.
     */
    public Boolean openTiming = false;

    @Override
    public void setupInjection() {
        // Only analytics happen here; dependency injection itself runs later in injectViews.
        AnalyticsManager.getInstance().with(this);
        Analytics.logEvent("Batch Update");
    }

    @Override
    public void onBatchDetailsReceived(BatchBaseModel details) {
        // Copies field by field into the existing model instead of replacing it, so any data in
        // batchDetails beyond these ten properties keeps its value from the launching intent.
        batchDetails.setName(details.getName());
        batchDetails.setBatchCode(details.getBatchCode());
        batchDetails.setCategoryName(details.getCategoryName());
        batchDetails.setCategoryId(details.getCategoryId());
        batchDetails.setCourseName(details.getCourseName());
        batchDetails.setCourseId(details.getCourseId());
        batchDetails.setSubjectName(details.getSubjectName());
        batchDetails.setSubjects(details.getSubjects());
        batchDetails.setSubjectId(details.getSubjectId());
        batchDetails.setCreatedDate(details.getCreatedDate());
        returnUpdatedBatch();
    }

    @Override
    public void onBatchSubmit(BatchBaseModel batchBaseModel) {
        // The batch is identified by the code it had when this screen opened, while the fragment's
        // model carries the edited values.
        presenter.updateBatch(batchDetails.getBatchCode(), batchBaseModel);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity instead of popping the fragment, even though the fragment
        // transaction was added to the back stack.
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);
        if (getIntent() != null) {
            batchDetails = getIntent().getParcelableExtra("param_batch_details");
            // Defaults to false when the caller did not pass the flag.
            openTiming = getIntent().getBooleanExtra("OPEN_TIMING", false);
            // Injection must come before the fragment is shown, so presenter is set and attached
            // by the time the fragment can call onBatchSubmit.
            injectViews();
            initScreen();
        } else {
            showToast("Error in updating batch!");
            finish();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public final void finishWithResult() {
        Intent returnIntent = new Intent();
        // Result 1001 is set only for launches that carried OPEN_FROM_SETTINGS; otherwise no
        // result is set and the caller receives Android's default RESULT_CANCELED.
        if (getIntent().getBooleanExtra("OPEN_FROM_SETTINGS", false)) {
            setResult(1001, returnIntent);
        }
        finish();
    }

    public final void returnUpdatedBatch() {
        // The event carries only the batch code, so listeners elsewhere learn which batch changed
        // without waiting for this activity's result.
        BatchCodeEvent event = new BatchCodeEvent(batchDetails.getBatchCode());
        ((ValmeraApplication) getApplicationContext()).getPrimaryEventBus().send(event);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("param_batch_details", batchDetails);
        returnIntent.putExtra("OPEN_TIMING", openTiming);
        setResult(12311, returnIntent);
        finish();
    }

    public final void showBatchInfoFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in frame_layout and registers the fragment under its TAG so it can
        // be found again.
        ft.replace(R.id.frame_layout, BatchInfoFragment.newInstance(batchDetails, true, false), BatchInfoFragment.TAG);
        ft.addToBackStack(BatchInfoFragment.TAG);
        ft.commit();
    }

    public final void injectViews() {
        // The unbinder is handed to the base activity, which owns releasing the bound views.
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Edit Batch Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void initScreen() {
        setupToolbar();
        showBatchInfoFragment();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
