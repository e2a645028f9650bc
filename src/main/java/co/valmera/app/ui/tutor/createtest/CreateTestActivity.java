/*
 * Runs a multi-step wizard that assigns a test to the batch passed in the launching intent,
 * swapping one fragment at a time into a single frame. The activity owns one shared TestBaseModel
 * and a set of cached selections (subject, chapter, topics, timings). The fragments report choices
 * back through listener callbacks, and the activity keeps those values so each screen can be
 * rebuilt when the user goes back. currentFragmentTag records which screen is showing and drives
 * the back navigation, toolbar titles and the "Step x/y" menu label. Offline tests go from type
 * straight to timings, while online tests pass through subject, chapter and topic screens first.
 * onSettingsDone turns the collected timings into formatted strings and hands the finished model
 * to the presenter.
 */
package co.valmera.app.ui.tutor.createtest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity;
import co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment;
import co.valmera.app.ui.tutor.createtest.selecttopic.SelectTopicFragment;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener;
import co.valmera.app.ui.tutor.createtest.CreateTestView;
import co.valmera.app.ui.tutor.createtest.Presenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;

public class CreateTestActivity extends BaseActivity implements CreateTestView,
        TestTypeFragment.TestTypeListener,
        SelectChapterFragment.ChapterListener,
        SelectTopicFragment.TopicSelectionListener,
        TestTimingsFragment.TimingsListener {

    /**
     * Presenter that supplies user identity, loads subjects and batch settings, and creates the
     * test; it is usable only after bindAndAttach has injected it and set this view.
     */
    @Inject
    public Presenter<CreateTestView> presenter;
    //Activity Variables
    public FragmentTransaction fragmentTransaction;
    /**
     * Tag of the screen the activity believes is showing; handleBackNavigation and both menu
     * callbacks compare against it, so every show method updates it.
     */
    public String currentFragmentTag;
    public Toolbar toolbar;

    //Shared Variables between all the fragments
    public BatchBaseModel batch;
    /**
     * Single test model built in initTestModel and passed to each fragment; callbacks such as
     * onTestReady, onTestChanged and onTestUpdated replace it with the fragment's returned
     * instance.
     */
    public TestBaseModel test;
    public ArrayList<BatchBaseModel> batchList;
    public BatchBaseModel selectedBatch;

    //Chapters variable
    public Selectable selectedChapter;
    /**
     * Chapter list cached from the chapter screen so it can be rebuilt on back navigation; it is
     * cleared when the subject changes.
     */
    public ArrayList<NameId> nameIds;

    //Topic variables
    public Selectable selectedTopic;
    /**
     * Topics for the current chapter, plus the chosen topics, both passed to the topic screen;
     * onTestChanged clears them whenever the chapter differs.
     */
    public ArrayList<Topic> chapterTopics;
    public ArrayList<Topic> selectedTopics;

    //Timings variables
    public Calendar testDate;
    /**
     * Calendars picked on the timings screen and passed back into it when it is rebuilt;
     * onSettingsDone reads them according to the test type.
     */
    public Calendar testTime;
    public Calendar startDateTime;
    public Calendar endDateTime;
    public Calendar resultDateTime;
    /**
     * Defaults to one attempt until setNumberOfAttempts is called; it is only copied into the test
     * for online tests of the CLP_CMS kind.
     */
    public long numberOfAttempts = 1;
    /**
     * Filled by onSubjectsLoaded. Its size decides whether the subject screen is shown and whether
     * the wizard counts four or five steps.
     */
    public ArrayList<NameId> subjects = new ArrayList<>();
    public Selectable selectedSubject;
    public String errorMessage;
    /**
     * Set to true by onBatchSettingsLoaded when the user is an owner or a co-owner setting of type
     * BATCH exists. It is never set back to false, and it gates the "Missing Information" dialog.
     */
    public Boolean hasAccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);

        // Without the batch extra there is nothing to build a test from, so the activity shows a
        // toast and closes before binding or injection happens.
        if (getIntent() != null && getIntent().getParcelableExtra("param_batch_details") != null) {
            batch = getIntent().getParcelableExtra("param_batch_details");
            // Injection must come first, because initTestModel calls the presenter.
            bindAndAttach();
            initTestModel();
        } else {
            showToast("Error creating test !!\nTry again");
            finish();
        }
    }

    public final void bindAndAttach() {
        // Binds views and registers the unbinder with the base activity, then injects this
        // activity so the presenter field is set before setView links it back.
        setUnBinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    public final void initTestModel() {
        toolbar = findViewById(R.id.toolbar);

        //Initialize test data
        test = new TestBaseModel();
        test.setUserId(presenter.getUserId());
        test.setTutorName(presenter.getTutorName());
        test.setBatchCode(batch.getBatchCode());
        test.setBatchName(batch.getName());
        test.setSubjectId(batch.getSubjectId());
        test.setSubjectName(batch.getSubjectName());
        test.setBatchId(batch.getBatchId());
        // Records the launching batch as the selected one so the type screen opens with it.
        onBatchSelected(batch);

        setupCloseToolbar();
        // The first screen is shown before the subject and settings requests go out. batchList is
        // still null here because nothing has filled it yet.
        showTestTypeFragment();
        presenter.fetchBatchSubjects(batch.getBatchCode());
        presenter.fetchBatchSettings(batch.getBatchId(), batch.getCourseId());
    }

    public final void setupCloseToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Assign a test");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupSubjectToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select subject");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupChapterToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select chapter");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupTopicToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select topic");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupTimingsToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);

        // Offline tests pick a single time, PRO_PROFS online tests pick a deadline, and any other
        // online test picks a start and end time. This matches the branches in onSettingsDone.
        if (test.getTestType() == Analytics.TestType.Offline.getValue()) {
            getSupportActionBar().setTitle("Select test time");
        } else {
            if (test.getOnlineTestType() == Analytics.OnlineTestType.PRO_PROFS.getValue()) {
                getSupportActionBar().setTitle("Select a deadline");
            } else {
                getSupportActionBar().setTitle("Select start/end time");
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void showTestTypeFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The last two arguments are passed as false and -1 on every call from this activity.
        TestTypeFragment testTypeFragment = TestTypeFragment.newInstance(test, batchList, selectedBatch, false, -1);
        fragmentTransaction.replace(R.id.frame_layout, testTypeFragment, TestTypeFragment.TAG);
        fragmentTransaction.addToBackStack(TestTypeFragment.TAG);
        fragmentTransaction.commit();
        currentFragmentTag = TestTypeFragment.TAG;
    }

    public final void showSubjectFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SelectSingleItemFragment selectSingleSubjectFragment = SelectSingleItemFragment.newInstance(subjects, false, true);

        // When the subject screen reports done, the selection is read back from it. If nothing was
        // chosen, the user is asked to select a subject and the wizard stays on this screen.
        selectSingleSubjectFragment.setDoneListener((ChildSelectionListener) () -> {
            Selectable selectable = selectSingleSubjectFragment.getSelectedItem();
            if (selectable != null) {
                selectedSubject = selectable;
                // Switching to a different subject clears the cached chapter and chapter list, so
                // the chapter screen does not preselect a chapter from the previous subject. The
                // item id must parse as an int, or Integer.parseInt throws.
                if (test.getSubjectId() != Integer.parseInt(selectable.getItemId())) {
                    onChapterChanged(null);
                    onChaptersChanged(null);
                }
                test.setSubjectId(Integer.parseInt(selectable.getItemId()));
                test.setSubjectName(selectable.getItemName());
                setupChapterToolbar();
                showChapterFragment();
            } else
                showToast("Please Select Subject");
        });

        // Restore the chosen subject when returning to the subject list
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
                    if (currentFragmentTag.equals(SelectSingleItemFragment.TAG) &&
                            selectedSubject != null)
                        selectSingleSubjectFragment.setSelectedItem(selectedSubject);
                }
        );

        // Each show method replaces the frame and also pushes an entry onto the back stack. Going
        // back here rebuilds the previous screen through handleBackNavigation rather than popping
        // that stack.
        fragmentTransaction.replace(R.id.frame_layout, selectSingleSubjectFragment, SelectSingleItemFragment.TAG);
        fragmentTransaction.addToBackStack(SelectSingleItemFragment.TAG);
        fragmentTransaction.commit();
        currentFragmentTag = SelectSingleItemFragment.TAG;
    }

    public final void showChapterFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Passes the cached chapter list and selection so a rebuilt chapter screen shows the
        // earlier choice.
        SelectChapterFragment selectChapterFragment = SelectChapterFragment.newInstance(test, nameIds, selectedChapter);
        fragmentTransaction.replace(R.id.frame_layout, selectChapterFragment, SelectChapterFragment.TAG);
        fragmentTransaction.addToBackStack(SelectChapterFragment.TAG);
        fragmentTransaction.commit();
        currentFragmentTag = SelectChapterFragment.TAG;
    }

    public final void showTopicFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // errorMessage comes from onTabSelected and is cleared together with the topics when the
        // chapter changes.
        SelectTopicFragment selectTopicFragment = SelectTopicFragment.newInstance(test, chapterTopics, selectedTopics, selectedTopic, errorMessage);
        fragmentTransaction.replace(R.id.frame_layout, selectTopicFragment, SelectTopicFragment.TAG);
        fragmentTransaction.addToBackStack(SelectTopicFragment.TAG);
        fragmentTransaction.commit();
        currentFragmentTag = SelectTopicFragment.TAG;
    }

    public final void showTestTimingsFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The stored calendars are passed back in, so returning to this screen keeps the times
        // already picked; they are null until picked.
        TestTimingsFragment testTimingsFragment = TestTimingsFragment.newInstance(batch, test, testDate, testTime, startDateTime, endDateTime, resultDateTime, false);
        fragmentTransaction.replace(R.id.frame_layout, testTimingsFragment, TestTimingsFragment.TAG);
        fragmentTransaction.addToBackStack(TestTimingsFragment.TAG);
        fragmentTransaction.commit();
        currentFragmentTag = TestTimingsFragment.TAG;
    }

    @Override
    public void onTestTypeChanged(int testType) {
        // Resets the toolbar to the close style, which is the one used on the first screen.
        test.setTestType(testType);
        setupCloseToolbar();
    }

    @Override
    public void onSubjectsLoaded(ArrayList<NameId> nameIds) {
        this.subjects.clear();
        // The list is refilled in place rather than reassigned. invalidateOptionsMenu then makes
        // onPrepareOptionsMenu recompute the step label, since the step count depends on how many
        // subjects there are.
        this.subjects.addAll(nameIds);
        invalidateOptionsMenu();
    }

    @Override
    public void onChaptersChanged(ArrayList<NameId> nameIds) {
        this.nameIds = nameIds;
    }

    @Override
    public void onTestReady(TestBaseModel test) {
        this.test = test;
        // Offline tests skip subject, chapter and topic selection and go straight to timings.
        if (test.getTestType() == Analytics.TestType.Offline.getValue()) {
            setupTimingsToolbar();
            showTestTimingsFragment();
        } else {
            if (subjects.size() > 0) {
                // With exactly one subject it is chosen automatically and the subject screen is
                // skipped. The same subject-change reset is used as in the subject screen's done
                // listener.
                if (subjects.size() == 1) {
                    Selectable selectable = subjects.get(0);
                    selectedSubject = selectable;
                    if (this.test.getSubjectId() != Integer.parseInt(selectable.getItemId())) {
                        onChapterChanged(null);
                        onChaptersChanged(null);
                    }
                    this.test.setSubjectId(Integer.parseInt(selectable.getItemId()));
                    this.test.setSubjectName(selectable.getItemName());
                    setupChapterToolbar();
                    showChapterFragment();
                } else {
                    setupSubjectToolbar();
                    showSubjectFragment();
                }
            } else {
                // No subjects means the online path cannot continue, so this dialog offers to open
                // batch editing. Its result comes back in onActivityResult under request code
                // 9432.
                Dialog popup = new MessageDialog(this, 4, R.drawable.ic_delete_dialog, "Missing Information", "We require few details regarding what subjects you teach to help you create online tests.", "ADD BATCH DETAILS", new MessageDialog.ConfirmListener() {
                    @Override
                    public void negativeBtnClick(int i) {

                    }

                    @Override
                    public void positiveBtnClick(int i) {
                        Intent intent = new Intent(CreateTestActivity.this, UpdateBatchActivity.class);
                        intent.putExtra("param_batch_details", batch);
                        intent.putExtra("OPEN_FROM_SETTINGS", false);
                        startActivityForResult(intent, 9432);
                    }
                }, true, "CANCEL", true);

                // Users without owner or co-owner access get an access error instead, because they
                // are not offered the batch editing dialog.
                if (hasAccess)
                    popup.show();
                else
                    showError(R.string.faculty_access_error);

            }

        }
    }

    @Override
    public void onBatchesLoaded(ArrayList<BatchBaseModel> batches) {
        // Kept only so it can be passed to the type screen when it is rebuilt.
        batchList = batches;
    }

    @Override
    public void onBatchSelected(BatchBaseModel batchBaseModel) {
        selectedBatch = batchBaseModel;
    }

    @Override
    public void onChapterChanged(Selectable selectable) {
        selectedChapter = selectable;
    }

    @Override
    public void onTutorTopicsUpdated(ArrayList<Topic> topics) {
        chapterTopics = topics;
    }

    @Override
    public void onAllTopicsUpdated(ArrayList<Topic> topics) {
        selectedTopics = topics;
    }

    @Override
    public void onTopicSelected(Selectable selectable) {
        selectedTopic = selectable;
    }

    /**
     * The fragment's model is compared with the current one before it replaces it.
     */
    @Override
    public void onTestChanged(TestBaseModel test) {
        // A missing chapter name on the current model, a different name, or a different id counts
        // as a chapter change. For example, going from chapter id 12 to 15 with the same name
        // still resets the topics.
        if (this.test.getChapterName() == null || !this.test.getChapterName().equals(test.getChapterName())
                || this.test.getChapterId() != test.getChapterId()) {
            // Clears the topic lists, the selected topic and the topic error, so the topic screen
            // starts empty for the new chapter.
            onAllTopicsUpdated(null);
            onTutorTopicsUpdated(null);
            onTopicSelected(null);
            onTabSelected(null);
        }
        this.test = test;
        setupTopicToolbar();
        showTopicFragment();
    }

    @Override
    public void onDateSelected(Calendar calendar) {
        testDate = calendar;
    }

    @Override
    public void onTimeSelected(Calendar calendar) {
        testTime = calendar;
    }

    @Override
    public void onTestUpdated(TestBaseModel test) {
        this.test = test;
        setupTimingsToolbar();
        showTestTimingsFragment();
    }

    @Override
    public void setNumberOfAttempts(long numberOfAttempts) {
        this.numberOfAttempts = numberOfAttempts;
    }

    @Override
    public void setResultCheck(int resultCheck) {
        test.setResultCheck(resultCheck);
    }

    @Override
    public void setSendSms(boolean sendSms) {
        test.setSendSMS(sendSms);
    }

    @Override
    public void setRemindSms(boolean sendSms) {
        // The SMS flag is stored as an int: true becomes 1 and false becomes 0.
        if (sendSms)
            test.setResultSMS(1);
        else
            test.setResultSMS(0);
    }

    @Override
    public void onTestCreated(TestBaseModel test) {
        // Creation succeeded, so the test is returned to the caller and the wizard closes.
        finishWithResult(test);
    }

    @Override
    public void onStartTimeSelected(Calendar calendar) {
        startDateTime = calendar;
    }

    @Override
    public void onEndTimeSelected(Calendar calendar) {
        endDateTime = calendar;
    }

    @Override
    public void onResultTimeSelected(Calendar calendar) {
        resultDateTime = calendar;
    }

    @Override
    public void onSettingsDone() {
        // Online CLP_CMS tests take explicit start, end and optional result calendars. Other
        // online tests take one date-plus-time moment as their end time, and non-online tests use
        // that moment as their start time.
        if (test.getTestType() == Analytics.TestType.Online.getValue()) {
            if (test.getOnlineTestType() == Analytics.OnlineTestType.CLP_CMS.getValue()) {
                // These calendars must have been picked on the timings screen, since getTime is
                // called on them directly. Every stored time is formatted with the app's date
                // format string.
                test.setStartTime(DateUtils2.formatDate(startDateTime.getTime(), getString(R.string.valmera_date_format)));
                test.setEndTime(DateUtils2.formatDate(endDateTime.getTime(), getString(R.string.valmera_date_format)));
                // A result time is kept only when result checking is YES and a result time was
                // picked. Otherwise it is cleared to null, so a stale value is not sent.
                if (test.getResultCheck() == Analytics.YesNo.YES.getValue() && resultDateTime != null)
                    test.setResultTime(DateUtils2.formatDate(resultDateTime.getTime(), getString(R.string.valmera_date_format)));
                else
                    test.setResultTime(null);
                test.setNumberOfAttempts(numberOfAttempts);
            } else {
                // cal is the same object as testDate, not a copy, so testDate itself gains the
                // picked hour and minute. For example, a date at midnight combined with a time of
                // 14:30 becomes that day at 14:30, with its seconds left unchanged.
                Calendar cal = testDate;
                cal.set(Calendar.HOUR_OF_DAY, testTime.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, testTime.get(Calendar.MINUTE));
                String dateString = DateUtils2.formatDate(cal.getTime(), getString(R.string.valmera_date_format));
                test.setEndTime(dateString);
            }
        } else {
            Calendar cal = testDate;
            cal.set(Calendar.HOUR_OF_DAY, testTime.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, testTime.get(Calendar.MINUTE));
            String dateString = DateUtils2.formatDate(cal.getTime(), getString(R.string.valmera_date_format));
            if (test.getTestType() == Analytics.TestType.Online.getValue()) {
                test.setEndTime(dateString);
            } else {
                test.setStartTime(dateString);
            }

        }
        // Analytics failures are caught and logged, so a reporting error cannot stop the test from
        // being created.
        try {
            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("ACTION", "Assign test");
            eventAttributes.put("batchCode", test.getBatchCode());
            eventAttributes.put("batchId", test.getBatchId());
            eventAttributes.put("subjectId", test.getSubjectId());
            eventAttributes.put("subjectName", test.getSubjectName());
            eventAttributes.put("chapterId", test.getChapterId());
            eventAttributes.put("chapterName", test.getChapterName());
            // Any type other than Offline is reported as Online.
            eventAttributes.put("testType", test.getTestType() == Analytics.TestType.Offline.getValue() ? "Offline" : "Online");
            eventAttributes.put("courseName", test.getCourseName());

            AnalyticsTracker.sendEvent(eventAttributes, this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // Submits the completed model. Success is expected to come back through onTestCreated.
        presenter.createTest(test);
    }

    @Override
    public void onTabSelected(String error) {
        // Stores the topic screen's error text so it can be shown again when that screen is
        // rebuilt.
        errorMessage = error;
    }

    @Override
    public void onBackPressed() {
        // Back press and the toolbar home button both go through the same tag-based navigation, so
        // the two stay consistent.
        handleBackNavigation();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);

        MenuItem item = menu.findItem(R.id.option_1);
        // Offline runs show two steps. Online runs show four steps when the single subject is
        // auto-selected, and five otherwise, including when no subjects have loaded yet. For
        // example, the chapter screen with three subjects reads "Step 3/5".
        if (test.getTestType() == Analytics.TestType.Offline.getValue()) {
            if (currentFragmentTag.equals(TestTypeFragment.TAG)) {
                item.setTitle("Step 1/2");
            } else {
                item.setTitle("Step 2/2");
            }
        } else {
            if (subjects.size() == 1) {
                if (currentFragmentTag.equals(TestTypeFragment.TAG)) {
                    item.setTitle("Step 1/4");
                } else if (currentFragmentTag.equals(SelectChapterFragment.TAG)) {
                    item.setTitle("Step 2/4");
                } else if (currentFragmentTag.equals(SelectTopicFragment.TAG)) {
                    item.setTitle("Step 3/4");
                } else if (currentFragmentTag.equals(TestTimingsFragment.TAG)) {
                    item.setTitle("Step 4/4");
                }
            } else {
                if (currentFragmentTag.equals(TestTypeFragment.TAG)) {
                    item.setTitle("Step 1/5");
                } else if (currentFragmentTag.equals(SelectSingleItemFragment.TAG)) {
                    item.setTitle("Step 2/5");
                } else if (currentFragmentTag.equals(SelectChapterFragment.TAG)) {
                    item.setTitle("Step 3/5");
                } else if (currentFragmentTag.equals(SelectTopicFragment.TAG)) {
                    item.setTitle("Step 4/5");
                } else if (currentFragmentTag.equals(TestTimingsFragment.TAG)) {
                    item.setTitle("Step 5/5");
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            handleBackNavigation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.option_1);
        if (test.getTestType() == Analytics.TestType.Offline.getValue()) {
            if (currentFragmentTag.equals(TestTypeFragment.TAG)) {
                item.setTitle("Step 1/2");
            } else {
                item.setTitle("Step 2/2");
            }
        } else {
            if (subjects.size() == 1) {
                if (currentFragmentTag.equals(TestTypeFragment.TAG)) {
                    item.setTitle("Step 1/4");
                } else if (currentFragmentTag.equals(SelectChapterFragment.TAG)) {
                    item.setTitle("Step 2/4");
                } else if (currentFragmentTag.equals(SelectTopicFragment.TAG)) {
                    item.setTitle("Step 3/4");
                } else if (currentFragmentTag.equals(TestTimingsFragment.TAG)) {
                    item.setTitle("Step 4/4");
                }
            } else {
                if (currentFragmentTag.equals(TestTypeFragment.TAG)) {
                    item.setTitle("Step 1/5");
                } else if (currentFragmentTag.equals(SelectSingleItemFragment.TAG)) {
                    item.setTitle("Step 2/5");
                } else if (currentFragmentTag.equals(SelectChapterFragment.TAG)) {
                    item.setTitle("Step 3/5");
                } else if (currentFragmentTag.equals(SelectTopicFragment.TAG)) {
                    item.setTitle("Step 4/5");
                } else if (currentFragmentTag.equals(TestTimingsFragment.TAG)) {
                    item.setTitle("Step 5/5");
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void handleBackNavigation() {
        // Leaving the first screen closes the wizard. Every other screen rebuilds its predecessor
        // and resets the toolbar to match.
        if (currentFragmentTag.equals(TestTypeFragment.TAG)) {
            finish();
        } else if ((currentFragmentTag.equals(SelectSingleItemFragment.TAG) || (currentFragmentTag.equals(SelectChapterFragment.TAG) && subjects.size() <= 1))) {
            showTestTypeFragment();
            currentFragmentTag = TestTypeFragment.TAG;
            setupCloseToolbar();
        } else if (currentFragmentTag.equals(SelectChapterFragment.TAG) && subjects.size() > 1) {
            setupSubjectToolbar();
            currentFragmentTag = SelectSingleItemFragment.TAG;
            showSubjectFragment();
        } else if (currentFragmentTag.equals(SelectTopicFragment.TAG)) {
            showChapterFragment();
            currentFragmentTag = SelectChapterFragment.TAG;
            setupChapterToolbar();
        } else if (currentFragmentTag.equals(TestTimingsFragment.TAG)) {
            // Offline tests reached timings directly from the type screen, so back leads there.
            // Online tests return to topic selection.
            if (test.getTestType() == Analytics.TestType.Offline.getValue()) {
                showTestTypeFragment();
                currentFragmentTag = TestTypeFragment.TAG;
                setupCloseToolbar();
            } else {
                showTopicFragment();
                currentFragmentTag = SelectTopicFragment.TAG;
                setupTopicToolbar();
            }
        }
    }

    public final void finishWithResult(TestBaseModel test) {
        if (test.getTestType() == Analytics.TestType.Online.getValue()) {
            // The event name depends on the test type, and the batch id comes from the launching
            // batch.
            trackEvent("Online test create", batch);
        } else {
            trackEvent("Offline test create", batch);
        }

        showToast("Test assigned successfully !!");
        Intent intent = new Intent();
        // Hands the created test back to the caller under "param_test", marked RESULT_OK, before
        // closing.
        intent.putExtra("param_test", test);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with code 12311 from the batch editing screen is acted on.
        if (requestCode == 9432 && resultCode == 12311) {
            BatchBaseModel batchBaseModel = data.getParcelableExtra("param_batch_details");
            // The new batch code is copied onto both the batch and the test, so the created test
            // uses the updated code. An empty code is ignored.
            if (batchBaseModel != null && !TextUtils.isEmpty(batchBaseModel.getBatchCode())) {
                batch.setBatchCode(batchBaseModel.getBatchCode());
                test.setBatchCode(batchBaseModel.getBatchCode());
            }
            // Settings are loaded again so hasAccess can be recomputed after the batch was edited.
            presenter.fetchBatchSettings(batch.getBatchId(), batch.getCourseId());
        }
    }

    @Override
    public void logTestCreated(TestBaseModel testBaseModel) {
        // The online/offline event is logged only when a tracker is available. The SMS events
        // below are sent either way.
        if (AnalyticsManager.getInstance().getTracker(this) != null) {
            if (testBaseModel.getTestType() == Analytics.TestType.Online.getValue()) {
                Analytics.logEvent("Online Test Create");
            } else {
                Analytics.logEvent("Offline Test Create");
            }
        }
        if (testBaseModel.getSendSMS()) {
            Analytics.logEvent("Test create SMS");
            Analytics.trackEvent(CreateTestActivity.this, "Test create SMS");
        } else {
            Analytics.logEvent("Test create NON SMS");
            Analytics.trackEvent(CreateTestActivity.this, "Test create NON SMS");
        }

    }

    @Override
    public void onBatchSettingsLoaded(BatchSettingsModel.BatchSettings batchSettings) {
        // Access is granted if the current user's id matches any owner's id.
        for (BatchOwner owner : batchSettings.getOwner()) {
            if (presenter.getUserId() == owner.getId()) {
                hasAccess = true;
            }
        }
        List<BatchCoownerSettingsModel> batchCoownerSettingsModels = batchSettings.getBatchCoownerSettings();
        // Any co-owner setting whose type is BATCH, compared ignoring case, also grants access.
        // The loop does not check which co-owner the setting belongs to.
        for (BatchCoownerSettingsModel model : batchCoownerSettingsModels) {
            if (model.getType().equalsIgnoreCase("BATCH")) {
                hasAccess = true;
            }
        }

    }

    public final void trackEvent(String event_name, BatchBaseModel batchDetails) {
        // Failures while building or sending the event are logged rather than thrown, so finishing
        // the wizard is never blocked.
        try {
            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("ACTION", event_name);
            eventAttributes.put("batchId", batchDetails.getBatchId());
            AnalyticsTracker.sendEvent(eventAttributes, CreateTestActivity.this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public ActivityComponent getActivityComponent() {
        // Returns the component held by the base activity, which bindAndAttach uses to inject this
        // activity.
        return activityComponent;
    }
}
