/*
 * Lets a tutor pick students for a fee record from a paged, searchable, batch-filtered list and
 * returns the choice to the caller as activity result extras. The presenter delivers pages through
 * showStudents, which appends each page to students and recomputes checkmarks from two exception
 * lists plus the isAllSelected mode flag. Row taps flow back through onSelectionChanged, and the
 * select-all control through checkSelection; both edit those lists. Search text and the batch
 * filter both lead to reloadStudents, which empties the accumulated list and refetches after
 * resetting the presenter's paging. The extras keys read in setupViews are the ones
 * finishWithResult writes, so a caller can pass a previous result back in to resume it.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.studentlist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.list.TotalBatchesModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemAdapter;
import co.valmera.gca.R;

import com.cloudinary.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.tutor.fees.records.students.StudentListPresenter;
import co.valmera.app.ui.tutor.fees.records.students.StudentListView;
import co.valmera.app.ui.tutor.fees.batches.filter.adapter.BatchFilterAdapter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ErrorLogger;

public class StudentListActivity extends BaseActivity implements StudentListView, SelectMultiItemAdapter.SelectionListener {

    @BindView(R.id.rv_list)
    public RecyclerView rv_list;
    @BindView(R.id.tv_no_items)
    public TextView tv_no_items;
    @BindView(R.id.iv_filter)
    public ImageView iv_filter;
    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @Inject
    public StudentListPresenter<StudentListView> presenter;
    @BindView(R.id.ll_sort_type)
    public LinearLayout ll_sort_type;
    @BindView(R.id.tv_sort_type)
    public TextView tv_sort_type;
    @BindView(R.id.iv_sortType)
    public ImageView iv_sortType;
    @BindView(R.id.ll_filter)
    public LinearLayout ll_filter;
    @BindView(R.id.tv_filter)
    public TextView tv_filter;
    @BindView(R.id.ll_select)
    public LinearLayout ll_select;
    @BindView(R.id.rl_selected)
    public RelativeLayout rl_selected;
    @BindView(R.id.tv_select)
    public TextView tv_select;
    public SelectMultiItemAdapter selectMultiItemAdapter;
    /**
     * Tag values stored on ll_select to remember whether the select-all control is on;
     * checkSelection reads the tag to decide which way to toggle.
     */
    public String selectedTag = "CASE_SELECTED";
    public String unselectedTag = "CASE_UNSELECTED";
    /**
     * Selection mode: 1 means every student matching the current filter counts as chosen except
     * those in unselectedStudents, 0 means only those in selectedStudents are chosen.
     */
    public int isAllSelected = 0;
    public int isAllSelectedTemp = 0;
    /**
     * Explicit exceptions to the mode, matched by student id; both are emptied when the mode flips
     * without a search query or when the batch filter changes.
     */
    public ArrayList<StudentBaseModel> selectedStudents = new ArrayList<>();
    public ArrayList<StudentBaseModel> unselectedStudents = new ArrayList<>();
    /**
     * Every page received so far, appended in order; null until the first page arrives and cleared
     * by reloadStudents before each refetch.
     */
    public ArrayList<StudentBaseModel> students;
    /**
     * Batches offered in the filter dialog, filled by onBatchesLoaded and reassigned from the
     * dialog's adapter on Apply.
     */
    public ArrayList<BatchList> batches = new ArrayList<>();
    public HashMap<String, Selectable> selectableMap;
    /**
     * Debounce timer for search typing; recreated on each keystroke because a cancelled
     * java.util.Timer cannot schedule again.
     */
    public Timer timer;
    /**
     * Main-thread handler that timer tasks post to, so the presenter and views are touched on the
     * UI thread; its queue is emptied in onDestroy.
     */
    public final Handler handler = new Handler();
    /**
     * Selected batch ids formatted as "[id,id]", or null for no filter; passed to every
     * fetchStudents call and returned to the caller.
     */
    public String selectedFilters = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);

        // Must run before setupViews, which reads the bound views and the presenter and starts the
        // first fetch.
        injectDependencies();
        setupViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Empties and collapses the search box whenever the screen is left.
        clearSearch();
    }

    /**
     * Primary color marks an active batch filter; secondary text color marks none.
     */
    public final void updateFilterColors(boolean showSelected){

        if(showSelected){
            tv_filter.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            iv_filter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            tv_filter.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
            iv_filter.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText));
        }
    }

    /**
     * Besides recoloring, this records the state in ll_select's tag, so it must be called whenever
     * the visual state changes or checkSelection will toggle from a stale tag.
     */
    public final void updateSelectColors(boolean showSelected){

        if(showSelected){
            ll_select.setTag(selectedTag);
        } else {
            ll_select.setTag(unselectedTag);
        }

        if(showSelected){
            tv_select.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.shape_circle_filled_green));
        } else {
            tv_select.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
            rl_selected.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.shape_circle_filled_white_gray_outline));
        }

    }

    /**
     * Only true attaches a listener; false does nothing, so the call in setupViews leaves the
     * filter inert until onBatchesLoaded enables it.
     */
    public final void setFilterClickEnabled(boolean isEnabled){
        if(isEnabled){
            ll_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFilterDialog();
                }
            });
        }
    }

    /**
     * Packs the selection state and a short summary label into the result, then finishes with
     * RESULT_OK.
     */
    public final void finishWithResult(){

        Intent intent = new Intent();

            intent.putExtra("param_unselected_items", unselectedStudents);
            intent.putParcelableArrayListExtra("param_selected_items", selectedStudents);
            intent.putExtra("param_is_al_selected", isAllSelected);
            intent.putExtra("param_selected_filters", selectedFilters);

            String textToDisplay = getString(R.string.text_select_student);

            // In all-selected mode the label comes from the adapter's selected items when it has
            // any, otherwise from the loaded students that are not excluded.
            if(isAllSelected == 1){

                if(selectMultiItemAdapter.getSelectedStudents().size() > 0){
                    if(selectMultiItemAdapter.getSelectedStudents().size() > 1){
                        textToDisplay = String.format("%s and others", ((StudentBaseModel) selectMultiItemAdapter.getSelectedStudents().get(0)).getName());
                    } else {
                        textToDisplay = ((StudentBaseModel) selectMultiItemAdapter.getSelectedStudents().get(0)).getName();
                    }

                } else {
                    // i counts every loaded student, excluded or not, and the label keeps the
                    // latest non-excluded name; at index 2 it appends "and others" and stops.
                    // Example: loaded A, B, C with none excluded gives "A", then "B", then "C and
                    // others".
                    int i = 0;
                    for(StudentBaseModel studentBaseModel : students != null ? students : new ArrayList<StudentBaseModel>()){
                        if(!containsStudent(studentBaseModel, unselectedStudents)){
                            textToDisplay = studentBaseModel.getName();

                            if(i == 2){
                                textToDisplay = String.format("%s and others", studentBaseModel.getName());
                                break;
                            }
                        }
                        i++;
                    }
                }
            } else {

                // In explicit mode one pick shows that name, several show the first name plus "and
                // others", and none keeps the default prompt string.
                if(selectedStudents.size() > 0){
                    if(selectedStudents.size() > 1){
                        textToDisplay = String.format("%s and others", selectedStudents.get(0).getName());
                    } else {
                        textToDisplay = selectedStudents.get(0).getName();
                    }
                }

            }

            intent.putExtra("param_selection_text", textToDisplay);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showStudents(ArrayList<StudentBaseModel> students) {
        if (this.students == null) {
            this.students = new ArrayList<>();
        }

        this.students.addAll(students);

        ArrayList<Selectable> items = new ArrayList<>();

        // An explicit selection wins, then an explicit exclusion, otherwise the mode decides; only
        // students that end up selected go into items for the adapter.
        for(StudentBaseModel studentBaseModel : this.students){

            if(containsStudent(studentBaseModel, selectedStudents)){
                studentBaseModel.setIsSelected(true);
                items.add(studentBaseModel);
            } else if(containsStudent(studentBaseModel, unselectedStudents)){
                studentBaseModel.setIsSelected(false);
            } else {
                studentBaseModel.setIsSelected(isAllSelected == 1);
                if(isAllSelected == 1)
                    items.add(studentBaseModel);
            }

        }

        selectMultiItemAdapter.setSelectedItems(items);
        selectMultiItemAdapter.updateItems(this.students);

        // The empty label follows the adapter's item count after the update.
        if (selectMultiItemAdapter.getItemCount() < 1)
            tv_no_items.setVisibility(View.VISIBLE);
        else
            tv_no_items.setVisibility(View.GONE);

        // Without a query the select-all control is on only in all-selected mode with no
        // exclusions; with a query it reflects whether the adapter reports every listed result
        // selected.
        if(TextUtils.isEmpty(search_view.getQuery())){
            if(isAllSelected == 1 && unselectedStudents.size() == 0){
                updateSelectColors(true);
            } else {
                updateSelectColors(false);
            }
        } else {
            updateSelectColors(selectMultiItemAdapter.areAllSelected());
        }

    }

    /**
     * Pushes the mode to the adapter and redraws the control; the null check covers a call before
     * setupViews has built the adapter.
     */
    public final void setSelectionMode(int allSelected){

        if(selectMultiItemAdapter != null)
            selectMultiItemAdapter.setAllSelected(allSelected);

        updateSelectColors(allSelected == 1);

    }

    /**
     * fromAll true removes the student from selectedStudents, false from unselectedStudents; only
     * the first entry with the same student id goes, and an absent student changes nothing.
     */
    public final void removeStudent(StudentBaseModel student, boolean fromAll){

        if(fromAll){
            for(int i = 0; i < selectedStudents.size(); i++){
                if(selectedStudents.get(i).getStudentId() == student.getStudentId()){
                    selectedStudents.remove(i);
                    break;
                }
            }
        } else {
            for(int i = 0; i < unselectedStudents.size(); i++){
                if(unselectedStudents.get(i).getStudentId() == student.getStudentId()){
                    unselectedStudents.remove(i);
                    break;
                }
            }
        }

    }

    /**
     * Because showStudents appends, the list must be cleared here or refetched rows would follow
     * the old ones. Paging is reset so fetching starts over with the current filter and whatever
     * query the presenter holds.
     */
    public final void reloadStudents(){
        if(students != null){
            students.clear();
        }
        presenter.resetPages();
        presenter.fetchStudents(presenter.getCurrentPage(), selectedFilters);
    }

    public final void clearSearch(){
        search_view.setQuery("", false);
        search_view.clearFocus();
        search_view.setIconified(true);
    }

    /**
     * Compares student ids rather than object references, so objects restored from intent extras
     * still match the rows received from the presenter.
     */
    public final boolean containsStudent(StudentBaseModel student, ArrayList<StudentBaseModel> list){

        for(StudentBaseModel temp: list){
            if(temp.getStudentId() == student.getStudentId()){
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a fresh full-screen batch picker each time; any exception while building it is caught
     * and printed, leaving the screen as it was.
     */
    public void showFilterDialog(){

        Analytics.logEvent(this, "FeeRecord Student filter click");

        try{

            // Avoids showing a dialog on an activity that is already finishing.
            if(isFinishing()) return;

            final Dialog dialog = new Dialog(this, R.style.movefilter);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_bottom_sheet_batch_filter);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();

            RecyclerView rvBatches = (RecyclerView) dialog.findViewById(R.id.rv_batches);
            TextView tvApply = (TextView) dialog.findViewById(R.id.tv_apply);
            ImageView ivSheetCross = (ImageView) dialog.findViewById(R.id.iv_sheet_cross);
            final TextView selectAllText = (TextView) dialog.findViewById(R.id.tv_select_all);

            // The toggle label is set to "UNSELECT ALL" only when every batch is already selected,
            // which includes an empty list; otherwise the layout's own text is kept.
            boolean allSelected = true;

            for(BatchList temp : batches){
                if(!temp.isSelected()){
                    allSelected = false;
                    break;
                }
            }

            if(allSelected){
                selectAllText.setText("UNSELECT ALL");
            }

            // The adapter works on the list returned by ErrorLogger.copyList; batches itself is
            // reassigned only on Apply, and the cross just dismisses.
            ArrayList<BatchList> batchesCopy = ErrorLogger.copyList(batches);
            final BatchFilterAdapter batchFilterAdapter = new BatchFilterAdapter(this,
                    batchesCopy);

            rvBatches.setLayoutManager(new LinearLayoutManager(this));
            rvBatches.setAdapter(batchFilterAdapter);

            selectAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle direction is read from its current label, so these strings must
                    // match the ones set on it.
                    if(selectAllText.getText().equals("SELECT ALL")){
                        selectAllText.setText("UNSELECT ALL");
                        batchFilterAdapter.setAllSelected(true);
                    } else {
                        selectAllText.setText("SELECT ALL");
                        batchFilterAdapter.setAllSelected(false);
                    }
                }
            });

            ivSheetCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            tvApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Ids of batches flagged selected are joined into the filter string, e.g. ids
                    // 4 and 9 become "[4,9]"; with none flagged the filter becomes null.
                    batches = batchFilterAdapter.getSelectedBatches();

                    ArrayList<String> batchSelectedIds = new ArrayList<>();

                    for(BatchList batch : batches){
                        if(batch.isSelected()){
                            batchSelectedIds.add(String.valueOf(batch.getBatchId()));
                        }
                    }

                    String oldFilters = selectedFilters;

                    if(batchSelectedIds.size() > 0){
                        selectedFilters = StringUtils.join(batchSelectedIds, ",");
                        selectedFilters = String.format("[%s]", selectedFilters);

                        updateFilterColors(true);
                    } else {
                        selectedFilters = null;
                        updateFilterColors(false);
                    }


                    // A changed filter means a different student set, so earlier picks are dropped
                    // and the mode returns to explicit. Example: "[4]" to "[4,9]" or "[4]" to null
                    // resets; re-applying the same "[4]" keeps them.
                    if(selectedFilters != null && !selectedFilters.equals(oldFilters)
                            || (selectedFilters == null && oldFilters != null)){
                        isAllSelected = 0;
                        selectedStudents = new ArrayList<>();
                        unselectedStudents = new ArrayList<>();
                    }

                    // Refetches even when the filter is unchanged.
                    reloadStudents();

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();

        // Drops any debounced search reload still queued so it cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Requests the batch list for the filter; the answer arrives in onBatchesLoaded.
     */
    public final void loadInitialData(){

        presenter.fetchBatches();

    }

    /**
     * Order matters: the component fills presenter, ButterKnife then binds views and click
     * handlers, and only then is this activity attached to the presenter.
     */
    public final void injectDependencies() {
        activityComponent.inject(this);
        ButterKnife.bind(this);
        presenter.setView(this);
    }

    public final void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Select");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupSearchView(){

        View search_plate = (View) search_view.findViewById(R.id.search_plate);
        search_plate.setBackgroundColor(getResources().getColor(R.color.white));

        // The search caption is hidden while the box is expanded and shown again when it closes;
        // returning false lets SearchView collapse as usual.
        search_view.setOnSearchClickListener(view -> {
            tv_search.setVisibility(View.GONE);
        });

        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            return false;
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the text cancels pending debounce work and reloads at once with no
                // query.
                if (TextUtils.isEmpty(query)) {
                    timer.cancel();
                    handler.removeCallbacksAndMessages(null);
                    presenter.setSearchQuery(null);
                    reloadStudents();
                } else {
                    // Each keystroke cancels the previous timer and schedules a new one, so only
                    // the last text is searched, 500 ms after typing stops; typing "a" then "ab"
                    // within 500 ms gives a single reload for "ab". The timer thread posts to
                    // handler so the reload runs on the main thread.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(() -> {
                                presenter.setSearchQuery(query);
                                reloadStudents();
                            });

                        }
                    }, 500);

                }
                return true;
            }
        });
    }

    /**
     * Tapping the search area expands a collapsed SearchView and hides the caption.
     */
    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        if(search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @OnClick(R.id.ll_select)
    public void checkSelection(){

        int allSelected;
        // With no query the toggle switches the global mode and empties both exception lists, so
        // every student, loaded or not, follows the new mode.
        if(TextUtils.isEmpty(search_view.getQuery())){
            if(ll_select.getTag().equals(unselectedTag)){
                isAllSelected = 1;
                allSelected = 1;
                ll_select.setTag(selectedTag);
            } else {
                isAllSelected = 0;
                allSelected = 0;
                ll_select.setTag(unselectedTag);
            }

            selectedStudents.clear();
            unselectedStudents.clear();

        } else {
            // With a query only the currently loaded students change: they are taken out of both
            // lists and then all added to selectedStudents or unselectedStudents, leaving
            // isAllSelected as it was.
            if(ll_select.getTag().equals(unselectedTag)){
                allSelected = 1;
                isAllSelectedTemp = 1;
                ll_select.setTag(selectedTag);

                selectedStudents.removeAll(students);
                unselectedStudents.removeAll(students);

                selectedStudents.addAll(students);
            } else {
                allSelected = 0;
                isAllSelectedTemp = 0;
                ll_select.setTag(unselectedTag);

                selectedStudents.removeAll(students);
                unselectedStudents.removeAll(students);

                unselectedStudents.addAll(students);
            }

        }


        // Applies the chosen state to the adapter rows and redraws the control.
        setSelectionMode(allSelected);
    }

    @SuppressLint("UseSparseArrays")
    public final void setupViews(){
        setupToolbar();

        setFilterClickEnabled(false);

        // The control starts off, so the first tap selects all.
        ll_select.setTag(unselectedTag);

        rv_list.setHasFixedSize(true);

        rv_list.setLayoutManager(new LinearLayoutManager(this));
        selectMultiItemAdapter = new SelectMultiItemAdapter(this,
                false, new ArrayList<>());
        selectMultiItemAdapter.showPhone();
        selectMultiItemAdapter.setSelectionListener(this);

        rv_list.setAdapter(selectMultiItemAdapter);

        selectableMap = new HashMap<>();

        // These keys match the ones finishWithResult writes, so passing a previous result back in
        // restores its selection, mode and filter.
        if(getIntent().getParcelableArrayListExtra("param_selected_items") != null){
            ArrayList<StudentBaseModel> temp = getIntent().getParcelableArrayListExtra("param_selected_items");
            if(temp != null && temp.size() > 0){
                selectedStudents.addAll(temp);
            }
        }

        if(getIntent().getParcelableArrayListExtra("param_unselected_items") != null){
            ArrayList<StudentBaseModel> temp = getIntent().getParcelableArrayListExtra("param_unselected_items");
            if(temp != null && temp.size() > 0){
                unselectedStudents.addAll(temp);
            }

        }

        isAllSelected = getIntent().getIntExtra("param_is_al_selected", 0);

        if(getIntent().hasExtra("param_selected_filters"))
            selectedFilters = getIntent().getStringExtra("param_selected_filters");

        setupSearchView();

        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if ((layoutManager.findLastVisibleItemPosition() + 1)== layoutManager.getItemCount()) {
                    if (!presenter.isLoading() && presenter.hasMoreStudents()) {
                        presenter.setLoading(true);
                        presenter.fetchStudents(presenter.getCurrentPage(), selectedFilters);
                    }
                }
            }
        });

        // The query listener calls cancel on this timer at every text change, so it must exist
        // before the user can type.
        timer = new Timer();
        presenter.fetchStudents(presenter.getCurrentPage(), selectedFilters);
        loadInitialData();

        iv_sortType.setVisibility(View.GONE);
        tv_sort_type.setText("STUDENT(S)");

    }

    @Override
    public void onItemSelected(Selectable selectable) {
        selectableMap.containsKey(selectable.getItemId());
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void onBatchesLoaded(TotalBatchesModel totalBatchesModel) {
        if (totalBatchesModel != null && totalBatchesModel.getTotalBatches() != null) {
            if (totalBatchesModel.getTotalBatches().getBatchesList() != null && totalBatchesModel.getTotalBatches().getBatchesList().size() > 0) {
                batches.addAll(totalBatchesModel.getTotalBatches().getBatchesList());
            }

            if(batches.size() > 0) {
                ll_filter.setVisibility(View.VISIBLE);
                setFilterClickEnabled(true);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem option1 = menu.findItem(R.id.option_1);
        option1.setTitle("Done");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes without setResult, so the caller gets Android's default
        // RESULT_CANCELED; only "Done" returns the selection.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if(item.getItemId() == R.id.option_1) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemDeselected(Selectable selectable) {
        selectableMap.containsKey(selectable.getItemId());
    }

    @Override
    public void onSelectionChanged(Selectable selectableItem, boolean isSelected) {

        if(isSelected){

            StudentBaseModel student = (StudentBaseModel) selectableItem;

            // A selected student is recorded once and removed from the exclusions; the select-all
            // control turns on when the adapter reports every row selected, but is never turned
            // off here.
            if(!containsStudent(student, selectedStudents)){
                selectedStudents.add((StudentBaseModel) selectableItem);
                removeStudent(student, false);
            }

            if(selectMultiItemAdapter.areAllSelected()){
                updateSelectColors(true);
            }

            TextUtils.isEmpty(search_view.getQuery());

        } else {
            StudentBaseModel student = (StudentBaseModel) selectableItem;
            // Deselecting moves the student from selectedStudents into unselectedStudents and
            // turns the select-all control off.
            if(!containsStudent(student, unselectedStudents)){
                removeStudent(student, true);
                unselectedStudents.add(student);

                updateSelectColors(false);
            }
        }

    }

}
