/*
 * Loads the tutor's fee settings on open and keeps a copy that the tax and reminder screens
 * receive and may send back edited. Structures open directly, since they need no settings. Request
 * code 4410 ties those screens to onActivityResult, which replaces the copy so the next opening
 * starts from the edited values.
 */
package co.valmera.app.ui.tutor.feemanagement.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import javax.inject.Inject;

import co.valmera.app.data.model.payments.settings.FeeSettings;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.notifications.PaymentNotificationsActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.structures.StructuresSettingsActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.taxdetails.TaxDetailsActivity;
import co.valmera.app.ui.tutor.fees.FeeSettingsPresenter;
import co.valmera.app.ui.tutor.fees.FeeSettingsView;
import co.valmera.gca.R;

/**
 * Payment settings of the tutor shown on the payments screen ("PARAM_CURRENT_TUTOR_ID"): fee structures, tax details
 * and fee reminders, each on its own screen (the last two edit the fee settings loaded here).
 */
public class PaymentSettingsActivity extends BaseActivity implements FeeSettingsView {
    @Inject
    public FeeSettingsPresenter<FeeSettingsView> presenter;

    /**
     * Null until onFeeSettingsLoaded runs; later replaced by edited copies from the sub-screens.
     */
    private FeeSettings feeSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_settings);
        activityComponent.inject(this);
        presenter.setView(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Payment Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.tv_structures).setOnClickListener(v -> startActivity(new Intent(this, StructuresSettingsActivity.class)));
        findViewById(R.id.tv_tax_details).setOnClickListener(v -> openSettings(TaxDetailsActivity.class));
        findViewById(R.id.tv_notifications).setOnClickListener(v -> openSettings(PaymentNotificationsActivity.class));
        // A missing tutor id is sent as -1.
        presenter.fetchFeeSettings(getIntent().getIntExtra("PARAM_CURRENT_TUTOR_ID", -1));
    }

    private void openSettings(Class<?> screen) {
        // Tapping before the settings arrive, or after loading failed, shows an error instead of
        // opening a screen with no settings.
        if (feeSettings == null) showError("Error loading!!");
        else startActivityForResult(new Intent(this, screen).putExtra("PARAM_FEE_SETTINGS", feeSettings), 4410);
    }

    @Override
    public void onFeeSettingsLoaded(FeeSettingsModel feeSettingsModel) {
        // Keeps only the inner FeeSettings, which is what the sub-screens are sent.
        feeSettings = feeSettingsModel.getFeeSettings();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return that carries settings replaces the copy; backing out keeps the
        // previous one.
        if (requestCode == 4410 && resultCode == RESULT_OK && data != null && data.hasExtra("PARAM_FEE_SETTINGS"))
            feeSettings = data.getParcelableExtra("PARAM_FEE_SETTINGS");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        // Ends the presenter's link to this screen as it is destroyed.
        presenter.detachView();
        super.onDestroy();
    }
}
