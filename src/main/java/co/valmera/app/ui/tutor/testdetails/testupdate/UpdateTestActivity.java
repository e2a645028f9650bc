/*
 * Lets a tutor edit the timings of an existing test, then saves the change through the presenter
 * and returns the new time to the caller. onCreate reads the test, batch and student id lists from
 * the intent, injects the presenter and parses the stored times into Calendar fields in
 * loadTestTimes, then shows TestTypeFragment. When that fragment reports the test through
 * onTestReady, TestTimingsFragment replaces it, and its listener callbacks overwrite the Calendar
 * fields and test flags as the user picks values. onSettingsDone turns those Calendars back into
 * strings on testModel and calls presenter.updateTest. onTestUpdated then returns the saved time
 * and closes the screen.
 */
package co.valmera.app.ui.tutor.testdetails.testupdate;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestPresenter;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.Analytics.OnlineTestType;
import co.valmera.app.utils.Analytics.TestType;
import co.valmera.app.utils.Analytics.YesNo;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;

/**
 * All the Calendar fields, testModel and numberOfAttempts are shared between the fragment
 * callbacks, which write them, and onSettingsDone and the fragment factories, which read them.
 */
public class UpdateTestActivity extends BaseActivity implements UpdateTestView, TestTimingsFragment.TimingsListener,
        TestTypeFragment.TestTypeListener {

    @Inject
    public UpdateTestPresenter<UpdateTestView> presenter;

    /**
     * Which fields are filled depends on the test kind: start, end and result are used for online
     * CLP_CMS tests, and date and time for every other test.
     */
    public Calendar timeCalendar, dateCalendar, startCalendar, endCalendar, resultCalendar;

    public int studentsInTest;
    public TestBaseModel testModel;
    public BatchBaseModel batchModel;
    public FragmentTransaction fragmentTransaction;
    public long numberOfAttempts;

    @Override
    public void onBatchesLoaded(ArrayList<BatchBaseModel> batches) {

    }

    @Override
    public void setSendSms(boolean sendSms) {
        testModel.setSendSMS(sendSms);
    }

    /**
     * Stores the reminder choice as an int flag: true becomes 1 and false becomes 0.
     */
    @Override
    public void setRemindSms(boolean remindSms) {
        if (remindSms) {
            testModel.setResultSMS(1);
        } else {
            testModel.setResultSMS(0);
        }
    }

    @Override
    public void onBatchSelected(BatchBaseModel selectedBatchModel) {

    }

    /**
     * Writes the picked times into testModel in valmera_date_format and sends the update. The
     * timestamps passed to the presenter follow the same branch that filled the model.
     */
    @Override
    public void onSettingsDone() {

        String startTimeStamp = null, endTimeStamp = null;

        // Online CLP_CMS tests keep separate start, end and optional result times. All other tests
        // fold the picked date and time into one value.
        if (testModel.getTestType() == TestType.Online.getValue() && testModel.getOnlineTestType() == OnlineTestType.CLP_CMS.getValue()) {
            testModel.setStartTime(DateUtils2.formatDate(startCalendar.getTime(), getString(R.string.valmera_date_format)));
            testModel.setEndTime(DateUtils2.formatDate(endCalendar.getTime(), getString(R.string.valmera_date_format)));
            // A result time is kept only when result checking is YES and a result Calendar exists.
            // Otherwise it is cleared to null so no earlier value is sent.
            if (testModel.getResultCheck() == YesNo.YES.getValue() && resultCalendar != null) {
                testModel.setResultTime(DateUtils2.formatDate(resultCalendar.getTime(), getString(R.string.valmera_date_format)));
            } else {
                testModel.setResultTime(null);
            }
            endTimeStamp = testModel.getEndTime();
            testModel.setNumberOfAttempts(numberOfAttempts);
            startTimeStamp = testModel.getStartTime();
        } else {
            // Copies only hour and minute onto the picked day. With the day on dateCalendar and
            // timeCalendar at 14:30, the result is that day at 14:30, and seconds stay as they
            // were. loadTestTimes sets both fields to the same Calendar, so this step changes
            // nothing until a callback supplies a separate one.
            dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
            String endTime = DateUtils2.formatDate(dateCalendar.getTime(), getString(R.string.valmera_date_format));
            // The single combined value goes to the end time for online tests and to the start
            // time for offline tests, but it is always passed to the presenter as the end
            // timestamp.
            if (testModel.getTestType() == TestType.Online.getValue()) {
                testModel.setEndTime(endTime);
            } else {
                testModel.setStartTime(endTime);
            }
            endTimeStamp = endTime;
        }

        // startTimeStamp is non-null only on the CLP_CMS branch.
        presenter.updateTest(testModel, endTimeStamp, startTimeStamp);
    }

    @Override
    public void onTestUpdated(String testTime) {
        // Only offline test edits are reported to analytics.
        if (testModel.getTestType() == TestType.Offline.getValue()) {
            trackAction("Offline test edit save", testModel);
        }
        // Returns the saved time to the caller under "param_test_time" with result code 5022.
        Intent intent = new Intent();
        intent.putExtra("param_test_time", testTime);
        setResult(5022, intent);
        finish();
    }

    @Override
    public void setResultCheck(int resultCheck) {
        testModel.setResultCheck(resultCheck);
    }

    @Override
    public void initAnalytics() {
       AnalyticsManager.getInstance().init(this);
       Analytics.trackScreen("Test Update");
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return activityComponent;
    }

    @Override
    public void onTimeSelected(Calendar timeCalendar) {
        this.timeCalendar = timeCalendar;
    }

    @Override
    public void onEndTimeSelected(Calendar endCalendar) {
        this.endCalendar = endCalendar;
    }

    @Override
    public void onResultTimeSelected(Calendar resultCalendar) {
        this.resultCalendar = resultCalendar;
    }

    @Override
    public void onDateSelected(Calendar dateCalendar) {
        this.dateCalendar = dateCalendar;
    }

    @Override
    public void setNumberOfAttempts(long numberOfAttempts) {
        this.numberOfAttempts = numberOfAttempts;
    }

    /**
     * Finishes at once rather than popping the back stack, so the timings fragment added to it is
     * never popped by the back key.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The test type fragment hands the test back here, and the timings step starts from that
     * object.
     */
    @Override
    public void onTestReady(TestBaseModel testModel) {
        this.testModel = testModel;
        showTimingsFragment();
    }

    @Override
    public void onTestTypeChanged(int testType) {
    }

    @Override
    public void onStartTimeSelected(Calendar startCalendar) {
        this.startCalendar = startCalendar;
    }

    /**
     * The layout must provide frame_layout and toolbar, because the fragment transactions and
     * setupToolbar look them up by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);
        ArrayList<Integer> selectedStudentIds = getIntent().getIntegerArrayListExtra("param_selected_student_ids");
        ArrayList<Integer> unselectedStudentIds = getIntent().getIntegerArrayListExtra("param_unselected_student_ids");
        // Falls back to -1 when the intent has no student count.
        studentsInTest = getIntent().getIntExtra("param_students_in_test", -1);
        // Ends the screen if any required extra is missing. The return keeps the later lines from
        // running without a test or batch.
        if (getIntent() == null || getIntent().getParcelableExtra("param_batch_details") == null
                || getIntent().getParcelableExtra("param_test") == null
                || selectedStudentIds == null || unselectedStudentIds == null) {
            showToast("Error updating test !!\nTry again");
            finish();
            return;
        }
        batchModel = getIntent().getParcelableExtra("param_batch_details");
        testModel = getIntent().getParcelableExtra("param_test");
        // The student id lists from the intent are attached to the test model so the update can
        // carry the selection.
        testModel.setUnselectedIds(unselectedStudentIds);
        testModel.setSelectedIds(selectedStudentIds);
        numberOfAttempts = testModel.getNumberOfAttempts();
        // Injection must come before loadTestTimes, because the fragments it leads to can call
        // back into methods that use the presenter.
        setupDependencies();
        loadTestTimes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The Calendars are passed in as they are at this moment, which includes any values from
     * loadTestTimes or from earlier callbacks.
     */
    public final void showTimingsFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, TestTimingsFragment.newInstance(batchModel, testModel, dateCalendar, timeCalendar, startCalendar, endCalendar, resultCalendar, true), TestTimingsFragment.TAG);
        // This entry goes on the back stack. The test type fragment in showTestTypeFragment does
        // not.
        fragmentTransaction.addToBackStack(TestTimingsFragment.TAG);
        fragmentTransaction.commit();
    }

    public final void showTestTypeFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, TestTypeFragment.newInstance(testModel, null, batchModel, true, studentsInTest), TestTypeFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * presenter is null until inject runs, and setView links it back to this activity for the
     * update callbacks.
     */
    public final void setupDependencies() {
        setUnBinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Edit Test Timings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Stored times are parsed with the GMT "Z" format, but onSettingsDone writes them back with
     * valmera_date_format.
     */
    public final void loadTestTimes() {
        setupToolbar();
        // Parses only the fields the timings screen will edit. toCalendar receives the stored
        // string and the GMT "Z" pattern.
        if (testModel.getTestType() == TestType.Online.getValue()) {
            if (testModel.getOnlineTestType() == OnlineTestType.CLP_CMS.getValue()) {
                startCalendar = DateUtils2.toCalendar(testModel.getStartTime(), getString(R.string.date_format_Z_gmt));
                endCalendar = DateUtils2.toCalendar(testModel.getEndTime(), getString(R.string.date_format_Z_gmt));
                resultCalendar = DateUtils2.toCalendar(testModel.getResultTime(), getString(R.string.date_format_Z_gmt));
            } else {
                // Both fields point to one Calendar object, which onSettingsDone relies on when it
                // merges hour and minute.
                dateCalendar = timeCalendar = DateUtils2.toCalendar(testModel.getEndTime(), getString(R.string.date_format_Z_gmt));
            }
        } else {
            dateCalendar = timeCalendar = DateUtils2.toCalendar(testModel.getStartTime(), getString(R.string.date_format_Z_gmt));
        }
        showTestTypeFragment();
    }

    /**
     * Sends the action, batch id and test name as one event. Any exception is logged and
     * swallowed, so an analytics error cannot stop onTestUpdated from setting the result and
     * finishing.
     */
    public final void trackAction(String action, TestBaseModel testBaseModel) {
        try {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("ACTION", action);
            hashMap.put("batchId", testBaseModel.getBatchId());
            hashMap.put("testName", testBaseModel.getTestName());
            co.valmera.app.data.analytics.AnalyticsTracker.trackEvent(hashMap,this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
