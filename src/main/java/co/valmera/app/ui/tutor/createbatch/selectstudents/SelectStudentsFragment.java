/*
 * Shows the students of one batch for selection and passes the chosen ones to the hosting context.
 * newInstance stores the batch code in the arguments. onCreateView runs initViews, which binds
 * views, injects the presenter and registers this fragment as its view; setUp then asks the
 * presenter to fetch students for that code. When the presenter calls showStudents, a selector
 * child fragment is added with every student preselected. Its done callback passes the selected
 * students to the StudentsSelectedListener that onAttach requires the host to implement.
 */
package co.valmera.app.ui.tutor.createbatch.selectstudents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemFragment;
import co.valmera.gca.R;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener;
import co.valmera.app.ui.screens.batch.students.Presenter;
import co.valmera.app.ui.screens.batch.students.StudentSelectionView;

public class SelectStudentsFragment extends BaseFragment implements StudentSelectionView {

    public static final String TAG = SelectStudentsFragment.class.getSimpleName();
    private static final String PARAM_BATCH_CODE = "PARAM_BATCH_CODE";

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    @Inject
    public Presenter<StudentSelectionView> presenter;

    public StudentsSelectedListener listener;
    public SelectMultiItemFragment selectMultiItemFragment;

    /**
     * The code is kept in the fragment arguments so it survives fragment recreation; setUp reads
     * it back under the same key.
     */
    public static SelectStudentsFragment newInstance(String code) {
        SelectStudentsFragment f = new SelectStudentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_BATCH_CODE, code);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Both loading methods switch the bound progress bar and then delegate to the base class, so
     * progressBar must already have been bound by initViews.
     */
    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        super.hideLoading();
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        super.showLoading();
    }

    /**
     * Needs the presenter already injected and the arguments set through newInstance; without
     * arguments getArguments() returns null and this line throws.
     */
    @Override
    public void setUp(View view) {
        presenter.fetchStudents(getArguments().getString(PARAM_BATCH_CODE));
    }

    /**
     * Order matters: views are bound first, then the component injects presenter, and only after
     * that can presenter.setView run on a non-null presenter. The unbinder is handed to
     * setUnbinder.
     */
    public final void initViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
        getBaseActivity().setParentView((ViewGroup) view);
    }

    /**
     * Keeps only items whose isSelected() is true, in list order. Every selected item must be a
     * StudentBaseModel or the cast throws ClassCastException; an empty input gives an empty list.
     */
    public final ArrayList<StudentBaseModel> getSelectedStudents(ArrayList<Selectable> selectables) {
        ArrayList<StudentBaseModel> baseModels = new ArrayList<>();
        for (Selectable selectable : selectables) {
            if (selectable.isSelected())
                baseModels.add((StudentBaseModel) selectable);
        }
        return baseModels;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host context that does not implement StudentsSelectedListener makes the fragment fail
        // at attach time with a RuntimeException.
        if (context instanceof StudentsSelectedListener) {
            listener = (StudentsSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_chapter_test, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public final void showStudentSelector() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Each call creates a new selector with an empty list and adds it into frame_layout on the
        // back stack, so Back removes it; showStudents fills it later.
        selectMultiItemFragment = SelectMultiItemFragment.newInstance(new ArrayList<>(), "Save and continue", true);
        selectMultiItemFragment.setDoneCallback(new ChildSelectionListener() {
            @Override
            public void onAction() {
                if (selectMultiItemFragment.getFilteredItems() == null || selectMultiItemFragment.getFilteredItems().size() == 0) {
                    showToast("Select at least one student !!");
                }
                else {
                    listener.onStudentsSelected(getSelectedStudents(selectMultiItemFragment.getFilteredItems()));
                }
            }
        });
        transaction.add(R.id.frame_layout, selectMultiItemFragment, SelectMultiItemFragment.TAG);
        transaction.addToBackStack(SelectMultiItemFragment.TAG);
        transaction.commit();
    }

    @Override
    public void showStudents(StudentListModel.StudentList studentList) {
        showStudentSelector();
        // commit() only schedules the transaction, so the selector may not be created yet when
        // this line runs; the items are set and all selected inside its ready callback.
        selectMultiItemFragment.setReadyCallback(() -> {
            selectMultiItemFragment.setItems(studentList.getStudents());
            selectMultiItemFragment.selectAll();
        });
    }

    public interface StudentsSelectedListener {
        void onStudentsSelected(ArrayList<StudentBaseModel> students);
    }

}
