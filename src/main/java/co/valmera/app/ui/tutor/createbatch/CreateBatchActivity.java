/*
 * Runs a one- or two-step batch creation screen. onCreate reads the launching intent. A parcelable
 * batch there means duplication: the copy gets a " duplicate" name suffix and an empty code, and
 * the source code is kept. Otherwise a blank model is used. BatchInfoFragment hands the filled
 * model back through onBatchSubmit. A plain create goes straight to the presenter with no
 * students, while a duplicate first shows SelectStudentsFragment and is created once students are
 * picked. onBatchCreated logs analytics, then either opens the new batch's details or returns its
 * code to the caller. currentStep records the visible step and steers back, up and the menu's step
 * label.
 */
package co.valmera.app.ui.tutor.createbatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.data.analytics.AnalyticsTracker;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.createbatch.batchinfo.BatchInfoFragment;
import co.valmera.app.ui.tutor.createbatch.selectstudents.SelectStudentsFragment;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.tutor.createbatch.CreateBatchPresenter;
import co.valmera.app.ui.tutor.createbatch.CreateBatchView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.ErrorLogger;

public class CreateBatchActivity extends BaseActivity implements CreateBatchView, BatchInfoFragment.BatchSubmitListener,
        SelectStudentsFragment.StudentsSelectedListener{

    /**
     * Filled from the TOTAL_BATCH_COUNT extra, defaulting to -1 when absent, so sendBatchEvent
     * then drops the count.
     */
    public int totalBatchCount;

    @Inject
    public CreateBatchPresenter<CreateBatchView> presenter;

    public BatchBaseModel batchModel;

    public FragmentTransaction fragmentTransaction;

    /**
     * Holds the tag of the shown fragment and stays null until initViews calls
     * showBatchInfoFragment, so the back, up and menu handlers depend on onCreate having finished.
     */
    public String currentStep;

    public Toolbar toolbar;

    public boolean isDuplicate;

    /**
     * The source batch's code, captured before the copy's code is cleared; it stays null for a
     * plain creation.
     */
    public String originalBatchCode;

    @Override
    public void trackCreateScreen() {
        AnalyticsManager.getInstance().init(this);
        Analytics.logEvent("Batch Create");
        // A duplicate adds the same event name once through each logEvent overload.
        if(isDuplicate){
            Analytics.logEvent("Duplicate batch save created");
            Analytics.logEvent(this, "Duplicate batch save created");
        }
    }

    // a totalBatchCount of -1 leaves the count out of the event
    public final void sendBatchEvent(String batchAction, String batchCode, int totalBatchCount) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("ACTION", batchAction);
            properties.put("batchCode", batchCode);
            if(totalBatchCount != -1)
                properties.put("totalBatchCount", totalBatchCount);
            AnalyticsTracker.track(properties, this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void onBatchCreated(String batchCode, boolean fromDuplicate) {
        int batchCount = totalBatchCount;
        // The count passed at launch goes with the create event, so a launch without
        // TOTAL_BATCH_COUNT sends no count.
        sendBatchEvent("Batch create", batchCode, batchCount);
        showToast("Batch created successfully!");
        if(!fromDuplicate) {
            Intent intent = new Intent(this, BatchDetailsActivity.class);
            intent.putExtra("PARAM_BATCH_CODE", batchModel.getBatchCode());
            // Finishing before starting the details screen removes this form, so going back from
            // details does not reopen it.
            finish();
            startActivity(intent);
        }else{
            // The duplicate path logs a second event without a count and hands the new code back
            // to the caller with RESULT_OK, instead of opening details.
            sendBatchEvent("Duplicate batch save created", batchCode, -1);
            Intent intent = new Intent();
            intent.putExtra("PARAM_BATCH_CODE", batchCode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBatchSubmit(BatchBaseModel batchModel) {
        this.batchModel = batchModel;
        // Only duplicates have a second step; a plain batch is created at once with a null student
        // list.
        if(isDuplicate){
            setupSelectStudentsToolbar();
            showSelectStudentsFragment();
        }
        else
            presenter.createBatch(batchModel, null);
    }

    @Override
    public void onStudentsSelected(ArrayList<StudentBaseModel> students) {
        // Relies on onBatchSubmit having stored batchModel on the first step.
        presenter.createBatch(batchModel, students);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back on the first step closes the screen, and on the second step it returns to batch
        // info. Because super is not called, the key is always handled here.
        if(currentStep.equals(BatchInfoFragment.TAG))
            finish();
        else if(currentStep.equals(SelectStudentsFragment.TAG)){
            showBatchInfoFragment();
            currentStep = BatchInfoFragment.TAG;
            setupDefaultToolbar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);
        if(getIntent() != null) {
            totalBatchCount = getIntent().getIntExtra("TOTAL_BATCH_COUNT",  -1);
            // For example, a source batch named "Physics A" becomes "Physics A duplicate" with an
            // empty code, and its old code moves to originalBatchCode.
            if(getIntent().getParcelableExtra("param_batch_details") != null){
                // batch duplication
                batchModel = getIntent().getParcelableExtra("param_batch_details");
                originalBatchCode = batchModel.getBatchCode();
                batchModel.setName(batchModel.getName().concat(" duplicate"));
                batchModel.setBatchCode("");
                isDuplicate = true;
            }
            else {
                batchModel = new BatchBaseModel();
                isDuplicate = false;
            }
        }
        // Injection must come first because initViews calls the presenter.
        initInjections();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem itemStep = menu.findItem(R.id.option_1);
        // The step label is shown only for duplicates. It works because initViews has already set
        // currentStep by the time the menu is built.
        if(isDuplicate) {
            if(currentStep.equals(BatchInfoFragment.TAG))
                itemStep.setTitle("Step 1/2");
            else if(currentStep.equals(SelectStudentsFragment.TAG))
                itemStep.setTitle("Step 2/2");
        }
        else
            itemStep.setTitle("");
        return true;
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
        // The up arrow mirrors onBackPressed and consumes the event even when currentStep matches
        // neither tag.
        if(item.getItemId() == android.R.id.home){
            if(currentStep.equals(BatchInfoFragment.TAG))
                finish();
            else if(currentStep.equals(SelectStudentsFragment.TAG)){
                showBatchInfoFragment();
                currentStep = BatchInfoFragment.TAG;
                setupDefaultToolbar();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void showBatchInfoFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The same batchModel instance is passed each time, so returning from step two shows the
        // values the user already entered, and for a duplicate the prefilled copy.
        fragmentTransaction.replace(R.id.frame_layout, BatchInfoFragment.newInstance(batchModel, false, isDuplicate), BatchInfoFragment.TAG);
        fragmentTransaction.addToBackStack(BatchInfoFragment.TAG);
        fragmentTransaction.commit();

        currentStep = BatchInfoFragment.TAG;
    }

    public final void setupDefaultToolbar(){
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar is reinstalled before getSupportActionBar so the action bar being titled is
        // this toolbar.
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(isDuplicate?"Duplicate Batch":"Create New Batch");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void showSelectStudentsFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The student picker gets the source batch's code, not the copy's empty one.
        fragmentTransaction.replace(R.id.frame_layout, SelectStudentsFragment.newInstance(originalBatchCode), SelectStudentsFragment.TAG);
        fragmentTransaction.addToBackStack(SelectStudentsFragment.TAG);
        fragmentTransaction.commit();

        currentStep = SelectStudentsFragment.TAG;
    }

    public final void setupSelectStudentsToolbar(){
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Select students");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void initInjections() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        // The presenter gets this view before initViews passes it the duplicate settings.
        presenter.setView(this);
    }

    public final void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setupDefaultToolbar();
        showBatchInfoFragment();
        // For a plain creation this passes null and false.
        presenter.setDuplicateBatchCode(originalBatchCode);
        presenter.setDuplicate(isDuplicate);
    }
}
