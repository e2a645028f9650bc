/*
 * Hosts the enquiry details form for editing one existing enquiry that the caller passes in the
 * launch intent. If that enquiry is missing, it shows a message and closes. Otherwise it injects
 * the presenter, sets up the toolbar and places EnquiryDetailsFragment in the frame. When the
 * fragment submits, the activity keeps the original id and asks the presenter to update the
 * record. The presenter then calls onEnquiryResult, which returns the updated enquiry to the
 * caller with RESULT_OK.
 */
package co.valmera.app.ui.tutor.enquiry.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.enquiry.enterdetails.EnquiryDetailsFragment;
import co.valmera.app.ui.tutor.enquiry.list.EnquiryPresenter;
import co.valmera.app.ui.tutor.enquiry.list.EnquiryView;
import co.valmera.gca.R;

import javax.inject.Inject;

public class EditEnquiryActivity extends BaseActivity implements EnquiryView, EnquiryDetailsFragment.EnquiryDetailsListener {

    @Inject
    public EnquiryPresenter<EnquiryView> presenter;

    public Enquiry enquiry;

    public boolean isEditable = true;

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);
        if (getIntent() != null && getIntent().getParcelableExtra("param_enquiry") != null) {
            enquiry = getIntent().getParcelableExtra("param_enquiry");
            // The editable flag defaults to true when the extra is absent; the fragment hides its
            // add-lead control when it is false.
            isEditable = getIntent().getBooleanExtra("PARAM_IS_EDITABLE", true);
            // Injection runs only on this branch, so presenter stays null on the error path, which
            // is why onDestroy checks it before detaching.
            injectDependencies();
            showDetailsFragment();
        } else {
            showMessage("Error in editing Enquiry !!");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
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

    /**
     * presenter is assigned by the inject call, so setView must come after it.
     */
    public final void injectDependencies() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle("Edit Enquiry");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void showDetailsFragment() {
        setupToolbar();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Followup controls are hidden (false) and no name or mobile is prefilled (null), so the
        // fragment fills its fields from the enquiry alone.
        transaction.replace(R.id.frame_layout, EnquiryDetailsFragment.newInstance(enquiry, false, null, null, isEditable), EnquiryDetailsFragment.TAG);
        transaction.commit();
    }

    @Override
    public void onEnquirySubmit(Enquiry enquiry) {
        // The fragment builds a new Enquiry from the form without an id, so the original id is
        // copied on to target the same record.
        enquiry.setId(this.enquiry.getId());
        // The presenter's no-position sentinel is sent as -1; any other current position is passed
        // through unchanged.
        presenter.updateEnquiry(enquiry, presenter.getCurrentPosition() == presenter.getNoPosition() ? -1 : presenter.getCurrentPosition());
    }

    @Override
    public void onEnquiryResult(Enquiry enquiry) {
        Intent intent = new Intent();
        // The updated enquiry goes back under the same key it arrived with, so the caller reads it
        // the same way it passed it in.
        intent.putExtra("param_enquiry", enquiry);
        setResult(RESULT_OK, intent);
        finish();
    }
}
