/*
 * The host activity must implement TestTypeListener. This fragment calls only onTestTypeChanged,
 * on each radio tap, and onTestReady, from the next button. The test's type from the arguments
 * sets the radios, and next writes the chosen type back into that same TestBaseModel before
 * handing it over. The batch name and the student count come from the arguments and are only
 * shown.
 */
package co.valmera.app.ui.tutor.createtest.testtype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.utils.Analytics;
import co.valmera.gca.R;

/**
 * First step of assigning (or editing) a test: online or offline, for the batch. When editing, the type is fixed
 * and the number of students the test is for is shown.
 */
public class TestTypeFragment extends BaseFragment {
    public static final String TAG = TestTypeFragment.class.getSimpleName();

    public interface TestTypeListener {
        void onTestTypeChanged(int testType);

        void onTestReady(TestBaseModel test);

        void onBatchesLoaded(ArrayList<BatchBaseModel> batches);

        void onBatchSelected(BatchBaseModel batch);
    }

    /**
     * A negative studentsInTest, like a missing one, leaves the count label empty.
     */
    public static TestTypeFragment newInstance(TestBaseModel test, ArrayList<BatchBaseModel> batches, BatchBaseModel selectedBatch, boolean isUpdate, int studentsInTest) {
        TestTypeFragment fragment = new TestTypeFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_test", test);
        args.putParcelableArrayList("param_batches", batches);
        args.putParcelable("param_selected_batch", selectedBatch);
        args.putBoolean("param_is_update", isUpdate);
        args.putInt("param_students_in_test", studentsInTest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_type, container, false);
    }

    @Override
    public void setUp(View view) {
        // Fails with a ClassCastException if the host does not implement TestTypeListener.
        TestTypeListener listener = (TestTypeListener) requireActivity();
        TestBaseModel test = getArguments().getParcelable("param_test");
        BatchBaseModel batch = getArguments().getParcelable("param_selected_batch");
        boolean isUpdate = getArguments().getBoolean("param_is_update");
        RadioButton online = view.findViewById(R.id.rb_online_test);
        RadioButton offline = view.findViewById(R.id.rb_offline_test);
        ((TextView) view.findViewById(R.id.tv_test_batch)).setText(batch == null ? "" : batch.getName());
        int students = getArguments().getInt("param_students_in_test", -1);
        ((TextView) view.findViewById(R.id.tv_test_students)).setText(students < 0 ? "" : "For " + students + " students");
        // A type that is neither online nor offline leaves both radios unchecked, and next then
        // refuses with a toast.
        online.setChecked(test.getTestType() == Analytics.TestType.Online.getValue());
        offline.setChecked(test.getTestType() == Analytics.TestType.Offline.getValue());
        // When editing, the type cannot change, and the radios only show the saved type.
        online.setEnabled(!isUpdate);
        offline.setEnabled(!isUpdate);
        // Fires on every tap, even on the radio already checked, and before next is pressed.
        online.setOnClickListener(v -> listener.onTestTypeChanged(Analytics.TestType.Online.getValue()));
        offline.setOnClickListener(v -> listener.onTestTypeChanged(Analytics.TestType.Offline.getValue()));
        view.findViewById(R.id.b_next).setOnClickListener(v -> {
            if (!online.isChecked() && !offline.isChecked()) {
                showToast("Select test type");
                return;
            }
            // Within this fragment the type reaches the test model only here.
            test.setTestType((online.isChecked() ? Analytics.TestType.Online : Analytics.TestType.Offline).getValue());
            listener.onTestReady(test);
        });
    }
}
