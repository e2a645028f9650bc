/*
 * Lists the other tutors in a multiple-choice list and ticks the current caretakers. On save it
 * sends the ticked tutors' ids to the presenter and closes once the presenter reports success. The
 * tutors list and the list view's rows share indexes, which is how a checked position maps back to
 * a tutor id.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.caretaker;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

/**
 * A tutor picks the tutors who may view their data ("view as" on the enquiries and payments screens); PARAM_VIEW_TYPE
 * names the screen it was opened from (102: enquiries).
 */
public class CaretakerSettingsActivity extends BaseActivity implements CaretakerSettingsView {

    @Inject
    public CaretakerSettingsPresenter<CaretakerSettingsView> presenter;

    private ListView lvTutors;
    /**
     * Backing list whose order matches the list rows; refilled on each showTutors.
     */
    private final List<TutorBaseModel> tutors = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caretaker_settings);
        activityComponent.inject(this);
        presenter.setView(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getIntExtra("PARAM_VIEW_TYPE", 0) == 102 ? "Enquiry Caretakers" : "Caretakers");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lvTutors = findViewById(R.id.lv_tutors);
        // Multiple choice mode is what lets getCheckedItemPositions report each row's state.
        lvTutors.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            List<Integer> ids = new ArrayList<>();
            SparseBooleanArray checked = lvTutors.getCheckedItemPositions();
            // Positions never checked read as false, so only ticked rows add ids; an empty pick
            // sends an empty list.
            for (int i = 0; i < tutors.size(); i++) if (checked.get(i)) ids.add(tutors.get(i).getTutorId());
            presenter.saveCaretakers(ids);
        });
        presenter.fetchTutors();
    }

    @Override
    public void showTutors(List<TutorBaseModel> list, Set<Integer> caretakerIds) {
        // Cleared before refilling so a second load does not duplicate rows or shift indexes.
        tutors.clear();
        tutors.addAll(list);
        List<String> names = new ArrayList<>();
        for (TutorBaseModel tutor : tutors) names.add(tutor.getName());
        lvTutors.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Ticks are set after setAdapter because the list has no rows before then. For example,
        // caretakerIds {7} ticks only the row of tutor 7.
        for (int i = 0; i < tutors.size(); i++) lvTutors.setItemChecked(i, caretakerIds.contains(tutors.get(i).getTutorId()));
    }

    @Override
    public void onCaretakersSaved() {
        showToast("Caretakers saved");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }
}
