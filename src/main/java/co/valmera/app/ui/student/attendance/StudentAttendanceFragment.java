/*
 * Runs a student's attendance screen for one batch: a month header with arrows and a date picker,
 * totals with a pie chart and monthly progress bar, and a paged history list. The presenter holds
 * the selected month and the fetching state. The fragment changes the month, asks the presenter to
 * fetch, and receives results in onAttendanceFetched, which fills the summary and replaces or
 * extends the list. onCreateView binds views and injects the presenter before setUp runs, and
 * setUp reads the batch start date from the BatchCallback, so setBatchCallback must come first.
 * Tapping a row opens a details sheet or the feedback form.
 */
package co.valmera.app.ui.student.attendance;

import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.attendance.StudentAttendance;
import co.valmera.app.data.model.attendance.StudentAttendanceModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.student.attendance.feedback.PostFeedbackFragment;
import co.valmera.gca.R;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.components.charts.PieChartHelper;
import co.valmera.app.ui.student.attendance.AttendancePresenter;
import co.valmera.app.ui.student.attendance.AttendanceView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DatePickerUtils;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;

public class StudentAttendanceFragment extends BaseFragment implements AttendanceView, AttendanceHistoryAdapter.OnAttendanceClickListener {

    public static final String TAG = StudentAttendanceFragment.class.getSimpleName();
    @Inject
    public AttendancePresenter<AttendanceView> presenter;
    @BindView(R.id.rv_attendance)
    public RecyclerView rv_attendance;
    @BindView(R.id.ll_no_data)
    public LinearLayout ll_no_data;
    @BindView(R.id.tv_date)
    public TextView tv_date;
    @BindView(R.id.date_left_arrow)
    public ImageView date_left_arrow;
    @BindView(R.id.date_right_arrow)
    public ImageView date_right_arrow;
    @BindView(R.id.cv_date_picker)
    public View cv_date_picker;
    @BindView(R.id.tv_this_month_attendance_ratio)
    public TextView tv_this_month_attendance_ratio;
    @BindView(R.id.ll_this_month)
    public TextView ll_this_month;
    @BindView(R.id.pb_this_month_attendance)
    public ProgressBar pb_this_month_attendance;
    @BindView(R.id.pc_attendance)
    public PieChart pc_attendance;
    @BindView(R.id.tv_num_classes_attended)
    public TextView tv_num_classes_attended;
    @BindView(R.id.tv_num_total_classes)
    public TextView tv_num_total_classes;
    @BindView(R.id.rl_attendance_overview)
    public View rl_attendance_overview;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.ll_attendance_data_present)
    public LinearLayout ll_attendance_data_present;
    public AttendanceHistoryAdapter adapter;
    public String batchCode;
    public int batchId;
    public BatchCallback batchCallback;
    /**
     * This is the first month the user can reach. setUp parses it from the batch created date, and
     * it bounds the left arrow and the date picker.
     */
    public Calendar batchStartDate;

    /**
     * The argument keys here must match the ones setUp reads back. The student model travels as a
     * Parcelable and is handed to the presenter in setUp.
     */
    public static StudentAttendanceFragment newInstance(String batchCode, int batchId, StudentBaseModel studentModel) {
        Bundle args = new Bundle();
        args.putString("PARAM_BATCH_CODE", batchCode);
        args.putInt("PARAM_BATCH_ID", batchId);
        args.putParcelable("param_student", studentModel);
        StudentAttendanceFragment fragment = new StudentAttendanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BaseActivity getHostActivity() {
        return getBaseActivity();
    }

    @Override
    public void showLoading() {
        // Loading is shown only through the swipe refresh indicator.
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public boolean isLoading() {
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    @Override
    public void loadData() {
        fetchAttendance();
        // Reloads from the first page and sets the base fragment's loaded flag.
        setDataLoaded(true);
    }

    public final void initViews(View view) {
        // Order matters here. Views are bound first, injection fills presenter, and only then can
        // the presenter be given this view.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_attendance, container, false);
        initViews(view);
        return view;
    }


    @OnClick(R.id.date_left_arrow)
    public void onLeftDateClick() {
        // Calendar.add below changes this object, and the result is stored back through
        // setSelectedDate. Stepping back stops at the batch start month, matched on both month and
        // year so the same month of another year does not block it.
        Calendar chosenDate = presenter.getSelectedDate();
        if (batchStartDate.get(Calendar.MONTH) == chosenDate.get(Calendar.MONTH) && batchStartDate.get(Calendar.YEAR) == chosenDate.get(Calendar.YEAR))
            return;

        // Calendar.add rolls the year over, so January minus one month gives December of the
        // previous year.
        chosenDate.add(Calendar.MONTH, -1);
        presenter.setSelectedDate(chosenDate);
        fetchAttendance();
        updateDateHeader();
    }

    @OnClick(R.id.date_right_arrow)
    public void onRightDateClick() {
        Calendar chosenDate = presenter.getSelectedDate();
        Calendar currentDate = Calendar.getInstance();
        // The forward limit is the current month on the device clock.
        if (currentDate.get(Calendar.MONTH) == chosenDate.get(Calendar.MONTH) && currentDate.get(Calendar.YEAR) == chosenDate.get(Calendar.YEAR))
            return;
        chosenDate.add(Calendar.MONTH, 1);
        presenter.setSelectedDate(chosenDate);
        fetchAttendance();
        updateDateHeader();
    }

    public final MaterialDatePicker<Long> createDatePicker() {
        Calendar chosenDate = presenter.getSelectedDate();
        // The picker receives the batch start, the current time and the current selection, all as
        // epoch milliseconds.
        MaterialDatePicker<Long> datePicker = DatePickerUtils.Companion.buildDatePicker(batchStartDate.getTimeInMillis(), Calendar.getInstance().getTimeInMillis(), chosenDate.getTimeInMillis());

        // The chosen day becomes the selected date as a full Calendar, then the list is refetched
        // and the header redrawn.
        datePicker.addOnPositiveButtonClickListener(selectedDate -> {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(selectedDate);
            presenter.setSelectedDate(cal);
            fetchAttendance();
            updateDateHeader();
        });
        return datePicker;
    }

    public void fetchAttendance() {
        // The true flag is used for every full reload, while the scroll listener passes false for
        // further pages.
        presenter.fetchAttendance(batchId, true);
    }


    public final void setupRecyclerView() {
        rv_attendance.setHasFixedSize(true);
        rv_attendance.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with its own empty list, and each fetch result is merged into it
        // through updateAttendances.
        adapter = new AttendanceHistoryAdapter(new ArrayList<>(), getActivity(), presenter, this);
        rv_attendance.setAdapter(adapter);


        rv_attendance.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = rv_attendance.getAdapter().getItemCount();
                // The end counts as reached when the last visible position is the final index,
                // e.g. position 19 of 20 items. With an empty list, -1 + 1 equals 0, so that also
                // counts as the end.
                boolean endHasBeenReached = lastVisible + 1 == totalItemCount;

                // isFetching keeps each scroll event from starting another page request while one
                // is in flight, and hasMoreItems stops paging once the presenter reports no
                // further data.
                if (endHasBeenReached && !presenter.isFetching()) {
                    //you have reached to the bottom of your recycler view
                    if (presenter.hasMoreItems())
                        presenter.fetchAttendance(batchId, false);
                }
            }
        });


    }

    public final void updateDateHeader() {
        Calendar chosenDate = presenter.getSelectedDate();
        tv_date.setText(DateUtils2.formatDate(chosenDate.getTime(), "MMMM, yyyy"));
        // The arrow tints mirror the limits checked in the click handlers: grayE5 marks an arrow
        // whose step would be refused. The arrows stay clickable, so the handlers do their own
        // checks.
        if (batchStartDate.get(Calendar.MONTH) == chosenDate.get(Calendar.MONTH) && batchStartDate.get(Calendar.YEAR) == chosenDate.get(Calendar.YEAR)) {
            date_left_arrow.setColorFilter(getResources().getColor(R.color.grayE5));
        } else {
            date_left_arrow.setColorFilter(getResources().getColor(R.color.color_666666));
        }

        Calendar currentDate = Calendar.getInstance();
        if (currentDate.get(Calendar.MONTH) == chosenDate.get(Calendar.MONTH) && currentDate.get(Calendar.YEAR) == chosenDate.get(Calendar.YEAR)) {
            date_right_arrow.setColorFilter(getResources().getColor(R.color.grayE5));
        } else {
            date_right_arrow.setColorFilter(getResources().getColor(R.color.color_666666));
        }
    }

    @Override
    public void onAttendanceClick(StudentAttendance studentAttendance) {
        // Details open when remarks may be viewed, when the screen is view only, or when feedback
        // already exists (rating other than the NO value). Otherwise the feedback form opens and
        // is told whether the student was present.
        if (presenter.canViewRemarks() || presenter.isViewOnly() || studentAttendance.getRating() != Analytics.YesNo.NO.getValue()) {

            // show feedback details
            showAttendanceDetails(studentAttendance);

        } else {

            // show submit feedback screen
            showPostFeedback(studentAttendance, studentAttendance.getIsPresent() == 1);
        }

    }

    public final void showAttendanceDetails(StudentAttendance studentAttendance) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.layout_bottomsheet_attendance_feedback, null);
        TextView tv_feedback = sheetView.findViewById(R.id.tv_feedback);
        TextView tv_topic = sheetView.findViewById(R.id.tv_topic);
        TextView tv_remarks = sheetView.findViewById(R.id.tv_remarks);
        LinearLayout ll_remarks = sheetView.findViewById(R.id.ll_remarks);
        RatingBar rb_feedback = sheetView.findViewById(R.id.rb_feedback);
        // The rating bar only displays a score here and takes no input.
        rb_feedback.setEnabled(false);
        // This test uses <=, so any rating at or below the NO value is treated as no feedback in
        // this sheet.
        if (studentAttendance.getRating() <= Analytics.YesNo.NO.getValue()) {
            // feedback is not available
            tv_feedback.setText("Not updated");
            rb_feedback.setVisibility(View.GONE);
        } else {
            rb_feedback.setRating(studentAttendance.getRating());
            tv_feedback.setText(studentAttendance.getFeedback());
        }
        tv_topic.setText("Topic - " + (studentAttendance.getTopicName() == null ? "Not available" : studentAttendance.getTopicName()));

        // The remarks block is made visible only with remark permission; otherwise it keeps the
        // visibility set in the layout.
        if (presenter.canViewRemarks()) {
            ll_remarks.setVisibility(View.VISIBLE);
            tv_remarks.setText("Remark - " + (studentAttendance.getRemark() == null ? "Not available" : studentAttendance.getRemark()));
        }

        sheetView.findViewById(R.id.iv_close).setOnClickListener(v -> bottomSheetDialog.dismiss());
        sheetView.findViewById(R.id.b_done).setOnClickListener(v -> bottomSheetDialog.dismiss());

        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }


    @Override
    public void setUp(View view) {
        // batchCallback must already be set. The created date string is parsed with the
        // date_format_Z_gmt pattern from resources.
        batchStartDate = DateUtils.parseDate(batchCallback.getBatchCreatedDate(), getContext().getResources().getString(R.string.date_format_Z_gmt));
        // The selection starts at the current month, so the right arrow starts in its grayE5 tint.
        // The left arrow is greyed too only if the batch started this month.
        presenter.setSelectedDate(Calendar.getInstance());
        updateDateHeader();
        batchCode = getArguments().getString("PARAM_BATCH_CODE");
        batchId = getArguments().getInt("PARAM_BATCH_ID");
        StudentBaseModel studentModel = getArguments().getParcelable("param_student");
        presenter.setStudent(studentModel);
        rl_attendance_overview.setVisibility(View.VISIBLE);
        ViewCompat.setNestedScrollingEnabled(rv_attendance, false);
        ViewCompat.setNestedScrollingEnabled(rl_attendance_overview, false);
        // The adapter is created after the presenter has its student and selected date, because
        // binding rows reads from the presenter.
        setupRecyclerView();


        swipe_refresh_layout.setOnRefreshListener(() -> {
            if (!isLoading())
                loadData();
        });

        // The callback is notified only after the header, presenter and list are prepared, so any
        // load it starts has an adapter to fill.
        if (batchCallback != null) {
            batchCallback.onBatchReady();
        }

        // A new picker is built on each tap, so its bounds and opening date follow the current
        // selection and the current time.
        cv_date_picker.setOnClickListener(view1 -> {
            MaterialDatePicker<Long> datePicker = createDatePicker();
            datePicker.show(getChildFragmentManager(), "TAG_DATE_PICKER");
        });
    }

    public void setBatchCallback(BatchCallback batchCallback) {
        this.batchCallback = batchCallback;
    }

    @Override
    public void onAttendanceFetched(StudentAttendanceModel.AttendanceData attendances, boolean shouldClear) {

        // The fetching flag is cleared first, even when the response is null, so the scroll
        // listener can request pages again.
        presenter.setFetching(false);

        if (attendances != null) {
            tv_num_classes_attended.setText(String.valueOf(attendances.getTotalPresentCount()));
            tv_num_total_classes.setText(String.valueOf(attendances.getTotalAttendance()));

            // shouldClear passes straight through, so a reload replaces the rows and a page result
            // appends them.
            adapter.updateAttendances(attendances.getStudentAttendances(), shouldClear);

            // The chart is drawn only when there is a total, which avoids dividing by zero. For
            // example, 15 attended out of 20 gives slices of 75 and 25.
            if (attendances.getTotalAttendance() > 0) {
                final ArrayList<Float> values = new ArrayList<>();
                float attended = attendances.getTotalPresentCount();
                float total = attendances.getTotalAttendance();
                float present = ((attended / total) * 100);
                float absent = (((total - attended) / total) * 100);
                values.add(present);
                values.add(absent);
                new PieChartHelper().setupPieChart(pc_attendance, values, getActivity());
            }

            if (attendances.getMonthTotalCount() > 0) {
                // This divides as floats, then truncates to int: 7 of 9 gives 77.77..., shown as
                // 77%.
                int progress = (int) (((float) attendances.getMonthPresentCount() / attendances.getMonthTotalCount()) * 100);
                pb_this_month_attendance.setProgress(progress);

                ll_this_month.setText("Attendance this month (" + progress + "%" + ")");
                tv_this_month_attendance_ratio.setText(attendances.getMonthPresentCount() + " / " + attendances.getMonthTotalCount());
                int color;
                // Colour bands are progress below 31, 31 to 59, and 60 or more.
                if (progress < 31) {
                    color = R.color.progress_0_30;
                } else if (progress < 60) {
                    color = R.color.progress_31_60;
                } else {
                    color = R.color.progress_61_100;
                }

                // The progress drawable is cast to LayerDrawable and only its progress layer is
                // tinted, leaving the track as it is. This requires a layer-list drawable with a
                // layer of that id.
                ImageLoader.tintDrawable(((LayerDrawable) pb_this_month_attendance.getProgressDrawable())
                        .findDrawableByLayerId(android.R.id.progress), ContextCompat.getColor(requireContext(), color));
            }

            // The empty state uses the adapter count after merging, so an empty page appended to
            // existing rows keeps the list shown.
            if (adapter.getItemCount() > 0) {
                ll_no_data.setVisibility(View.GONE);
                ll_attendance_data_present.setVisibility(View.VISIBLE);
            } else {
                ll_no_data.setVisibility(View.VISIBLE);
                ll_attendance_data_present.setVisibility(View.GONE);
            }
        } else {
            ll_no_data.setVisibility(View.VISIBLE);
            ll_attendance_data_present.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFeedbackSubmitted(StudentAttendance attendance) {
        // Reloads from the first page so the list reflects the data as stored after submission.
        fetchAttendance();
    }

    @Override
    public void trackActivity() {
        // Only initialises the analytics manager with the host activity; no event is sent here.
        AnalyticsManager.getInstance().init(getBaseActivity());
    }

    public final void showPostFeedback(StudentAttendance studentAttendance, boolean isPresent) {
        // Tracking is wrapped so that any exception it throws is logged and the feedback form
        // still opens.
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", "Submit feedback click");
            props.put("batchCode", batchCode);
            props.put("batchId", batchId);
            props.put("batchCreatedDate", batchStartDate);
            props.put("classId", studentAttendance.getClassId());
            props.put("facultyName", studentAttendance.getFacultyName());
            props.put("subjectName", studentAttendance.getSubjectName());
            props.put("isPresent", isPresent);
            AnalyticsTracker.track(props, requireContext());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        PostFeedbackFragment postFeedbackFragment = PostFeedbackFragment.newInstance(studentAttendance, isPresent);
        // On submit, the form closes and the row object is updated in place. The rating is set,
        // the remark is stored as feedback (an empty remark becomes null), and then the presenter
        // submits the object. The adapter is not notified here.
        postFeedbackFragment.setFeedbackSubmitListener((rating, remark) -> {
            postFeedbackFragment.dismiss();

            studentAttendance.setRating(rating);
            if (!TextUtils.isEmpty(remark))
                studentAttendance.setFeedback(remark);
            else
                studentAttendance.setFeedback(null);

            try {
                HashMap<String, Object> props = new HashMap<>();
                props.put("ACTION", "Submit feedback done");
                props.put("batchCode", batchCode);
                props.put("batchId", batchId);
                props.put("batchCreatedDate", batchStartDate);
                props.put("classId", studentAttendance.getClassId());
                props.put("facultyName", studentAttendance.getFacultyName());
                props.put("subjectName", studentAttendance.getSubjectName());
                // This is the item's stored remark; the form's remark went into feedback above.
                props.put("remark", studentAttendance.getRemark());
                props.put("rating", studentAttendance.getRating());
                props.put("feedback", studentAttendance.getFeedback());
                props.put("isPresent", isPresent);
                AnalyticsTracker.track(props, requireContext());
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            presenter.submitFeedback(batchId, studentAttendance);
        });
        postFeedbackFragment.show(getChildFragmentManager(), PostFeedbackFragment.TAG);
    }

    /**
     * setUp calls getBatchCreatedDate at its start and onBatchReady once the screen is prepared.
     */
    public interface BatchCallback {
        void onBatchReady();

        String getBatchCreatedDate();
    }

    @Override
    public void onDestroy() {
        // presenter can be null if the view was never created, since injection happens in
        // initViews.
        if (presenter != null)
            presenter.detachView();

        super.onDestroy();
    }


}
