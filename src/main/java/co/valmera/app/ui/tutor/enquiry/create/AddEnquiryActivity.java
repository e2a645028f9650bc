/*
 * Hosts EnquiryDetailsFragment to add a new enquiry, prefilled with the name and mobile from the
 * launching intent. onCreate logs analytics, injects the presenter and attaches itself as its
 * LeadView, then sets up the toolbar and the fragment. When the fragment submits, onEnquirySubmit
 * hands the enquiry and the selected position to the presenter. finishWithResult closes with
 * RESULT_OK, while Back and the close icon finish without setting a result, so the caller sees a
 * cancel.
 */
package co.valmera.app.ui.tutor.enquiry.create;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.tutor.enquiry.enterdetails.EnquiryDetailsFragment;
import co.valmera.gca.R;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.tutor.enquiry.leads.LeadPresenter;
import co.valmera.app.ui.tutor.enquiry.leads.LeadView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;

public class AddEnquiryActivity extends BaseActivity implements LeadView, EnquiryDetailsFragment.EnquiryDetailsListener {

    @Inject
    public LeadPresenter<LeadView> presenter;


    public void injectDependencies() {
        // Analytics is initialised here so the event logged right after can be recorded.
        AnalyticsManager.getInstance().initialize(this);
        Analytics.logEvent("Enquiry Add");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the batch creation layout, which supplies the toolbar and the frame_layout
        // container that the fragment is placed in.
        setContentView(R.layout.activity_create_batch);
        injectDependencies();
        bindAndAttach();
        showEnquiryFragment();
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
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes directly instead of popping fragments, leaving the result unset.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finishWithResult() {
        // -1 equals Activity.RESULT_OK.
        setResult(-1);
        finish();
    }

    @Override
    public void onEnquirySubmit(Enquiry enquiry) {
        // The default position means no selection, which is sent as -1
        presenter.saveEnquiry(enquiry, presenter.getSelectedPosition() == presenter.getDefaultPosition() ? -1 : presenter.getSelectedPosition());
    }

    public final void bindAndAttach() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Enquiry");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void showEnquiryFragment() {
        setupToolbar();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so running this again on a recreated activity swaps the
        // fragment in the container instead of stacking a second copy.
        transaction.replace(R.id.frame_layout, EnquiryDetailsFragment.newInstance(null, true, getIntent().getStringExtra("PARAM_NAME"), getIntent().getStringExtra("PARAM_MOBILE"), true), EnquiryDetailsFragment.TAG);
        transaction.commit();
    }

    @Override
    public void showItems(ArrayList<? extends Selectable> items) {
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
