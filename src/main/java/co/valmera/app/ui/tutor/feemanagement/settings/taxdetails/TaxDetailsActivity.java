/*
 * Edits the billing details, tax rate, GST number and address of a FeeSettings object that the
 * caller passes in the "PARAM_FEE_SETTINGS" intent extra. onCreate reads that extra, binds the
 * views, injects the presenter and fills the fields. Choosing "Done" builds a new FeeSettings from
 * the fields and hands it to the presenter. The onSettingsUpdated view callback then copies the
 * saved values into the held object and leaves through onBackPressed, which returns it as the
 * RESULT_OK extra under the same key.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.taxdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.payments.settings.FeeSettings;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.tutor.fees.settings.tax.TaxDetailsPresenter;
import co.valmera.app.ui.tutor.fees.settings.tax.TaxDetailsView;

public class TaxDetailsActivity extends BaseActivity implements TaxDetailsView {

    @Inject
    public TaxDetailsPresenter<TaxDetailsView> presenter;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.et_billing_details)
    public EditText et_billing_details;

    @BindView(R.id.et_tax)
    public EditText et_tax;

    @BindView(R.id.et_gstin)
    public EditText et_gstin;

    @BindView(R.id.et_address)
    public EditText et_address;


    /**
     * Object read from the launching intent and later returned as the result; it stays null when
     * the extra is missing.
     */
    public FeeSettings feeSettings;

    @Override
    public void onSettingsUpdated(FeeSettings feeSettings) {
        // Copying field by field, rather than replacing the object, keeps its id and any other
        // values; only these four change.
        this.feeSettings.setBillingDetails(feeSettings.getBillingDetails());
        this.feeSettings.setTax(feeSettings.getTax());
        this.feeSettings.setGstNumber(feeSettings.getGstNumber());
        this.feeSettings.setAddress(feeSettings.getAddress());
        showMessage("Settings updated");
        // Leaving through onBackPressed makes the updated object the activity result.
        onBackPressed();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Hand the current settings back to the caller
        setResult(Activity.RESULT_OK, new Intent().putExtra("PARAM_FEE_SETTINGS", feeSettings));
        // RESULT_OK is set even when nothing was saved, so back or up always returns the held
        // settings, edited or not.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax_details);
        // finish() does not end onCreate, so initDependencies and populateFields still run when
        // the extra is missing; populateFields then skips filling the fields.
        if (!getIntent().hasExtra("PARAM_FEE_SETTINGS")) {
            showMessage("Error Loading!!");
            finish();
        } else {
            feeSettings = getIntent().getParcelableExtra("PARAM_FEE_SETTINGS");
        }
        // Views must be bound and the presenter injected before populateFields touches the
        // EditTexts.
        initDependencies();
        populateFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem item = menu.findItem(R.id.option_1);
        // The shared single-option menu gets its title here; option_1 triggers saveSettings.
        item.setTitle("Done");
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
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            saveSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void initDependencies() {
        // ButterKnife.bind fills the @BindView fields, and setUnBinder keeps the returned
        // Unbinder.
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Tax Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void populateFields() {
        setupToolbar();
        if (feeSettings != null) {
            et_billing_details.setText(feeSettings.getBillingDetails());
            // String.valueOf on a float tax of 18 shows "18.0".
            et_tax.setText(String.valueOf(feeSettings.getTax()));
            et_address.setText(feeSettings.getAddress());
            et_gstin.setText(feeSettings.getGstNumber());
        }
    }

    public final void saveSettings() {
        // A fresh object leaves the held settings untouched until onSettingsUpdated confirms the
        // save; only the id is carried over.
        FeeSettings settings = new FeeSettings();
        settings.setId(feeSettings.getId());
        settings.setBillingDetails(et_billing_details.getText().toString());
        // An empty tax field saves 0, while "18" becomes 18.0. Text that Float.valueOf rejects,
        // such as "12%", shows a message and returns before the presenter is called.
        if (!TextUtils.isEmpty(et_tax.getText().toString())) {
            try {
                settings.setTax(Float.valueOf(et_tax.getText().toString()));
            } catch (NumberFormatException e) {
                showMessage("Invalid tax value");
                return;
            }
        } else {
            settings.setTax(0f);
        }
        settings.setGstNumber(et_gstin.getText().toString());
        settings.setAddress(et_address.getText().toString());
        presenter.updateFeeSettings(settings, presenter.getOwnerId());
    }
}
