/*
 * Chooses the form's starting data, shows the form, and hands the finished form to a background
 * upload service. onCreate reads the batch and homework ids and registers a local receiver for the
 * broadcast sent when an edit is stored. Unless the form fragment survived a recreation, it asks
 * the presenter for the batch's student count (new homework) or the homework itself (edit); the
 * presenter answers through showForm. The fragment calls onSubmitHomework, which packs everything
 * into one Bundle for the service.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.createupdate.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.inject.Inject;

import co.valmera.app.data.model.homework.AssignmentDetail;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.attachment.AttachmentUploadService;
import co.valmera.app.ui.tutor.batchdetails.homework.createupdate.HomeworkCreateUpdateFragment;
import co.valmera.gca.R;

/**
 * Hosts HomeworkCreateUpdateFragment: a new homework for the batch (PARAM_BATCH_CODE, PARAM_BATCH_ID) or, with
 * PARAM_HOMEWORK_ID, an edit of that one. The form is stored through AttachmentUploadService, which uploads its new
 * files first: a new homework closes the screen at once (the batch screen hears when it is stored), an edit once it
 * is stored.
 */
public class EditHomeworkActivity extends BaseActivity implements EditHomeworkView, HomeworkCreateUpdateFragment.OnHomeworkSubmitListener {

    @Inject
    public EditHomeworkPresenter<EditHomeworkView> presenter;

    private String batchCode;
    private int batchId;
    /**
     * -1 means a new homework; any other value is the id of the homework being edited.
     */
    private int homeworkId;
    private HomeworkCreateUpdateFragment form;

    /**
     * Registered only for "API_UPDATE_HW", the tag an edit's request carries. A new homework's
     * screen has already finished before anything could arrive here.
     */
    private final BroadcastReceiver updated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideLoading();
            EditHomeworkActivity.this.setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_homework);
        activityComponent.inject(this);
        presenter.setView(this);
        batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
        batchId = getIntent().getIntExtra("PARAM_BATCH_ID", 0);
        homeworkId = getIntent().getIntExtra("PARAM_HOMEWORK_ID", -1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(homeworkId == -1 ? "New assignment" : "Edit assignment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Registered before any request starts and unregistered in onDestroy, so the receiver
        // lives exactly as long as the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(updated, new IntentFilter("API_UPDATE_HW"));
        // After a recreation the fragment manager has already restored the form under its tag, so
        // that form is reused and nothing is fetched again.
        Fragment shown = getSupportFragmentManager().findFragmentByTag(HomeworkCreateUpdateFragment.TAG);
        if (shown instanceof HomeworkCreateUpdateFragment) form = (HomeworkCreateUpdateFragment) shown;
        else if (homeworkId == -1) presenter.fetchBatchStudentCount(batchId);
        else presenter.fetchHomework(homeworkId);
    }

    @Override
    public void showForm(AssignmentDetail homework, int totalStudents) {
        // A non-null homework marks the form as an edit.
        form = HomeworkCreateUpdateFragment.newInstance(homework, batchCode, homework != null, totalStudents, batchId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, form, HomeworkCreateUpdateFragment.TAG).commit();
    }

    @Override
    public void onSubmitHomework(AssignmentDetail assignmentDetail) {
        boolean edit = homeworkId != -1;
        Bundle bundle = new Bundle();
        // Local paths of new files go to the service separately; the JSON lists only files that
        // already have a URL.
        bundle.putStringArrayList("PARAM_PHOTOS", form.getAllLocalPaths());
        bundle.putString("PARAM_JSON_OBJECT", presenter.buildRequest(assignmentDetail, batchId, form.getAllAttachments(), edit));
        bundle.putString("PARAM_API_TAG", edit ? "API_UPDATE_HW" : "API_CREATE_TUTOR_HW");
        // -1 for a new homework, the same convention homeworkId uses.
        bundle.putInt("PARAM_ID", edit ? homeworkId : -1);
        bundle.putString("PARAM_NOTIF_TITLE", assignmentDetail.getTopic());
        startService(new Intent(this, AttachmentUploadService.class).putExtra("PARAM_BUNDLE", bundle));
        // An edit keeps the screen open behind a loading state until updated hears the broadcast.
        // A new homework returns RESULT_OK at once, which makes HomeworkFragment reload its list.
        if (edit) {
            showLoading();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /** The file picker answers the screen; the form asked for it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 233 and 234 go to the form, and only once showForm has created it.
        if (form != null && (requestCode == 233 || requestCode == 234)) form.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updated);
        presenter.detachView();
        super.onDestroy();
    }
}
