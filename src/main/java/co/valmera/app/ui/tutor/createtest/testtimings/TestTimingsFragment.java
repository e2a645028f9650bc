/*
 * The host activity must implement TimingsListener. setUp casts the activity and pushes every
 * initial and changed value to it, so the activity holds the timings, and the Calendars it gets
 * are the same objects the pickers later change in place. The TestBaseModel from the arguments is
 * edited directly: the done button writes the offline name and maximum marks into it, and the
 * students picker's result writes the ids. onSettingsDone is called only after every check for the
 * test's kind passes.
 */
package co.valmera.app.ui.tutor.createtest.testtimings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity;
import co.valmera.app.utils.Analytics;
import co.valmera.gca.R;

/**
 * Last step of assigning (or editing) a test: when it happens and its settings. An offline test, or an online test
 * with a deadline, takes a date and a time; an online CMS test takes its start, end and (with results shown at a
 * time) result time and its number of attempts (-1: unlimited). Then SMS to students and a result reminder.
 * Unpicked times start at now (the end an hour later); the end must come after the start, the result time not
 * before the end. The students it is for (all by default) are picked on AssignTestToStudentsActivity.
 */
public class TestTimingsFragment extends BaseFragment {
    public static final String TAG = TestTimingsFragment.class.getSimpleName();
    /**
     * Day, short month and year, then 12-hour time with AM/PM. Locale.US keeps month names and
     * AM/PM in English whatever the device language.
     */
    private static final SimpleDateFormat SHOWN = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);

    /**
     * The host gets each value as it changes. At setup, onDateSelected and onTimeSelected receive
     * the same Calendar.
     */
    public interface TimingsListener {
        void onDateSelected(Calendar calendar);

        void onTimeSelected(Calendar calendar);

        void onStartTimeSelected(Calendar calendar);

        void onEndTimeSelected(Calendar calendar);

        void onResultTimeSelected(Calendar calendar);

        void setNumberOfAttempts(long numberOfAttempts);

        void setResultCheck(int resultCheck);

        void setSendSms(boolean sendSms);

        void setRemindSms(boolean remindSms);

        void onSettingsDone();
    }

    private TimingsListener listener;
    private Calendar date, start, end, result;
    private TestBaseModel test;
    /**
     * Sent to the students picker and read back from it. It starts as YES, meaning all students.
     */
    private int allSelected = Analytics.YesNo.YES.getValue();

    /**
     * Any Calendar may be null. setUp then starts it at now, the end an hour later, and the result
     * at the end.
     */
    public static TestTimingsFragment newInstance(BatchBaseModel batch, TestBaseModel test, Calendar testDate, Calendar testTime, Calendar startDateTime,
                                                  Calendar endDateTime, Calendar resultDateTime, boolean isUpdate) {
        TestTimingsFragment fragment = new TestTimingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_batch_details", batch);
        args.putParcelable("param_test", test);
        args.putSerializable("param_date", testDate);
        args.putSerializable("param_time", testTime);
        args.putSerializable("param_start", startDateTime);
        args.putSerializable("param_end", endDateTime);
        args.putSerializable("param_result", resultDateTime);
        args.putBoolean("param_is_update", isUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_timings, container, false);
    }

    @Override
    public void setUp(View view) {
        // A host that does not implement TimingsListener fails here with a ClassCastException.
        listener = (TimingsListener) requireActivity();
        test = getArguments().getParcelable("param_test");
        BatchBaseModel batch = getArguments().getParcelable("param_batch_details");
        // The picker opens with the current selection and replies under request code 1451, which
        // onActivityResult checks.
        view.findViewById(R.id.tv_test_students).setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), AssignTestToStudentsActivity.class)
                .putExtra("PARAM_BATCH_CODE", batch.getBatchCode()).putExtra("PARAM_IS_ALL_SELECTED", allSelected)
                .putIntegerArrayListExtra("PARAM_SELECTED_IDS", test.getSelectedIds()).putIntegerArrayListExtra("PARAM_UNSELECTED_IDS", test.getUnselectedIds()), 1451));
        // Only an online test whose online type is CLP_CMS uses the start, end, result and
        // attempts fields. Every other test uses the date row.
        boolean cms = test.getTestType() == Analytics.TestType.Online.getValue() && test.getOnlineTestType() == Analytics.OnlineTestType.CLP_CMS.getValue();
        date = calendar("param_date", 0);
        Calendar time = calendar("param_time", 0);
        // The day comes from param_date and the hour and minute from param_time: day D at 09:00
        // with a time of 14:30 becomes day D at 14:30.
        date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        start = calendar("param_start", 0);
        end = calendar("param_end", 1);
        result = (Calendar) getArguments().getSerializable("param_result");
        // Pushed at once so the host has values even if nothing is picked.
        listener.onDateSelected(date);
        listener.onTimeSelected(date);
        listener.onStartTimeSelected(start);
        listener.onEndTimeSelected(end);
        view.findViewById(R.id.ll_test_date).setVisibility(cms ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.ll_test_cms).setVisibility(cms ? View.VISIBLE : View.GONE);
        pick(view.findViewById(R.id.tv_test_date), date, c -> listener.onDateSelected(c));
        pick(view.findViewById(R.id.tv_test_start), start, c -> listener.onStartTimeSelected(c));
        pick(view.findViewById(R.id.tv_test_end), end, c -> listener.onEndTimeSelected(c));
        TextView resultView = view.findViewById(R.id.tv_test_result);
        CompoundButton resultCheck = view.findViewById(R.id.sw_test_result_check);
        // A clone, so moving the result time never moves the end.
        if (result == null) result = (Calendar) end.clone();
        pick(resultView, result, c -> listener.onResultTimeSelected(c));
        // Unchecking sends NO and hides the row but keeps the result Calendar as it was.
        resultCheck.setOnCheckedChangeListener((b, checked) -> {
            listener.setResultCheck((checked ? Analytics.YesNo.YES : Analytics.YesNo.NO).getValue());
            resultView.setVisibility(checked ? View.VISIBLE : View.GONE);
            if (checked) listener.onResultTimeSelected(result);
        });
        // Set after the listener, so a test with results on also pushes YES and the result time. A
        // CompoundButton fires its listener only when the state actually changes.
        resultCheck.setChecked(test.getResultCheck() == Analytics.YesNo.YES.getValue());
        resultView.setVisibility(resultCheck.isChecked() ? View.VISIBLE : View.GONE);
        EditText attempts = view.findViewById(R.id.et_test_attempts);
        // A stored count of 0 is shown as 1.
        attempts.setText(String.valueOf(test.getNumberOfAttempts() == 0 ? 1 : test.getNumberOfAttempts()));
        CompoundButton sms = view.findViewById(R.id.sw_test_sms);
        // These two switches are set before their listeners, so their initial values are not
        // pushed to the host.
        sms.setChecked(test.getSendSMS());
        sms.setOnCheckedChangeListener((b, checked) -> listener.setSendSms(checked));
        CompoundButton remind = view.findViewById(R.id.sw_test_remind);
        // Only a stored 1 turns the reminder on.
        remind.setChecked(test.getResultSMS() == 1);
        remind.setOnCheckedChangeListener((b, checked) -> listener.setRemindSms(checked));
        boolean offline = test.getTestType() == Analytics.TestType.Offline.getValue();
        EditText maxMarks = view.findViewById(R.id.et_test_max_marks);
        EditText name = view.findViewById(R.id.et_test_name);
        view.findViewById(R.id.ll_test_max_marks).setVisibility(offline ? View.VISIBLE : View.GONE);
        if (test.getMaxMarks() != null) maxMarks.setText(String.valueOf(test.getMaxMarks()));
        name.setText(test.getTestName());
        view.findViewById(R.id.b_done).setOnClickListener(v -> {
            // An offline test needs a trimmed name and marks above zero. Text that does not parse
            // counts as 0, so "abc" or an empty field is refused.
            if (offline) {
                if (name.getText().toString().trim().isEmpty()) {
                    showToast("Enter the test name");
                    return;
                }
                test.setTestName(name.getText().toString().trim());
                double max;
                try {
                    max = Double.parseDouble(maxMarks.getText().toString().trim());
                } catch (NumberFormatException e) {
                    max = 0;
                }
                if (max <= 0) {
                    showToast("Enter the maximum marks");
                    return;
                }
                test.setMaxMarks(max);
            }
            // The count must be -1 (unlimited) or at least 1: "3" passes, while "0", "-2" or an
            // empty field are refused.
            if (cms) {
                long count;
                try {
                    count = Long.parseLong(attempts.getText().toString().trim());
                } catch (NumberFormatException e) {
                    count = 0;
                }
                if (count == 0 || count < -1) {
                    showToast("Enter the number of attempts");
                    return;
                }
                // after is strict, so an end equal to the start is refused.
                if (!end.after(start)) {
                    showToast("End time must be after start time");
                    return;
                }
                // Checked only while the result row is on. A result time equal to the end passes.
                if (resultCheck.isChecked() && result.before(end)) {
                    showToast("Result time cannot be before end time");
                    return;
                }
                // Name and marks went straight into the test model; only the attempts go through
                // the listener.
                listener.setNumberOfAttempts(count);
            }
            listener.onSettingsDone();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any other request, leaves the selection as it was.
        if (requestCode != 1451 || resultCode != Activity.RESULT_OK) return;
        test.setSelectedIds(data.getIntegerArrayListExtra("PARAM_SELECTED_IDS"));
        test.setUnselectedIds(data.getIntegerArrayListExtra("PARAM_UNSELECTED_IDS"));
        allSelected = data.getIntExtra("PARAM_IS_ALL_SELECTED", allSelected);
        int count = data.getIntExtra("PARAM_STUDENT_COUNT", 0);
        ((TextView) getView().findViewById(R.id.tv_test_students)).setText(allSelected == Analytics.YesNo.YES.getValue()
                ? "All students (" + (count - test.getUnselectedIds().size()) + ")"
                : data.getStringExtra("FIRST_SELECTED_STUDENT") + " and " + (test.getSelectedIds().size() - 1) + " more");
    }

    /**
     * Returns the argument's Calendar when present, else now moved forward by hoursLater hours.
     */
    private Calendar calendar(String key, int hoursLater) {
        Calendar calendar = (Calendar) getArguments().getSerializable(key);
        if (calendar != null) return calendar;
        calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hoursLater);
        return calendar;
    }

    private interface Picked {
        void on(Calendar calendar);
    }

    /** Shows the calendar's time on the view; a tap picks a date, then a time, into it. */
    private void pick(TextView view, Calendar target, Picked picked) {
        view.setText(SHOWN.format(target.getTime()));
        view.setOnClickListener(v -> new DatePickerDialog(requireContext(), (d, year, month, day) -> {
            // The month arrives 0-based from the date dialog, as Calendar expects. The hour and
            // minute are kept until the time dialog sets them.
            target.set(year, month, day);
            new TimePickerDialog(requireContext(), (t, hour, minute) -> {
                target.set(Calendar.HOUR_OF_DAY, hour);
                target.set(Calendar.MINUTE, minute);
                view.setText(SHOWN.format(target.getTime()));
                picked.on(target);
            }, target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE), false).show();
        }, target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH)).show());
    }
}
