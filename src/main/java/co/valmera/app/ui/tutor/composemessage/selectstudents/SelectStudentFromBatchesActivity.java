/*
 * Lets the user pick message recipients from students grouped in batches, and returns the picked
 * students to the caller. onCreate requires the batches and the current selection as intent
 * extras. It indexes every student by id in allStudentsMap and the selection in
 * selectedStudentsMap, and shows all students in a multi-select fragment. Selection callbacks from
 * the fragment update selectedStudentsMap, and syncSelectedList then rebuilds selectedStudents and
 * the recipient strip from it. Tapping the batch row opens a single-item picker; its result
 * narrows the fragment to one batch, and the done callback returns selectedStudents as the result.
 */
package co.valmera.app.ui.tutor.composemessage.selectstudents;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemAdapter;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemFragment;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemActivity;
import co.valmera.app.ui.tutor.composemessage.SelectedItemsAdapter;
import co.valmera.gca.R;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener;

public class SelectStudentFromBatchesActivity extends BaseActivity {

    /**
     * Every student across all batches, keyed by student id.
     */
    public SparseArray<Selectable> allStudentsMap;
    /**
     * selectedStudentsMap is the source of truth for the selection; selectedStudents is rebuilt
     * from it by syncSelectedList and is the list the screen returns.
     */
    public SparseArray<StudentBaseModel> selectedStudentsMap;
    public SelectMultiItemFragment fragment;
    public ArrayList<Selectable> selectedStudents;
    public SelectedItemsAdapter recipientsAdapter;
    /**
     * Tracks only the menu toggle; it does not change when the user selects or deselects students
     * one at a time.
     */
    public boolean selectAll = false;
    public BatchList selectedBatch;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.ll_recipients)
    public LinearLayout ll_recipients;

    @BindView(R.id.rv_recipients)
    public RecyclerView rv_recipients;

    @BindView(R.id.tv_batch_name)
    public TextView tv_batch_name;

    public ArrayList<BatchList> batches;

    /**
     * Keys by student id, so a student listed in several batches appears once, holding the object
     * from the last batch that lists them: with student 7 in batch A and then in batch B, the map
     * keeps B's instance.
     */
    public final SparseArray<Selectable> buildStudentMap(ArrayList<BatchList> batches) {
        SparseArray<Selectable> studentMap = new SparseArray<>();
        for (BatchList batch : batches) {
            ArrayList<StudentBaseModel> students = batch.getStudents();
            for (StudentBaseModel student : students) {
                studentMap.put(student.getStudentId(), student);
            }
        }

        return studentMap;
    }

    /**
     * Sets each student's selection flag in place from selectedStudentsMap and returns the same
     * objects, in the same order, typed as Selectable for the fragment.
     */
    public final ArrayList<Selectable> markSelected(ArrayList<StudentBaseModel> students) {
        ArrayList<Selectable> marked = new ArrayList<>();

        for (StudentBaseModel student : students) {
            if (selectedStudentsMap.get(student.getStudentId()) != null) {
                student.setIsSelected(true);
            }
            else {
                student.setIsSelected(false);
            }
            marked.add(student);
        }

        return marked;
    }

    /**
     * Each element must be a StudentBaseModel; any other Selectable makes the cast throw
     * ClassCastException.
     */
    public final ArrayList<StudentBaseModel> toStudentList(ArrayList<Selectable> students) {
        ArrayList<StudentBaseModel> studentList = new ArrayList<>();
        for (Selectable student : students) {
            studentList.add((StudentBaseModel) student);
        }
        return studentList;
    }

    public final void setupFragment(ArrayList<Selectable> students) {
        fragment = SelectMultiItemFragment.newInstance(students, "Add students", true);
        fragment.setReadyCallback(new ChildSelectionListener() {
            @Override
            public void onAction() {
                // The selection listener is set from inside the ready callback, so it is installed
                // only after the fragment signals it is ready.
                fragment.setSelectionListener(new SelectMultiItemAdapter.SelectionListener() {
                    @Override
                    public void onItemSelected(Selectable item) {
                        ll_recipients.setVisibility(View.VISIBLE);
                        StudentBaseModel selectedStudent = (StudentBaseModel) item;
                        // Putting by id overwrites any existing entry, so selecting the same
                        // student twice still leaves one recipient chip.
                        selectedStudentsMap.put(selectedStudent.getStudentId(), selectedStudent);
                        syncSelectedList();
                    }

                    @Override
                    public void onItemDeselected(Selectable item) {
                        StudentBaseModel deselectedStudent = (StudentBaseModel) item;
                        selectedStudentsMap.remove(deselectedStudent.getStudentId());
                        syncSelectedList();
                        // This check runs after syncing, because selectedStudents reflects the
                        // removal only once it has been rebuilt.
                        if (selectedStudents.size() < 1) {
                            ll_recipients.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSelectionChanged(Selectable item, boolean isSelected) {

                    }
                });
            }
        });
        fragment.setDoneCallback(new ChildSelectionListener() {
            @Override
            public void onAction() {
                Intent data = new Intent();
                // The result carries selectedStudents, the list rebuilt from the map, so it
                // matches the chips shown on screen.
                data.putParcelableArrayListExtra("param_selected_students", selectedStudents);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_layout, fragment, SelectMultiItemFragment.TAG);
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 matches the request code used in onSelectBatchClicked; other results are left to the
        // superclass.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            if (data != null) {
                selectedBatch = data.getParcelableExtra("param_selected_item");
                tv_batch_name.setText(selectedBatch.getName());
                // Selection flags are refreshed from the current selection before the fragment
                // gets the batch's students, so students already picked still show as checked
                // after switching batches.
                fragment.setItems(markSelected(selectedBatch.getStudents()));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_student_from_batches);

        // Both extras are required; if either is missing, the screen shows an error and closes
        // without setting a result.
        if (getIntent() != null && getIntent().hasExtra("param_batches_with_students") && getIntent().hasExtra("param_selected_students")) {
            batches = getIntent().getParcelableArrayListExtra("param_batches_with_students");
            allStudentsMap = buildStudentMap(batches);
            selectedStudents = getIntent().getParcelableArrayListExtra("param_selected_students");
            // The map is filled before setupContent because toSelectableList reads it to set each
            // student's selection flag.
            selectedStudentsMap = new SparseArray<>();

            for (Selectable student : selectedStudents) {
                StudentBaseModel studentBaseModel = (StudentBaseModel) student;
                selectedStudentsMap.put(studentBaseModel.getStudentId(), studentBaseModel);
            }

            bindViews();
            setupContent();
        }
        else {
            showMessage("Error selecting students !!");
            finish();
        }
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem checkable = menu.findItem(R.id.option_1);
        checkable.setTitle("Select all");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        else if (item.getItemId() == R.id.option_1) {

            // The toggle relies on selectAll alone: after select all, tapping again clears the
            // fragment's selection and flips the title back.
            if (selectAll) {
                fragment.clearSelection();
                selectAll = false;
                item.setTitle("Select All");
            }
            else {
                fragment.selectAll();
                selectAll = true;
                item.setTitle("Unselect All");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.ll_batch_name)
    public void onSelectBatchClicked() {

        Intent i = new Intent(this, SelectSingleItemActivity.class);

        ArrayList<Selectable> batchesList = new ArrayList<>();
        // A synthetic entry with id "all_batches", holding every student, is placed first, ahead
        // of the real batches.
        BatchList allBatches = new BatchList();
        allBatches.setName("All batches");
        allBatches.setItemId("all_batches");
        // toSelectableList also resets the selection flag on every student from
        // selectedStudentsMap as a side effect.
        allBatches.setStudents(toStudentList(toSelectableList(allStudentsMap)));
        batchesList.add(allBatches);
        batchesList.addAll(batches);
        i.putParcelableArrayListExtra("param_selectable_list", batchesList);
        // On the first open no batch has been picked yet, so the synthetic entry is sent as the
        // current choice.
        if (selectedBatch == null) {
            selectedBatch = allBatches;
        }
        i.putExtra("param_selected_item", selectedBatch);
        startActivityForResult(i, 123);
    }

    public final void bindViews() {
        setUnBinder(ButterKnife.bind(this));
    }

    public final void setupRecipients() {
        rv_recipients.setHasFixedSize(true);
        rv_recipients.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // canRemove is false, so onBindViewHolder hides every remove icon in this strip. The
        // adapter copies selectedStudents here, and later changes reach it only through
        // replaceItems in syncSelectedList.
        recipientsAdapter = new SelectedItemsAdapter(this, selectedStudents, false);

        recipientsAdapter.setListener(new SelectedItemsAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(Selectable item) {
                StudentBaseModel removed = (StudentBaseModel) item;
                selectedStudents.remove(item);
                recipientsAdapter.notifyDataSetChanged();
                selectedStudentsMap.remove(removed.getStudentId());
            }
        });

        rv_recipients.setAdapter(recipientsAdapter);

        // At start, the strip is shown only if the caller passed in existing recipients.
        if (selectedStudents.size() > 0) {
            ll_recipients.setVisibility(View.VISIBLE);
        }
        else {
            ll_recipients.setVisibility(View.GONE);
        }
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add people");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The recipients adapter is created after setupFragment, and the selection callbacks that call
     * syncSelectedList depend on it being in place.
     */
    public final void setupContent() {
        setupToolbar();
        setupFragment(toSelectableList(allStudentsMap));
        setupRecipients();
    }

    /**
     * Rebuilds the list from the map in ascending student-id order, not in the order students were
     * picked: selecting id 9 and then id 4 gives [4, 9]. The list is cleared in place, so it stays
     * the same object that the done callback returns.
     */
    public final void syncSelectedList() {
        selectedStudents.clear();

        for (int i = 0; i < selectedStudentsMap.size(); i++) {
            selectedStudents.add(selectedStudentsMap.get(selectedStudentsMap.keyAt(i)));
        }

        // The adapter keeps its own copy of the list, so hand it the new contents
        recipientsAdapter.replaceItems(selectedStudents);
    }

    /**
     * Iterates in ascending key order and, as a side effect, sets each student's selection flag
     * from selectedStudentsMap, so that map must be populated before this runs.
     */
    public final ArrayList<Selectable> toSelectableList(SparseArray<Selectable> map) {
        ArrayList<Selectable> list = new ArrayList<>();

        for (int i = 0; i < map.size(); i++) {
            StudentBaseModel studentBaseModel = (StudentBaseModel) map.valueAt(i);
            if (selectedStudentsMap.get(studentBaseModel.getStudentId()) != null) {
                studentBaseModel.setIsSelected(true);
            }
            else {
                studentBaseModel.setIsSelected(false);
            }
            list.add(map.valueAt(i));
        }

        return list;
    }

}
