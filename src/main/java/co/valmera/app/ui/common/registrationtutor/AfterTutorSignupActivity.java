/*
 * Collects a tutor's name and appointment date after signup and passes them, with the mobile
 * number or email from the launching intent, to the injected SignUpPresenter, which also formats
 * the chosen date. The intent extra must be present before injection runs; without it the screen
 * shows an error and finishes. The schedule button works in two stages, first revealing the
 * details panel and then validating and submitting. One confirm dialog serves both the later link
 * and promptExit, and confirming it opens the login landing screen.
 */
package co.valmera.app.ui.common.registrationtutor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.gca.R;

import java.util.Calendar;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.signup.SignUpPresenter;
import co.valmera.app.ui.common.signup.SignUpView;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.utils.DateUtils2;

public class AfterTutorSignupActivity extends BaseActivity implements SignUpView {

    @BindView(R.id.tv_select_date)
    public TextView tv_select_date;

    @BindView(R.id.ll_enter_details)
    public LinearLayout ll_enter_details;

    @BindView(R.id.b_appointment)
    public Button b_appointment;

    @BindView(R.id.et_name)
    public EditText et_name;

    @Inject
    public SignUpPresenter<SignUpView> presenter;

    @Override
    public int getIdentifier() { return Integer.parseInt(DateUtils2.readIdentifier(this)); }

    @Override
    public ActivityComponent getActivityComponent() { return null; }

    public String mobileOrEmail;
    public ConfirmDialog exitDialog;
    public Calendar calendar;

    @Override
    public void promptExit(){
        // Requires onCreate to have completed, since exitDialog is only assigned in
        // showExitDialog.
        exitDialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_tutor_signup);
        // Returning here skips injection and dialog setup, so presenter and exitDialog stay null
        // for an activity that is already finishing.
        if (getIntent() == null || getIntent().getStringExtra("param_mobile_number_or_email") == null){
            showMessage("Error parsing !!");
            finish();
            return;
        }
        mobileOrEmail = getIntent().getStringExtra("param_mobile_number_or_email");
        injectDependencies();
        showExitDialog();
    }

    @OnClick(R.id.tv_do_later)
    public void onLaterClicked(){
        exitDialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
    }

    @OnClick(R.id.b_appointment)
    public void onScheduleClicked(){
        // On the first tap the panel is hidden, so it is only shown and the button relabelled
        // "Done"; later taps check the name first, then the date.
        if (ll_enter_details.getVisibility() == View.VISIBLE){
            if (!TextUtils.isEmpty(et_name.getText())){
                // The date counts as chosen once updateDateText has replaced the select_date
                // placeholder, which also means calendar is non-null before getFormattedDate runs.
                if (!tv_select_date.getText().equals(getString(R.string.select_date))){
                    presenter.scheduleAppointment(mobileOrEmail, et_name.getText().toString(), getFormattedDate());
                }else {
                    showMessage("Select appointment date !!");
                }
            }else {
                showMessage("Enter name !!");
            }
        }else {
            ll_enter_details.setVisibility(View.VISIBLE);
            b_appointment.setText("Done");
        }
    }

    @OnClick(R.id.tv_select_date)
    public void onSelectDateClicked(){
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setOnDateSetListener((year, month, dayOfMonth) -> {
            // calendar is created on the first pick and reused afterwards, so only year, month and
            // day are overwritten while the time of day stays from creation.
            if (calendar == null){
                calendar = Calendar.getInstance();
            }
            calendar.set(Calendar.YEAR, year);
            // Calendar.MONTH is zero-based, e.g. 0 for January.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, dayOfMonth);

            updateDateText();
        });
        datePicker.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * The date_format pattern produces the value sent to the presenter, while updateDateText shows
     * date_format_month_full, so the displayed and sent strings can differ.
     */
    public final String getFormattedDate() {
        return presenter.formatDate(calendar, getString(R.string.date_format));
    }

    public final void updateDateText() {
        tv_select_date.setText(presenter.formatDate(calendar, getString(R.string.date_format_month_full)));
    }

    public final void injectDependencies() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void showExitDialog() {
        // onConfirm starts the login landing screen without finishing this activity; onCancel only
        // dismisses the dialog.
        exitDialog = ConfirmDialog.newInstance("Cancel", "Exit", "Exit the application now ?", null);
        exitDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                startActivity(LoginLandingActivity.Companion.loginIntent(AfterTutorSignupActivity.this));
            }

            @Override
            public void onCancel() {
                exitDialog.dismiss();
            }
        });
    }

}
