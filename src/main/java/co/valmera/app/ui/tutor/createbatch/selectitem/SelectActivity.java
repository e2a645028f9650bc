package co.valmera.app.ui.tutor.createbatch.selectitem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemFragment;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import app.analytics.EventLogger;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog;
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener;
import co.valmera.app.ui.common.widgets.listeners.LinkInputListener;
import co.valmera.app.ui.tutor.createbatch.selectitem.AddParentMvpView;
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectMvpView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.ErrorLogger;

/**
 * Class used for selection from a list of items or creating a course, subject, fee structure or faculty
 */

public class SelectActivity extends BaseActivity implements SelectMvpView, SelectSingleItemFragment.EzCreditLearnMoreListener {

    // ========================== Properties ============================================//

    @Inject
    public AddParentMvpView<SelectMvpView> presenter;

    /**
     * Used only in single mode; selectedItems is used in multi mode.
     */
    public Selectable selectedItem;
    public boolean multiSelected;
    public Analytics.AddOptionType addOptionType;

    /**
     * For Faculty the id extra goes into batchCode instead, so addOptionId stays 0.
     */
    public int addOptionId;
    /**
     * -1 means the caller supplied no batch or course.
     */
    public int batchId = -1;
    public int courseId = -1;

    public SelectSingleItemFragment singleItemFragment;
    public SelectMultiItemFragment multiItemFragment;
    public boolean isFeeStructureSelection;

    /**
     * Returned to the caller in every result, including a cancel, so items created here are not
     * lost.
     */
    public ArrayList<Selectable> selectableList;
    public ArrayList<Selectable> selectedItems;
    public LinkInputDialog createItemDialog;
    public String batchCode;
    public String subjectKey;

    public boolean showHeader = false;
    public String headerText = null;
    /**
     * Stays empty unless PARAM_TOP_TEXT is present.
     */
    public String topText = "";

    //========================== Activity Methods ============================================//

    @Override
    public void onBackPressed() {
        finishWithoutSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item);
        // The list, type and id extras are required; if any is missing the screen closes with a
        // toast. hasExtra checks only that a key is present, not its value.
        if (getIntent() != null && getIntent().getParcelableArrayListExtra("param_selectable_list") != null
                && getIntent().hasExtra("param_add_option_type") && getIntent().hasExtra("param_add_option_id")) {
            this.selectableList = getIntent().getParcelableArrayListExtra("param_selectable_list");
            this.addOptionType = (Analytics.AddOptionType) getIntent().getSerializableExtra("param_add_option_type");
            this.isFeeStructureSelection = getIntent().getBooleanExtra("PARAM_IS_FEE_STRUCTURE_SELECTION", false);
            this.showHeader = getIntent().getBooleanExtra("PARAM_TO_SHOW_HEADER", false);
            this.headerText = getIntent().getStringExtra("PARAM_HEADER_TEXT");
            // Faculty passes the id extra as a string batch code; every other type passes an int,
            // which defaults to -1.
            if (addOptionType == Analytics.AddOptionType.Faculty) {
                this.batchCode = getIntent().getStringExtra("param_add_option_id");
            } else {
                this.addOptionId = getIntent().getIntExtra("param_add_option_id", -1);
            }
            this.subjectKey = getIntent().getStringExtra("PARAM_ADD_SUBJECT_KEY");
            this.multiSelected = getIntent().getBooleanExtra("PARAM_MULTI_SELECTED", false);
            // Only one of selectedItems or selectedItem is read, chosen by multiSelected.
            if (multiSelected) {
                this.selectedItems = getIntent().getParcelableArrayListExtra("param_selected_item");
            } else {
                this.selectedItem = getIntent().getParcelableExtra("param_selected_item");
            }

            this.batchId = getIntent().getIntExtra("param_batch_id", -1);
            this.courseId = getIntent().getIntExtra("PARAM_COURSE_KEY", -1);
            if (getIntent().hasExtra("PARAM_TOP_TEXT")) {
                this.topText = getIntent().getStringExtra("PARAM_TOP_TEXT");
            }

            // initScreen injects presenter, which setupFragment uses straight away.
            initScreen();
            setupFragment();
            // An empty list still gets its fragment; the empty view is shown over it and offers an
            // add button.
            if (selectableList.size() == 0) {
                showEmptyView();
            }
        } else {
            showToast("Error in Selection !!");
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_with_add, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithoutSelection();
            return true;
        } else if (item.getItemId() == R.id.option_add_new) {
            onAddOptionClicked();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Cancelling still returns the type and the full list.
     */
    public final void finishWithoutSelection() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("param_add_option_type", addOptionType);
        returnIntent.putParcelableArrayListExtra("param_selectable_list", selectableList);
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void onEzCreditLearnMoreClicked() {
        presenter.onLearnMoreClicked(null);
    }

    @Override
    public void onCourseCreated() {
        AnalyticsManager.getInstance().with(this);
        Analytics.logEvent("Course Create");
    }

    @Override
    public void onSubjectCreated() {
        AnalyticsManager.getInstance().with(this);
        Analytics.logEvent("Subject Create");
    }

    public final void onAddOptionClicked() {
        // Structure and Faculty have their own flows; every other type opens the name dialog.
        if (addOptionType == Analytics.AddOptionType.Structure) {   //open fee structure activity
            Intent intent = new Intent().setClassName(this, "co.valmera.app.ui.tutor.feemanagement.structure.FeeStructureActivity");
            startActivityForResult(intent, 7532);
            return;
        } else if (addOptionType == Analytics.AddOptionType.Faculty) {   //open add faculty dialog
            addFaculty();
            return;
        }
        //show dialog
        createItemDialog.show(getSupportFragmentManager(), LinkInputDialog.TAG);

    }

    public final void initScreen() {
        // The order matters: presenter is null until inject() runs, so attachView must come last.
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        this.presenter.setView(this);
    }

    public final void setupCreateItemDialog() {
        // Built once and reused; both buttons clear the input, so reopening starts empty.
        createItemDialog = LinkInputDialog.newInstance("Create New", "Cancel", "Add New", "Enter " + addOptionType.getValue() + " name", false, null);
        createItemDialog.setListener(new LinkInputListener() {
            @Override
            public void onCancel(String message) {
                createItemDialog.setInputText("");
                createItemDialog.dismiss();
            }

            @Override
            public void onSubmit(String input) {
                // Only Course and Subject create an item; any other type just closes the dialog.
                if (addOptionType == Analytics.AddOptionType.Course) {
                    presenter.createCourse(input, addOptionId);
                } else if (addOptionType == Analytics.AddOptionType.Subject) {
                    int addOptionId = SelectActivity.this.addOptionId;
                    int batchId = SelectActivity.this.batchId;
                    int courseId = SelectActivity.this.courseId;
                    presenter.createSubject(input, addOptionId, batchId, courseId);
                }
                createItemDialog.setInputText("");
                createItemDialog.dismiss();
            }
        });
    }

    public final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        if (addOptionType == Analytics.AddOptionType.Course) {
            getSupportActionBar().setTitle("Select course");
        } else if (addOptionType == Analytics.AddOptionType.Subject) {
            getSupportActionBar().setTitle("Select subject");
        } else if (addOptionType == Analytics.AddOptionType.Faculty) {
            getSupportActionBar().setTitle("Select Faculty");
        } else {
            getSupportActionBar().setTitle("Select structure");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupFragment() {
        // Uses "courseId" as the subject key when the caller supplied none.
        presenter.setSubjectKey(subjectKey != null ? subjectKey : "courseId");
        setupToolbar();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (multiSelected) {
            multiItemFragment = SelectMultiItemFragment.newInstance(selectableList, "Done", true, topText);
            multiItemFragment.setDoneCallback(new ChildSelectionListener() {
                @Override
                public void onAction() {
                    // A null selection leaves the screen open.
                    if (multiItemFragment.getSelectedItems() != null) {
                        finishWithSelectedItems(multiItemFragment.getSelectedItems());
                    }
                }
            });

            ft.replace(R.id.frame_layout, multiItemFragment, SelectMultiItemFragment.TAG);
            ft.addToBackStack(SelectMultiItemFragment.TAG);
        } else {
            singleItemFragment = SelectSingleItemFragment.newInstanceFull(selectableList, false, true, false, isFeeStructureSelection, showHeader, headerText);
            singleItemFragment.setEzCreditListener(this);

            singleItemFragment.setDoneListener(new ChildSelectionListener() {
                @Override
                public void onAction() {
                    if (singleItemFragment.getSelectedItem() != null) {
                        finishWithItem(singleItemFragment.getSelectedItem());
                    }
                }
            });

            ft.replace(R.id.frame_layout, singleItemFragment, SelectSingleItemFragment.TAG);
            ft.addToBackStack(SelectSingleItemFragment.TAG);
        }
        ft.commit();

        // Applies the caller's pre-selection to whichever fragment was created above.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (multiSelected) {
                if (selectedItems != null)
                    multiItemFragment.setSelectedItems(selectedItems);
            } else {
                if (selectedItem != null) {
                    singleItemFragment.setSelectedItem(selectedItem);
                }
            }
        });
        setupCreateItemDialog();
    }

    /**
     * Reuses the course empty-state layout for every type, hiding its image and filling its text
     * from addOptionType.
     */
    public final void showEmptyView() {
        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        findViewById(R.id.courses_empty_imageView).setVisibility(View.GONE);
        findViewById(R.id.empty_view).setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.courses_empty_title_text)).setText("No " + addOptionType.getValue() + " Added Yet!");
        ((TextView) findViewById(R.id.courses__empty_subtitle_text))
                .setText("Click the button below to add a new " + addOptionType.getValue().toLowerCase());
        ((TextView) findViewById(R.id.empty_button)).setText("+ Add New");
        // The empty-state button behaves like the toolbar's add option.
        findViewById(R.id.empty_button).setOnClickListener(view -> onAddOptionClicked());
    }

    @Override
    public void onItemCreated(NameId newItem) {
        if (multiSelected) {
            multiItemFragment.addItem(newItem);
        } else {
            singleItemFragment.addItemAtTop(newItem);
        }
        // The list now has at least one item, so the empty view is hidden.
        findViewById(R.id.empty_view).setVisibility(View.GONE);
    }

    public final void finishWithItem(Selectable newItem) {
        Intent returnIntent = new Intent();
        // Single mode returns the chosen item under the same key the caller used for the
        // pre-selection.
        returnIntent.putExtra("param_selected_item", newItem);
        returnIntent.putExtra("param_add_option_type", addOptionType);
        returnIntent.putParcelableArrayListExtra("param_selectable_list", selectableList);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public final void finishWithSelectedItems(ArrayList<Selectable> selectableList) {
        Intent returnIntent = new Intent();
        // Multi mode returns a list under the same key and sets PARAM_MULTI_SELECTED, so the
        // caller knows which form to read.
        returnIntent.putParcelableArrayListExtra("param_selected_item", selectableList);
        returnIntent.putExtra("param_add_option_type", addOptionType);
        returnIntent.putExtra("PARAM_MULTI_SELECTED", multiSelected);
        returnIntent.putParcelableArrayListExtra("param_selectable_list", this.selectableList);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void addFaculty() {
        // Analytics failures are logged and ignored, so the sheet still opens.
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("batchCode", batchCode);
            EventLogger.INSTANCE.logAddFaculty(this, properties);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View contentView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);

        TextView tv_option_header = contentView.findViewById(R.id.tv_option_header);
        TextView tv_option_1 = contentView.findViewById(R.id.tv_option_1);
        TextView tv_option_2 = contentView.findViewById(R.id.tv_option_2);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);


        tv_option_header.setText("Add New Faculty");
        tv_option_1.setText("Add Manually");
        tv_option_2.setText("Add from contacts");
        tv_option_1.setVisibility(View.VISIBLE);
        tv_option_2.setVisibility(View.VISIBLE);
        tv_option_header.setVisibility(View.VISIBLE);


        // Each option dismisses the sheet before starting the next screen.
        tv_option_1.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            onAddFacultyClicked(true);
        });

        tv_option_2.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            onAddFacultyClicked(false);
        });

        tv_cancel.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.show();
    }

    /**
     * Both paths use request code 435, so their results are handled together in onActivityResult.
     */
    public void onAddFacultyClicked(boolean isManual) {
        Analytics.logEvent(this, "Add faculty click ");
        if (isManual) {
            openCownerDetails(null, true);
        } else {
            startAddFacultyFromContacts();
        }
    }

    public final void startAddFacultyFromContacts() {
        Intent callingIntent = new Intent(SelectActivity.this, AddStudentFromContactsActivity.class);
        callingIntent.putExtra("PARAM_BATCH_CODE", batchCode);
        callingIntent.putExtra("PARAM_ADD_FACULTY", true);
        startActivityForResult(callingIntent, 435);
    }

    public final void openCownerDetails(BatchOwner batchOwner, boolean isAddCoOwner) {
        Intent intent = new Intent(this,
                CownerDetailsActivity.class);

        BatchBaseModel batchBaseModel = new BatchBaseModel();
        batchBaseModel.setBatchCode(batchCode);
        intent.putExtra("param_batch_details", batchBaseModel);

        if (isAddCoOwner) {
            // 78 on the add path; 79 on the other path, which also passes the existing owner.
            intent.putExtra("param_cowner_type", 78);
        } else {
            intent.putExtra("param_cowner_type", 79);
            intent.putExtra("param_cowner_details", batchOwner);
        }

        startActivityForResult(intent, 435);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A structure created in the fee structure screen is added to the current list without
        // closing this screen.
        if (requestCode == 7532) {
            if (resultCode == Activity.RESULT_OK) {
                FeeStructure feeStructure = data.getParcelableExtra("param_fee_structure");
                if (multiSelected) {
                    multiItemFragment.addItem(feeStructure);
                } else {
                    singleItemFragment.addItemAtTop(feeStructure);
                }
            }
        } else if (requestCode == 435) {
            if (resultCode == Activity.RESULT_OK) {
                // A single owner from the manual path is checked first; the contacts list is read
                // only when that extra is absent.
                if (data.getParcelableExtra("PARAM_ADDED_COWNER_DETAILS") != null) {
                    NameId addedOwnerDetails = data.getParcelableExtra("PARAM_ADDED_COWNER_DETAILS");
                    if (multiSelected) {
                        multiItemFragment.addItem(addedOwnerDetails);
                    } else {
                        singleItemFragment.addItemAtTop(addedOwnerDetails);
                    }
                } else if (data.getParcelableArrayListExtra("PARAM_ADDED_NAME_ID") != null) {
                    ArrayList<NameId> addedNameId = data.getParcelableArrayListExtra("PARAM_ADDED_NAME_ID");
                    // In single mode each item goes to the top, so the list ends up reversed. For
                    // example, contacts A, B, C show as C, B, A.
                    for (NameId nameId : addedNameId) {
                        if (multiSelected) {
                            multiItemFragment.addItem(nameId);
                        } else {
                            singleItemFragment.addItemAtTop(nameId);
                        }

                    }
                }
            }
        }
    }
    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
