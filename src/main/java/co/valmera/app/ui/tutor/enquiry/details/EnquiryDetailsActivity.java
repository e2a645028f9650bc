/*
 * Shows one enquiry and runs every action on it: calling, SMS, editing, deleting, changing status,
 * adding the student to batches, and scheduling call, demo or counselling activities. onCreate
 * needs the enquiry, the current tutor and the editable flag in the intent. It then binds views,
 * injects the presenter and attaches itself as the presenter's view, after which setupViews builds
 * the toolbar, the activity list and the status sheet and asks for the activities. Work is handed
 * to the presenter, and the EnquiryView callbacks implemented here refresh the screen. The
 * dataChanged flag records changes, so the back press returns RESULT_OK instead of
 * RESULT_CANCELED.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.enquiry.EnquiryActivity;
import co.valmera.app.data.model.enquiry.EnquiryListActivityModel;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemActivity;
import co.valmera.app.ui.tutor.enquiry.details.history.EnquiryHistoryActivity;
import co.valmera.app.ui.tutor.enquiry.edit.EditEnquiryActivity;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.ui.common.components.dialogs.TimePickerFragment;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.ui.tutor.enquiry.details.EnquiryView;
import co.valmera.app.ui.tutor.enquiry.details.Presenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class EnquiryDetailsActivity extends BaseActivity implements EnquiryView {

    @Inject
    public Presenter<EnquiryView> presenter;
    @BindView(R.id.tv_name)
    public TextView tv_name;
    @BindView(R.id.tv_subject)
    public TextView tv_subject;
    @BindView(R.id.tv_source)
    public TextView tv_source;
    @BindView(R.id.tv_dot)
    public TextView tv_dot;
    @BindView(R.id.tv_mobile)
    public TextView tv_mobile;
    @BindView(R.id.tv_lead)
    public TextView tv_lead;
    @BindView(R.id.tv_notes)
    public TextView tv_notes;
    @BindView(R.id.civ_enquiry_status)
    public CircularImageView civ_enquiry_status;
    @BindView(R.id.tv_enquiry_status)
    public TextView tv_enquiry_status;
    @BindView(R.id.rv_activities)
    public RecyclerView rv_activities;
    @BindView(R.id.ll_enquiry_batchdata)
    public LinearLayout ll_enquiry_batchdata;
    @BindView(R.id.tv_enquiry_batchdata)
    public TextView tv_enquiry_batchdata;


    /**
     * Taken from the intent. It is replaced when an edit returns, and its status is changed in
     * place after a status update.
     */
    public Enquiry enquiry;
    /**
     * Built once by setupStatusDialog and shown again on every onEditStatusClicked.
     */
    public BottomSheetDialog statusDialog;
    public EnquiryActivitiesAdapter activitiesAdapter;
    /**
     * Shared by the two pickers. pickActivityDate sets the day, then pickActivityTime adds the
     * hour and minute and turns the result into the activity's end time.
     */
    public Calendar calendar;
    /**
     * Set after an edit result, a status update or a newly scheduled activity. onBackPressed uses
     * it to choose between RESULT_OK and RESULT_CANCELED.
     */
    public boolean dataChanged;
    /**
     * Read from the intent and passed on to EditEnquiryActivity. It is not checked anywhere else
     * here.
     */
    public boolean editable = true;
    public TutorBaseModel currentTutor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_details);
        // All three extras must be present, so the false default of getBooleanExtra is never used.
        // If any extra is missing, the screen shows a toast and closes before views are bound or
        // the presenter is injected.
        if (getIntent() != null && getIntent().getParcelableExtra("param_enquiry") != null
                && getIntent().hasExtra("PARAM_CURRENT_TUTOR") && getIntent().hasExtra("PARAM_IS_EDITABLE")) {
            enquiry = getIntent().getParcelableExtra("param_enquiry");
            currentTutor = getIntent().getParcelableExtra("PARAM_CURRENT_TUTOR");
            editable = getIntent().getBooleanExtra("PARAM_IS_EDITABLE", false);
            // Order matters: the views and the presenter must exist before setupViews uses them.
            initDependencies();
            setupViews();
        } else {
            showToast("Error in displaying Enquiry !!");
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_enquiry_details, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // presenter stays null when onCreate closed early because of missing intent extras.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * Returns true unconditionally, so every action guarded by it in this class goes ahead.
     */
    public final boolean canModify() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches call finishWithResult, so the toolbar's up button always returns
        // RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            if (dataChanged) {
                finishWithResult();
            } else {
                finishWithResult();
            }
            return true;
        } else if (item.getItemId() == R.id.item_edit) {
            onEditEnquiryClicked();
            return true;
        } else if (item.getItemId() == R.id.item_delete) {
            if (canModify()) {
                showDeleteDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9055 is the request code sent by onEditEnquiryClicked. The returned enquiry replaces the
        // one held here and the header is bound again; data is expected to be non-null with
        // RESULT_OK.
        if (requestCode == 9055 && resultCode == RESULT_OK) {
            dataChanged = true;
            enquiry = data.getParcelableExtra("param_enquiry");
            bindEnquiryDetails();
        }else if(requestCode == 1234 && resultCode == RESULT_OK){
            if (enquiry.getName() != null && enquiry.getMobile() != null) {
                presenter.addStudentToBatches(enquiry.getName(), enquiry.getMobile(), data.getParcelableArrayListExtra("param_selected_items"), enquiry.getId());
            } else {
                showToast("Not enough details");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without any change, the caller gets RESULT_CANCELED.
        if (dataChanged) {
            finishWithResult();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public final void showDeleteDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance("Cancel", "Delete", "Delete Enquiry?", "Are you sure you want to delete this enquiry.");
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // The last argument is -1 when the selected tutor is the current user and the
                // selected tutor's id otherwise. For example, selected 12 and current 12 gives -1,
                // while selected 12 and current 5 gives 12. The same expression appears in every
                // presenter request below.
                presenter.deleteEnquiry(enquiry.getId(), presenter.getSelectedTutorId() == presenter.getCurrentUserId() ? -1 : presenter.getSelectedTutorId());
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
    }

    @Override
    public void onEnquiryDeleted() {
        AnalyticsManager.getInstance().initialize(this);
        Analytics.logEvent("Enquiry Delete");
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    /**
     * Runs during setup and again after a student is added; the rows arrive in
     * onEnquiryActivitiesLoaded.
     */
    public final void loadEnquiryActivities() {
        presenter.fetchEnquiryActivities(enquiry.getId(), presenter.getSelectedTutorId() == presenter.getCurrentUserId() ? -1 : presenter.getSelectedTutorId());
    }


    @OnClick(R.id.tv_sms_enquiry)
    public void onSmsEnquiryClicked() {
        Intent intent = new Intent(this, CreateMessageActivity.class);
        intent.putExtra("param_message_type", "TYPE_ENQUIRY_SMS");
        intent.putExtra("PARAM_ENQUIRY_ID", enquiry.getId());
        intent.putExtra("CARETAKER_TUTOR_ID", presenter.getSelectedTutorId() == presenter.getCurrentUserId() ? -1 : presenter.getSelectedTutorId());
        intent.putExtra("PARAM_ENQUIRY_MOBILE", enquiry.getMobile());
        startActivityForResult(intent, 69);
    }

    @OnClick(R.id.tv_call_enquiry)
    public void onContactEnquiryClicked() {
        ErrorLogger.callNumber(this, enquiry.getMobile());
    }

    @OnClick(R.id.tv_add_demo_activity)
    public void addDemoActivityClicked() {
        if (canModify()) {
            // Each of the three add buttons builds a new activity with only its type set, then
            // goes through the date picker and the time picker before anything is sent.
            EnquiryActivity enquiryActivity = new EnquiryActivity();
            enquiryActivity.setType("demo");
            pickActivityDate(enquiryActivity);
        }
    }

    @OnClick(R.id.tv_add_call_activity)
    public void addCallActivityClicked() {
        if (canModify()) {
            EnquiryActivity enquiryActivity = new EnquiryActivity();
            enquiryActivity.setType("call");
            pickActivityDate(enquiryActivity);
        }
    }

    @OnClick(R.id.tv_add_student)
    public void onAddToBatchClicked() {
        // The batches come back through onBatchesLoaded, which opens the multi-select screen.
        presenter.fetchBatches();
    }

    @OnClick(R.id.tv_add_counselling_activity)
    public void addCounsellingActivityClicked() {
        if (canModify()) {
            EnquiryActivity enquiryActivity = new EnquiryActivity();
            enquiryActivity.setType("counselling");
            pickActivityDate(enquiryActivity);
        }
    }

    @OnClick(R.id.tv_enquiry_history)
    public void onEnquiryHistoryClicked() {
        Intent intent = new Intent(this, EnquiryHistoryActivity.class);
        intent.putExtra("param_enquiry", enquiry);
        startActivity(intent);
    }

    @OnClick(R.id.ll_edit_status)
    public void onEditStatusClicked() {
        if (canModify()) {
            // statusDialog exists here because setupViews built it during onCreate.
            statusDialog.show();
        }
    }

    @OnClick(R.id.tv_edit)
    public void onEditEnquiryClicked() {
        if (canModify()) {
            Intent intent = new Intent(this, EditEnquiryActivity.class);
            intent.putExtra("param_enquiry", enquiry);
            intent.putExtra("PARAM_IS_EDITABLE", editable);
            startActivityForResult(intent, 9055);
        }
    }

    public final void setupViews() {
        setupToolbar();
        bindEnquiryDetails();
        ViewCompat.setNestedScrollingEnabled(rv_activities, false);
        rv_activities.setHasFixedSize(true);
        rv_activities.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list. onEnquiryActivitiesLoaded fills it in place through
        // updateActivities.
        activitiesAdapter = new EnquiryActivitiesAdapter(this, new ArrayList<>(), presenter);
        // Tapping a row's status label opens the done/missed sheet for that activity.
        activitiesAdapter.setListener(enquiryActivity -> {
            if (canModify()) {
                showMarkActivityDialog(enquiryActivity);
            }
        });
        rv_activities.setAdapter(activitiesAdapter);
        setupStatusDialog();
        // Runs last so the adapter already exists when the activities are delivered.
        loadEnquiryActivities();
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(enquiry.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void bindEnquiryDetails() {
        tv_name.setText(enquiry.getName());
        tv_subject.setText(enquiry.getSubject());

        // The dot between source and mobile is hidden when either of them is empty. This method
        // never makes the dot visible again.
        if (DateUtils2.isNotEmpty(enquiry.getSource())) {
            tv_source.setVisibility(View.VISIBLE);
            tv_source.setText(enquiry.getSource());
        } else {
            tv_source.setVisibility(View.GONE);
            tv_dot.setVisibility(View.GONE);
        }

        if (DateUtils2.isNotEmpty(enquiry.getMobile())) {
            tv_mobile.setVisibility(View.VISIBLE);
            tv_mobile.setText(enquiry.getMobile());
        } else {
            tv_dot.setVisibility(View.GONE);
            tv_mobile.setVisibility(View.GONE);
        }

        // A known status shows its name and its parsed colour code. An unknown one shows the raw
        // status in upper case with royal blue, which requires getStatus to be non-null.
        EnquiryStatus enquiryStatus = EnquiryStatus.valueOfStatusValue(enquiry.getStatus());
        if (enquiryStatus != null) {
            tv_enquiry_status.setText(enquiryStatus.getName());
            civ_enquiry_status.setColorFilter(Color.parseColor(enquiryStatus.getColorCode()));
        } else {
            tv_enquiry_status.setText(enquiry.getStatus().toUpperCase());
            civ_enquiry_status.setColorFilter(ContextCompat.getColor(this, R.color.royalblue));
        }

        if (!TextUtils.isEmpty(enquiry.getAssignedLeadName())) {
            tv_lead.setVisibility(View.VISIBLE);
            // For example, a lead named Lead gives "Assigned To Lead".
            tv_lead.setText(String.format(Locale.ENGLISH, "Assigned To %s", enquiry.getAssignedLeadName()));
        } else {
            tv_lead.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(enquiry.getNotes())) {
            tv_notes.setText(enquiry.getNotes());
        } else {
            tv_notes.setText("No notes provided !!");
        }
    }

    public final void initDependencies() {
        // The Unbinder is handed to BaseActivity. The activity component then fills presenter, and
        // setView attaches this activity so the callbacks reach it.
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }


    @Override
    public void onBatchesLoaded(ArrayList<BatchBaseModel> selectedItems) {
        Intent intent = new Intent(EnquiryDetailsActivity.this, SelectMultiItemActivity.class);
        // The loaded batches are offered as the selectable list. The chosen ones come back in
        // onActivityResult under request code 1234.
        intent.putParcelableArrayListExtra("param_selectable_list", selectedItems);
        intent.putExtra("PARAM_ENQUIRY_ID", enquiry.getId());
        startActivityForResult(intent, 1234);
    }

    public void pickActivityDate(final EnquiryActivity enquiryActivity) {
        // A new calendar for each pick, so the pickers open at the current date and time.
        calendar = Calendar.getInstance();
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is now, so earlier days cannot be chosen. A past time on today is caught
        // later in pickActivityTime.
        fragment.setMinDate(Calendar.getInstance().getTimeInMillis());
        fragment.setListener((year, month, date) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            // Only the date fields change. Hour and minute still hold the moment the calendar was
            // created, and they become the time picker's starting value.
            calendar.set(Calendar.DATE, date);
            pickActivityTime(enquiryActivity);
        });
        fragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    public final void pickActivityTime(final EnquiryActivity enquiryActivity) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerFragment.setTimeSetListener((hour, minute) -> {
            // The check runs before the calendar is changed. A rejected time reopens the picker,
            // and this repeats until a later time is chosen or the picker is dismissed.
            if (presenter.isBeforeCurrentTime(calendar, hour, minute)) {
                showToast("Enquiry activity time should be after current time !!");
                pickActivityTime(enquiryActivity);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                enquiryActivity.setEndTime(presenter.getTimeString(calendar));
                // Set as soon as the request is sent, before onEnquiryActivityAdded arrives.
                dataChanged = true;
                presenter.addEnquiryActivity(enquiry.getId(), enquiryActivity, presenter.getSelectedTutorId() == presenter.getCurrentUserId() ? -1 : presenter.getSelectedTutorId());
            }
        });
        timePickerFragment.show(getSupportFragmentManager(), TimePickerFragment.TAG);
    }

    @Override
    public void onStudentAdded() {
        showToast("Student Added");
        loadEnquiryActivities();
    }

    @Override
    public void onInvalidContactNumber() {
        showError("Check Contact Number");
    }


    /**
     * A new sheet is built for each tap. "Done" and "missed" both close the sheet and send that
     * status for this activity's id.
     */
    public final void showMarkActivityDialog(EnquiryActivity followup) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        // Inflated with no parent because the bottom sheet takes the view as its content.
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_mark_activity, null);
        LinearLayout llMarkDone = view.findViewById(R.id.ll_mark_done);
        LinearLayout llMarkMissed = view.findViewById(R.id.ll_mark_missed);
        llMarkDone.setOnClickListener(view1 -> {
            bottomSheetDialog.dismiss();
            presenter.updateActivityStatus(enquiry.getId(), followup.getId(), "done", presenter.getSelectedTutorId() == presenter.getCurrentUserId() ? -1 : presenter.getSelectedTutorId());
        });
        llMarkMissed.setOnClickListener(view1 -> {
            bottomSheetDialog.dismiss();
            presenter.updateActivityStatus(enquiry.getId(), followup.getId(), "missed", presenter.getSelectedTutorId() == presenter.getCurrentUserId() ? -1 : presenter.getSelectedTutorId());
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(view1 -> bottomSheetDialog.dismiss());
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    public final void setupStatusDialog() {
        statusDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_update_status, null);
        RecyclerView rv_statuses = view.findViewById(R.id.rv_statuses);
        rv_statuses.setHasFixedSize(true);
        rv_statuses.setLayoutManager(new LinearLayoutManager(this));
        // Lists every status from EnquiryStatus.getEnquiryStatuses. Picking one closes the sheet,
        // and the screen changes only once onEnquiryStatusUpdated arrives.
        EnquiryStatusAdapter statusAdapter = new EnquiryStatusAdapter(this, EnquiryStatus.getEnquiryStatuses());
        statusAdapter.setListener(new EnquiryStatusAdapter.OnStatusClickListener() {
            @Override
            public void onStatusClicked(EnquiryStatus enquiryStatus) {
                statusDialog.dismiss();
                presenter.updateEnquiryStatus(enquiry.getId(), enquiryStatus, presenter.getSelectedTutorId() == presenter.getCurrentUserId() ? -1 : presenter.getSelectedTutorId());
            }
        });
        rv_statuses.setAdapter(statusAdapter);
        view.findViewById(R.id.tv_cancel).setOnClickListener(view1 -> statusDialog.dismiss());
        statusDialog.setContentView(view);
    }

    @Override
    public void onEnquiryStatusUpdated(EnquiryStatus enquiryStatus) {
        dataChanged = true;
        // Only the status value is copied into the held enquiry. The whole header is then bound
        // again from it.
        enquiry.setStatus(enquiryStatus.getValue());
        bindEnquiryDetails();
    }

    @Override
    public void onEnquiryActivityAdded() {
        AnalyticsManager.getInstance().initialize(this);
        Analytics.logEvent("Enquiry Activity Add");
    }

    @Override
    public void onEnquiryActivitiesLoaded(EnquiryListActivityModel enquiryListActivityModel) {

        // Two separate try blocks, so a failure reading the batch data does not stop the list
        // update. An exception in either, such as a null model, is printed, and that part of the
        // screen stays as it was.
        try {
            if(!TextUtils.isEmpty(enquiryListActivityModel.getEnquiryActivityModel().getBatchData())){
                // The batch row is only ever shown here, never hidden.
                ll_enquiry_batchdata.setVisibility(View.VISIBLE);
                tv_enquiry_batchdata.setText(enquiryListActivityModel.getEnquiryActivityModel().getBatchData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            activitiesAdapter.updateActivities(enquiryListActivityModel.getEnquiryActivityModel().getEnquiryActivities());
        } catch (Exception e) {
            e.printStackTrace();
      }
    }

}
