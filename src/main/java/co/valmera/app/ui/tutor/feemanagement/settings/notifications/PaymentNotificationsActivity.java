/*
 * Lets the user switch the 1-, 3- and 7-day payment reminders of a FeeSettings object on or off,
 * using one checkbox per reminder. onCreate reads the object from the "PARAM_FEE_SETTINGS" extra,
 * binds the views, injects the presenter and copies each flag into its checkbox. The "Done" menu
 * item writes the checkbox states back into the same object and asks the presenter to save it. On
 * success the presenter calls onSettingsUpdated, which takes the back path. Leaving by toolbar
 * arrow, system back or a successful save returns RESULT_OK with the current object under the same
 * extra key.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.payments.settings.FeeSettings;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.tutor.fees.settings.notifications.MvpPresenter;
import co.valmera.app.ui.tutor.fees.settings.notifications.PaymentNotificationsView;
import co.valmera.app.utils.Analytics;

public class PaymentNotificationsActivity extends BaseActivity implements PaymentNotificationsView {

    @Inject
    public MvpPresenter<PaymentNotificationsView> mPresenter;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.checkbox_one_day)
    public CheckBox checkbox_one_day;

    @BindView(R.id.checkbox_three_day)
    public CheckBox checkbox_three_day;

    @BindView(R.id.checkbox_seven_day)
    public CheckBox checkbox_seven_day;

    /**
     * Shared state of the screen: read from the intent, changed in place by saveSettings and
     * handed back to the caller by onBackPressed.
     */
    public FeeSettings feeSettings;

    @Override
    public void onSettingsUpdated() {
        showMessage("Settings updated");
        // Reuses the back path so that the updated object goes back to the calling screen with the
        // result.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Uses the same key the screen was started with, so the caller can read the object back
        // the same way it sent it. The result is RESULT_OK even if nothing was saved.
        setResult(RESULT_OK, new Intent().putExtra("PARAM_FEE_SETTINGS", feeSettings));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_notifications);
        // finish() only schedules the close, so the steps after this branch still run with
        // feeSettings left null. populateSettings checks for that null.
        if (!getIntent().hasExtra("PARAM_FEE_SETTINGS")) {
            showMessage("Error loading!!");
            finish();
        } else {
            feeSettings = getIntent().getParcelableExtra("PARAM_FEE_SETTINGS");
        }
        // Views must be bound and the presenter injected here before populateSettings touches the
        // toolbar and checkboxes.
        initDependencies();
        populateSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem item = menu.findItem(R.id.option_1);
        // The single menu item becomes the "Done" action, and onOptionsItemSelected maps it to
        // saveSettings.
        item.setTitle("Done");
        return true;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow, which setupToolbar enables, so it behaves
        // like system back.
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
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        mPresenter.setView(this);
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notification Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void populateSettings() {
        setupToolbar();
        if (feeSettings != null) {
            // A flag counts as on only when it equals the YES value, and any other stored value
            // leaves the box unchecked. For example, if get3() holds the YES value and the other
            // two hold NO, only checkbox_three_day is ticked.
            if (feeSettings.getNotifications().get1() == Analytics.YesNo.YES.getValue()) {
                checkbox_one_day.setChecked(true);
            } else {
                checkbox_one_day.setChecked(false);
            }

            if (feeSettings.getNotifications().get3() == Analytics.YesNo.YES.getValue()) {
                checkbox_three_day.setChecked(true);
            } else {
                checkbox_three_day.setChecked(false);
            }

            if (feeSettings.getNotifications().get7() == Analytics.YesNo.YES.getValue()) {
                checkbox_seven_day.setChecked(true);
            } else {
                checkbox_seven_day.setChecked(false);
            }
        }
    }

    /**
     * Every flag is rewritten as exactly YES or NO from its checkbox, changing feeSettings in
     * place before the save request. The back path therefore returns these values even if the save
     * never completes.
     */
    public final void saveSettings() {
        if (checkbox_one_day.isChecked()) {
            feeSettings.getNotifications().set1(Analytics.YesNo.YES.getValue());
        } else {
            feeSettings.getNotifications().set1(Analytics.YesNo.NO.getValue());
        }

        if (checkbox_three_day.isChecked()) {
            feeSettings.getNotifications().set3(Analytics.YesNo.YES.getValue());
        } else {
            feeSettings.getNotifications().set3(Analytics.YesNo.NO.getValue());
        }

        if (checkbox_seven_day.isChecked()) {
            feeSettings.getNotifications().set7(Analytics.YesNo.YES.getValue());
        } else {
            feeSettings.getNotifications().set7(Analytics.YesNo.NO.getValue());
        }
        mPresenter.saveFeeSettings(feeSettings, mPresenter.getAccessToken());
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
