/*
 * Collects a batch's name, code and start date, plus its category, course and subjects when the
 * presenter reports edit mode, and hands a built BatchBaseModel to the host through
 * BatchSubmitListener. newInstance packs the arguments; setUp passes them and the category list to
 * the presenter, wires listeners and fills the form. The presenter holds the lists, selections and
 * batch date that every handler reads and writes. Course and subject pickers run in SelectActivity
 * under request code 1234, and onActivityResult stores what comes back. Batch-code edits are
 * debounced by a Timer, checked on the handler's thread, and reported through setBatchCodeStatus,
 * which gates onSubmitClicked.
 */
package co.valmera.app.ui.tutor.createbatch.batchinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity;
import co.valmera.gca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import app.analytics.EventTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.common.widgets.listeners.DateSelectionListener;
import co.valmera.app.ui.tutor.createbatch.batchinfo.BatchInfoPresenter;
import co.valmera.app.ui.tutor.createbatch.batchinfo.BatchInfoView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.ErrorLogger;

/**
 * Acts as the MVP view for BatchInfoPresenter, as the category spinner's selection listener and as
 * the TextWatcher on the batch name field.
 */
public class BatchInfoFragment extends BaseFragment implements BatchInfoView, AdapterView.OnItemSelectedListener, TextWatcher {
    public static final String TAG = BatchInfoFragment.class.getSimpleName();

    @Inject
    public BatchInfoPresenter<BatchInfoView> presenter;
    @BindView(R.id.b_done)
    public Button b_done;
    @BindView(R.id.tv_batch_create_date)
    public TextView tv_batch_create_date;
    @BindView(R.id.et_batch_name)
    public EditText et_batch_name;
    @BindView(R.id.et_batch_code)
    public EditText et_batch_code;
    @BindView(R.id.tv_select_course)
    public TextView tv_select_course;
    @BindView(R.id.tv_select_subject)
    public TextView tv_select_subject;
    @BindView(R.id.ll_course)
    public LinearLayout ll_course;
    @BindView(R.id.ll_subjects)
    public LinearLayout ll_subjects;
    @BindView(R.id.ll_categories)
    public LinearLayout ll_categories;
    @BindView(R.id.spinner_categories)
    public Spinner spinner_categories;
    @BindView(R.id.iv_tick)
    public ImageView iv_tick;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.rl_progress_bar_batch_code)
    public RelativeLayout rl_progress_bar_batch_code;

    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; the
     * debounce TimerTask posts through it so view updates leave the Timer thread.
     */
    public final Handler handler = new Handler();

    /**
     * Cleared on every batch-code edit and set only by setBatchCodeStatus; onSubmitClicked refuses
     * to submit while it is false.
     */
    public boolean isBatchCodeAvailable;
    /**
     * Read from the arguments in setUp; when true, populateBatchDetails replaces the stored start
     * date with the current time.
     */
    public boolean isDuplicate = false;
    /**
     * Snapshot of the presenter's batch date, taken at the end of populateBatchDetails;
     * onSubmitClicked compares the edited date against it to decide whether to warn.
     */
    public Date batchStartDate = Calendar.getInstance().getTime();
    /**
     * The first onItemSelected callback, fired as the spinner lays out its initial selection, only
     * flips this flag so the loaded course and subjects are not wiped.
     */
    public boolean isSpinnerInitialized = false;

    /**
     * Assigned in onAttach from the host context and cleared in onDestroy; every successful submit
     * goes through it.
     */
    public BatchSubmitListener listener;

    /**
     * Implemented by the hosting context; receives the batch built in onSubmitClicked.
     */
    public interface BatchSubmitListener {
        void onBatchSubmit(BatchBaseModel batch);
    }

    public boolean isBatchCodeFocused = false;

    @Override
    public void openSubjectSelection() {
        // Opens the picker on the presenter's cached subject list; openCourseSelection does the
        // same for courses.
        openSelectActivity(presenter.getSubjectList(), Analytics.AddOptionType.Subject);
    }

    @Override
    public void openCourseSelection() {
        openSelectActivity(presenter.getCourseList(), Analytics.AddOptionType.Course);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetSelections() {
        // Subjects are cleared before the course, the same order onItemSelected uses.
        resetSubjects();
        resetCourse();
    }

    @Override
    public void resetCategory() {
        // Position 0 is the "Select Category" placeholder that setUp inserts, so this returns the
        // spinner to "no category".
        spinner_categories.setSelection(0);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Registered on the batch name only outside edit mode: each name edit writes a code generated
     * by DateUtils.generateBatchCode into the code field, which in turn fires the code watcher and
     * its debounced availability check.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString().trim())) {
            showToast("Batch name can't be empty");
            // Emptying the code also fires the code watcher; 500 ms later the empty code fails the
            // length check and is marked unavailable.
            et_batch_code.setText("");
            return;
        } else {
            String batchCode = DateUtils.generateBatchCode(s.toString());
            et_batch_code.setText(batchCode);
        }
    }

    /**
     * isChecking shows or hides the overlay that onSubmitClicked treats as "check in progress";
     * isShowCross marks the code unavailable with red text and an error icon, otherwise available
     * with green text and a tick.
     */
    @Override
    public void setBatchCodeStatus(boolean isChecking, boolean isShowCross) {
        if (isChecking) {
            rl_progress_bar_batch_code.setVisibility(View.VISIBLE);
        } else {
            rl_progress_bar_batch_code.setVisibility(View.GONE);
        }
        if (isShowCross) {
            isBatchCodeAvailable = false;

            et_batch_code.setTextColor(ContextCompat.getColor(getActivity(), R.color.red3));
            Drawable img_available = getResources().getDrawable(R.drawable.ic_close_cross_red);
            iv_tick.setVisibility(View.GONE);

            // The two-argument setError shows the message with the supplied drawable in place of
            // the default error icon.
            et_batch_code.setError("Batch Code not available", img_available);

        } else {
            isBatchCodeAvailable = true;
            et_batch_code.setTextColor(ContextCompat.getColor(getActivity(), R.color.ForestGreen));
            iv_tick.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the request code openSelectActivity uses for both pickers; the returned option
        // type tells which one answered.
        if (requestCode == 1234) {
            Analytics.AddOptionType addOptionType = (Analytics.AddOptionType) data.getSerializableExtra("param_add_option_type");
            if (resultCode == Activity.RESULT_OK) {
                if (addOptionType == Analytics.AddOptionType.Course) {
                    presenter.setCourseList(data.getParcelableArrayListExtra("param_selectable_list"));
                    // Subjects belong to a course, so picking a different course than the one held
                    // clears them; the first pick, with no course held yet, keeps them.
                    if (presenter.getSelectedCourse() != null && !presenter.getSelectedCourse().equals(data.getParcelableExtra("param_selected_item"))) {
                        resetSubjects();
                    }
                    presenter.setSelectedCourse((NameId) data.getParcelableExtra("param_selected_item"));
                    tv_select_course.setText(presenter.getSelectedCourse().getName());
                    tv_select_course.setTextColor(getContext().getResources().getColor(R.color.color_DE000000));
                    // Subjects for the new course are requested at once with false, while
                    // onSelectSubjectClicked passes true when it has no cached list.
                    presenter.fetchSubjects(presenter.getSelectedCourse(), false);

                } else if (addOptionType == Analytics.AddOptionType.Subject) {
                    presenter.setSubjectList(data.getParcelableArrayListExtra("param_selectable_list"));
                    presenter.setSelectedSubjects(data.getParcelableArrayListExtra("param_selected_item"));

                    // singletonList makes join print the whole list through its toString, e.g.
                    // "[A, B]", and the bracket removal leaves "A, B".
                    tv_select_subject.setText(TextUtils.join(", ", Collections.singletonList(presenter.getSelectedSubjects())).replace("[", "").replace("]", ""));
                    tv_select_subject.setTextColor(getContext().getResources().getColor(R.color.color_DE000000));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                //cancelled
                if (addOptionType == Analytics.AddOptionType.Course) {
                    // On cancel the returned list still replaces the cached one, while the current
                    // selections stay as they were.
                    presenter.setCourseList(data.getParcelableArrayListExtra("param_selectable_list"));
                } else if (addOptionType == Analytics.AddOptionType.Subject) {
                    presenter.setSubjectList(data.getParcelableArrayListExtra("param_selectable_list"));
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BatchSubmitListener)
            listener = (BatchSubmitListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * The keys written here are the ones setUp reads; isDuplicate is unboxed by putBoolean, so a
     * null value throws.
     */
    public static BatchInfoFragment newInstance(BatchBaseModel batch, boolean isUpdate, Boolean isDuplicate) {
        Bundle args = new Bundle();
        args.putParcelable("param_batch", batch);
        args.putBoolean("param_is_update", isUpdate);
        args.putBoolean("param_is_duplicate", isDuplicate);

        BatchInfoFragment fragment = new BatchInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_batch_info, container, false);
        // Binding and injection happen before the view is returned, so the fields are ready when
        // setUp runs.
        injectViews(v);
        return v;
    }

    /**
     * Order matters: views bind first, injection then supplies the presenter, and only then can
     * the presenter be given this view.
     */
    public final void injectViews(View v) {
        setUnbinder(ButterKnife.bind(this, v));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    @Override
    public void setUp(View view) {
        // The update flag feeds setUpdateMode, while all branching in this class goes through
        // presenter.isEditMode().
        isDuplicate = getArguments().getBoolean("param_is_duplicate", false);
        presenter.setBatch((BatchBaseModel) getArguments().getParcelable("param_batch"));
        presenter.setUpdateMode(getArguments().getBoolean("param_is_update"));
        presenter.setCategories(Analytics.getCategories());
        // Inserting the placeholder mutates the presenter's category list and shifts every real
        // category up by one; getSelectedCategory and getCategoryPosition rely on index 0 being
        // this entry.
        presenter.getCategories().add(0, new NameId("Select Category", 0));

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, presenter.getCategories());
        spinner_categories.setAdapter(spinnerArrayAdapter);
        spinner_categories.setOnItemSelectedListener(this);
        // Listeners go on before the fields are filled, so populateBatchDetails' setText calls
        // fire them: outside edit mode the name watcher first writes a generated code, then the
        // stored code overwrites it and is checked.
        setupListeners();
        populateBatchDetails();
        // Outside edit mode the category, course and subject rows are hidden, so a new batch
        // carries only name, code and date.
        if (!presenter.isEditMode()) {
            ll_categories.setVisibility(View.GONE);
            ll_course.setVisibility(View.GONE);
            ll_subjects.setVisibility(View.GONE);
        }
    }

    public final void setupListeners() {
        // The name-to-code link and the focus tracker are only added outside edit mode, so editing
        // a batch's name leaves its code alone.
        if (!presenter.isEditMode()){
            et_batch_name.addTextChangedListener(this);
            et_batch_code.setOnFocusChangeListener((view, b) -> {
                if (b && !isBatchCodeFocused) {
                    isBatchCodeFocused = true;
                }
            });
        }

        // Validates the batch code 500 ms after the last edit
        et_batch_code.addTextChangedListener(new TextWatcher() {
                                                 // A cancelled Timer cannot schedule again, which is
                                                 // why afterTextChanged replaces it rather than
                                                 // reusing it.
                                                 public Timer timer = new Timer();

                                                 @Override
                                                 public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                 }

                                                 @Override
                                                 public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                 }

                                                 @Override
                                                 public void afterTextChanged(Editable editable) {
                                                     // Availability drops immediately so submit stays
                                                     // blocked during the 500 ms wait and the check that
                                                     // follows.
                                                     isBatchCodeAvailable = false;
                                                     // Cancelling the pending task restarts the delay, so
                                                     // only the last edit in a burst gets checked.
                                                     timer.cancel();
                                                     timer = new Timer();
                                                     timer.schedule(
                                                             new TimerTask() {
                                                                 @Override
                                                                 public void run() {
                                                                     // Posting to the handler moves the checks and view
                                                                     // updates off the Timer thread.
                                                                     handler.post(() -> {

                                                                         // Spaces are stripped first; if any were removed,
                                                                         // setText fires this watcher again and the cleaned
                                                                         // text is checked on that later pass, e.g. "ab cd"
                                                                         // becomes "abcd" and is checked 500 ms after.
                                                                         String batchCode = String.valueOf(editable).replace(" ", "");
                                                                         if (!String.valueOf(editable).equals(batchCode)) {
                                                                             et_batch_code.setText(batchCode);
                                                                             // The cursor is moved to the end because setText
                                                                             // resets the selection.
                                                                             et_batch_code.setSelection(et_batch_code.getText().length());
                                                                         } else {
                                                                             // A code that is not alphanumeric is marked
                                                                             // unavailable without asking the presenter.
                                                                             if (!DateUtils.isAlphaNumeric(batchCode)) {
                                                                                 showToast("Batch Code only alpha-numeric");
                                                                                 setBatchCodeStatus(false, true);
                                                                             } else {
                                                                                 // In edit mode the batch's own code counts as
                                                                                 // available without a server check, compared
                                                                                 // case-insensitively, e.g. stored "Ab12" and typed
                                                                                 // "ab12".
                                                                                 if (presenter.getBatch() != null && presenter.getBatch().getBatchCode() != null && presenter.getBatch().getBatchCode().toLowerCase().equals(batchCode.toLowerCase()) && presenter.isEditMode()) {
                                                                                     setBatchCodeStatus(false, false);
                                                                                 } else {

                                                                                     // Codes of four or more characters go to the
                                                                                     // presenter's check; "abc" or an empty field is
                                                                                     // marked unavailable at once.
                                                                                     if (batchCode.length() > 3) {
                                                                                         presenter.checkBatchCode(batchCode);
                                                                                     } else {
                                                                                         setBatchCodeStatus(false, true);
                                                                                     }
                                                                                 }
                                                                             }
                                                                         }
                                                                     });
                                                                 }
                                                             },
                                                             500
                                                     );
                                                 }
                                             }
        );
    }

    @Override
    public void onDestroy() {
        // Detaching keeps the presenter from calling back into a destroyed view.
        if (presenter != null) {
            presenter.detachView();
        }
        listener = null;
        super.onDestroy();
    }

    @OnClick(R.id.tv_enter_batch_code)
    public void onEnterBatchCodeClicked() {
        // Tapping the label hides the keyboard and moves focus to the code field;
        // onEnterBatchNameClicked does the same for the name.
        hideKeyboard();
        et_batch_code.requestFocus();
    }

    @OnClick(R.id.tv_create_batch)
    public void onEnterBatchNameClicked() {
        hideKeyboard();
        et_batch_name.requestFocus();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        // Skips the initial callback; every later selection is a user change.
        if (!isSpinnerInitialized) {
            isSpinnerInitialized = true;
        } else {
            // Focus is cleared so no text field keeps the keyboard open over the spinner.
            et_batch_code.clearFocus();
            et_batch_name.clearFocus();
            hideKeyboard();

            // A real category prefetches its courses with false and darkens the displayed text;
            // the placeholder drops the cached course list and greys the text.
            if (pos != 0) {

                NameId nameId = getSelectedCategory();
                presenter.fetchCourses(nameId, false);

                ((CheckedTextView) adapterView.getChildAt(0)).setTextColor(getContext().getResources().getColor(R.color.color_DE000000));

            } else {
                // A null course list makes onSelectCourseClicked fetch courses again before
                // opening the picker.
                presenter.setCourseList(null);
                ((CheckedTextView) adapterView.getChildAt(0)).setTextColor(getContext().getResources().getColor(R.color.color_666666));
            }
            // Any category change invalidates the chosen course and subjects, so both are reset.
            resetSubjects();
            resetCourse();
        }
    }

    @OnClick(R.id.tv_select_batch_start_date)
    public void onSelectBatchCreationClicked() {
        hideKeyboard();

        DatePickerFragment datePicker = new DatePickerFragment();
        // The cap is the current time when creating; in edit mode it is the earlier of the stored
        // batch date and now, e.g. a batch dated ten days back caps the picker at that day.
        Long min = Calendar.getInstance().getTimeInMillis();
        if (presenter.isEditMode()) {
            Long batchMin = presenter.getBatchDate().getTimeInMillis();
            Long now = Calendar.getInstance().getTimeInMillis();

            datePicker.setMaxDate(batchMin <= min ? batchMin : min);
        } else {
            datePicker.setMaxDate(min);
        }
        // The picker opens on the date currently held by the presenter.
        datePicker.setDate(presenter.getBatchDate().get(Calendar.YEAR), presenter.getBatchDate().get(Calendar.MONTH), presenter.getBatchDate().get(Calendar.DAY_OF_MONTH));
        datePicker.setOnDateSetListener(new DateSelectionListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // The presenter's Calendar is changed in place, keeping its time of day;
                // updateBatchCreateDate then refreshes the label.
                presenter.getBatchDate().set(Calendar.YEAR, year);
                presenter.getBatchDate().set(Calendar.MONTH, month);
                presenter.getBatchDate().set(Calendar.DAY_OF_MONTH, day);
                updateBatchCreateDate();
            }
        });

        datePicker.show(getChildFragmentManager(), DatePickerFragment.TAG);
    }

    @OnClick(R.id.ll_course)
    public void onSelectCourseClicked() {
        // Index 0 is the placeholder, so courses cannot be picked before a category.
        if (spinner_categories.getSelectedItemPosition() == 0) {
            showToast("Please select category");
        } else {

            et_batch_code.clearFocus();
            et_batch_name.clearFocus();

            // A cached course list opens the picker directly; otherwise the presenter fetches
            // courses for the selected category with true.
            if (presenter.getCourseList() != null) {
                openSelectActivity(presenter.getCourseList(), Analytics.AddOptionType.Course);
            } else {
                NameId nameId = getSelectedCategory();
                presenter.fetchCourses(nameId, true);
            }
        }
    }

    @OnClick(R.id.ll_subjects)
    public void onSelectSubjectClicked() {
        // The course label still showing the placeholder text that resetCourse writes means no
        // course has been picked yet.
        if (tv_select_course.getText().equals("Select Course")) {
            NameId nameId = getSelectedCategory();
            if (nameId == null) {
                showToast("Please select category and course");
            } else if (presenter.getSelectedCourse() == null) {
                showToast("Please select course");
            } else {
                showToast("Please select course");
            }
        } else {

            et_batch_code.clearFocus();
            et_batch_name.clearFocus();

            // A cached subject list opens the picker directly; otherwise subjects are fetched for
            // the selected course with true.
            if (presenter.getSubjectList() != null) {
                openSelectActivity(presenter.getSubjectList(), Analytics.AddOptionType.Subject);
            } else {
                presenter.fetchSubjects(presenter.getSelectedCourse(), true);
            }
        }
    }

    @OnClick(R.id.b_done)
    public void onSubmitClicked() {
        if (TextUtils.isEmpty(String.valueOf(et_batch_name.getText()).trim())) {
            showToast("Enter batch name");
        } else if (et_batch_name.length() < 5) {
            showToast("Batch name min 5 characters");
        } else if (rl_progress_bar_batch_code.getVisibility() == View.VISIBLE) {
            showToast("Checking batch code");
        } else if (!isBatchCodeAvailable) {
            showToast("Batch code not available");
        } else if (!TextUtils.isEmpty(tv_batch_create_date.getText())) {
            BatchBaseModel batchModel = new BatchBaseModel();
            batchModel.setName(String.valueOf(et_batch_name.getText()).trim());
            // The code is submitted in lower case, whatever case was typed.
            batchModel.setBatchCode((String.valueOf(et_batch_code.getText()).toLowerCase()));
            // Formatted with date_format_Z_gmt, the same pattern populateBatchDetails uses to
            // parse a stored date.
            batchModel.setCreatedDate(DateUtils.formatDate(presenter.getBatchDate().getTimeInMillis(), getString(R.string.date_format_Z_gmt)));

            if (presenter.isEditMode()) {
                // In edit mode, once a category or course is chosen, subjects become required and
                // all category, course and subject fields are copied; with neither chosen the
                // batch goes without them.
                if (getSelectedCategory() != null || presenter.getSelectedCourse() != null) {

                    //Subjects are not selected
                    if (presenter.getSelectedSubjects() == null) {
                        if (getSelectedCategory() == null) {
                            showToast("Please select category");
                        } else if (presenter.getSelectedCourse() == null) {
                            showToast("Please select course and subject");
                        } else {
                            showToast("Please select subject");
                        }
                        return;
                    }
                    batchModel.setSubjects(presenter.getSelectedSubjects());
                    batchModel.setCategoryName(getSelectedCategory().getName());
                    batchModel.setCategoryId(getSelectedCategory().getId());
                    batchModel.setCourseName(presenter.getSelectedCourse().getName());
                    batchModel.setCourseId(presenter.getSelectedCourse().getId());
                }


            }

            //send analytics event
            try {
                if (presenter.isEditMode()) {
                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("ACTION", "Batch edit saved");
                    eventMap.put("batchId", batchModel.getBatchId());
                    eventMap.put("batchCode", batchModel.getBatchCode());
                    eventMap.put("batchName", batchModel.getName());
                    eventMap.put("batchCategory", batchModel.getSubjects().toString());
                    eventMap.put("batchCourse", batchModel.getCourseName());
                    EventTracker.INSTANCE.track(eventMap, requireContext());
                } else {
                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("ACTION", "Batch create");
                    eventMap.put("batchCode", batchModel.getBatchCode());
                    eventMap.put("batchName", batchModel.getName());
                    EventTracker.INSTANCE.track(eventMap, requireContext());
            }

            }catch (Exception e){
                ErrorLogger.log(e);
            }


            //Show message dialog when new start date is selected
            if (presenter.isEditMode()) {
                Date oldDate = batchStartDate;
                Date currentDate = Calendar.getInstance().getTime();
                Date calNewDate = presenter.getBatchDate().getTime();

                boolean isNewDateSelected = false;
                if (oldDate.before(currentDate)) {
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
                    if (calNewDate.after(oldDate)) {
                        isNewDateSelected = true;
                    }
                }
                if (isNewDateSelected) {
                    String alertTitle = "Alert";
                    String deleteMessage = "You will lose all attendance data marked between batch old start date and batch new start date. Are you sure ?";
                    MessageDialog dialog = new MessageDialog(requireContext(), 4, R.drawable.ic_delete_dialog,
                            alertTitle, deleteMessage, "CONFIRM", new MessageDialog.ConfirmListener() {
                        @Override
                        public void positiveBtnClick(int dialogId) {
                            // Confirming submits the batch; cancelling does nothing, so the form
                            // stays open for changes.
                            listener.onBatchSubmit(batchModel);
                        }

                        @Override
                        public void negativeBtnClick(int dialogId) {

                        }
                    }, true, "CANCEL", true);
                    dialog.show();

                } else {
                    listener.onBatchSubmit(batchModel);
                }
            } else {
                listener.onBatchSubmit(batchModel);
            }
        } else {
            showToast("Select batch start date");
        }

    }

    /**
     * Returns null for the placeholder at index 0, otherwise the entry at the spinner's position,
     * which matches because the spinner adapter is built over the same list.
     */
    public final NameId getSelectedCategory() {
        int pos = spinner_categories.getSelectedItemPosition();
        NameId nameId = null;
        if (pos != 0) {
            nameId = (NameId) presenter.getCategories().get(pos);
        }
        return nameId;
    }

    /**
     * Fills the form from the presenter's batch and ends by snapshotting the batch date and
     * showing it; with no batch only the spinner is reset and the presenter's date is kept.
     */
    public final void populateBatchDetails() {
        if (presenter.getBatch() != null) {
            BatchBaseModel batchModel = presenter.getBatch();
            if (batchModel.getName() != null && !TextUtils.isEmpty(batchModel.getName())) {
                et_batch_name.setText(batchModel.getName());
            }
            if (batchModel.getBatchCode() != null && !TextUtils.isEmpty(batchModel.getBatchCode())) {
                et_batch_code.setText(batchModel.getBatchCode());
            }

            if (presenter.isEditMode()) {

                // A category id of 0 counts as none: the placeholder is selected, and greying its
                // text is posted so the selected view exists by the time it runs.
                if (batchModel.getCategoryName() != null && !(batchModel.getCategoryId() == 0)) {
                    spinner_categories.setSelection(getCategoryPosition(batchModel.getCategoryId()));
                } else {
                    spinner_categories.setSelection(getCategoryPosition(0));
                    spinner_categories.post(() -> ((CheckedTextView) spinner_categories.getSelectedView()).setTextColor(getContext().getResources().getColor(R.color.color_666666)));
                }

                if (batchModel.getCourseName() != null && !(batchModel.getCourseId() == 0)) {
                    // The course is rebuilt as a NameId from the stored name and id so
                    // onActivityResult can compare it with a newly picked course.
                    presenter.setSelectedCourse(new NameId(batchModel.getCourseName(), batchModel.getCourseId()));
                    tv_select_course.setText(presenter.getSelectedCourse().getName());
                } else {
                    tv_select_course.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                }

                if (batchModel.getSubjects() != null && batchModel.getSubjects().size() > 0) {
                    presenter.setSelectedSubjects(batchModel.getSubjects());
                    tv_select_subject.setText(TextUtils.join(", ", Collections.singletonList(batchModel.getSubjects())).replace("[", "").replace("]", ""));
                } else {
                    tv_select_subject.setTextColor(getContext().getResources().getColor(R.color.color_666666));
                }
            }

            // A duplicated batch starts today; any other batch takes its stored date, parsed with
            // the same pattern onSubmitClicked writes.
            if (!TextUtils.isEmpty((batchModel.getCreatedDate()))) {
                if (isDuplicate) {
                    Calendar calendar = Calendar.getInstance();
                    presenter.setBatchDate(calendar);
                } else {

                    Calendar calendar = DateUtils.parseDate(batchModel.getCreatedDate(), getString(R.string.date_format_Z_gmt));
                    presenter.setBatchDate(calendar);
                }
            }
        } else {
            spinner_categories.setSelection(0);
        }
        // Taken after the date is set, so onSubmitClicked compares against the loaded start date.
        batchStartDate = presenter.getBatchDate().getTime();
        updateBatchCreateDate();
    }

    /**
     * Clears the course and writes the placeholder text that onSelectSubjectClicked checks to see
     * whether a course is chosen.
     */
    public final void resetCourse() {
        presenter.setSelectedCourse((NameId) null);
        tv_select_course.setText("Select Course");
        tv_select_course.setTextColor(getContext().getResources().getColor(R.color.color_666666));
    }

    /**
     * Dropping the cached subject list forces the next subject pick to fetch afresh for the
     * current course.
     */
    public final void resetSubjects() {
        presenter.setSubjectList((ArrayList<NameId>) null);
        presenter.setSelectedSubjects(null);
        tv_select_subject.setText("Select Subjects");
        tv_select_subject.setTextColor(getContext().getResources().getColor(R.color.color_666666));
    }

    public final void updateBatchCreateDate() {
        // Shows the presenter's batch date with day, short month name and year, e.g. "05 Mar"
        // followed by the year.
        tv_batch_create_date.setText(DateUtils.formatDate(presenter.getBatchDate().getTime(), "dd MMM yyyy"));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The activity is launched either way, but the selection, option type and parent id extras are
     * only added when a category (courses) or course (subjects) is selected.
     */
    public final void openSelectActivity(ArrayList<NameId> selectList, Analytics.AddOptionType optionType) {
        Intent intent = new Intent(getActivity(), SelectActivity.class);
        intent.putParcelableArrayListExtra("param_selectable_list", selectList);
        if (optionType == Analytics.AddOptionType.Course) {
            if (getSelectedCategory() != null) {
                intent.putExtra("param_selected_item", presenter.getSelectedCourse());
                intent.putExtra("param_add_option_type", optionType);
                intent.putExtra("param_add_option_id", getSelectedCategory().getId());
            }
            startActivityForResult(intent, 1234);
        } else if (optionType == Analytics.AddOptionType.Subject) {
            if (presenter.getSelectedCourse() != null) {
                // Subjects are multi-select, so the current selection list is passed together with
                // PARAM_MULTI_SELECTED.
                intent.putExtra("param_selected_item", presenter.getSelectedSubjects());
                intent.putExtra("PARAM_MULTI_SELECTED", true);
                intent.putExtra("param_add_option_type", optionType);
                intent.putExtra("param_add_option_id", presenter.getSelectedCourse().getId());
                // Requires the presenter to hold a batch, since its id is read unconditionally.
                intent.putExtra("param_batch_id", presenter.getBatch().getBatchId());
                intent.putExtra("PARAM_TOP_TEXT", getResources().getString(R.string.label_multi_subject_info));
            }
            startActivityForResult(intent, 1234);
        }
    }

    /**
     * Scans from the start and returns the first index whose id matches, or 0, the placeholder,
     * when none does; id 0 also lands on the placeholder, which setUp creates with id 0.
     */
    public final int getCategoryPosition(int id) {
        ArrayList<NameId> categories = presenter.getCategories();
        int size = categories.size();
        int pos = 0;
        for (int i = 0; i < size; i++) {
            if (categories.get(i).getId() == id) {
                pos = i;
                break;
            }
        }
        return pos;
    }
}
