/*
 * Collects a one-time code for a mobile number or email passed in the starting intent and returns
 * it to the caller as an activity result. On creation it fills the header and asks the presenter
 * to generate a code. For loginType 0 it also starts the SMS Retriever. A code then arrives either
 * as a local SmsReceiver broadcast or when four typed characters are submitted with done. A
 * one-second Handler countdown shows the waiting time and switches to resend options at zero;
 * onStop stops it and onStart resumes it. The presenter reports back through the OtpView
 * callbacks, which store the session id and drive the countdown and resend rows.
 */
package co.valmera.app.ui.common.otp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.login_signup_otp.GenerateOtp;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.otp.OtpPresenter;
import co.valmera.app.ui.common.otp.OtpView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class OtpActivity extends BaseActivity implements OtpView, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Static entry that SmsReceiver uses to hand an incoming code to the activity, which fills the
     * field and finishes at once.
     */
    public static void deliverOtp(OtpActivity activity, String msg) {
        activity.showReceivedOtp(msg);
    }

    //region variable Declaration
    @BindView(R.id.et_otp)
    public EditText etOtp;

    @BindView(R.id.otp_text_layout)
    public TextView etTitle;

    @BindView(R.id.textViewSecCounter)
    public TextView textViewSecCounter;

    @BindView(R.id.tv_info)
    public TextView tvInfo;

    @BindView(R.id.ll_resend)
    public LinearLayout ll_resend;

    @BindView(R.id.ll_resend_via_email)
    public LinearLayout ll_resend_via_email;

    @BindView(R.id.ll_retry_sms)
    public LinearLayout ll_retry_sms;

    @BindView(R.id.ll_retry_call)
    public LinearLayout ll_retry_call;

    @BindView(R.id.tv_data)
    public TextView tv_data;

    @Inject
    public OtpPresenter<OtpView> presenter;

    /**
     * Number or email from the intent. It is shown in the header and sent with every generate and
     * resend request.
     */
    public String mobileOrEmail;
    /**
     * Seconds left. startCountdown decrements before each tick, so 31 shows 30 first and reaches
     * the resend options about 31 seconds later.
     */
    public int countdownSeconds = 31;
    public Runnable countdownRunnable;
    public Handler handler;
    /**
     * 0 takes the mobile path (SMS retriever, +91 prefix, mobile resend row). Any other value
     * takes the email path.
     */
    public int loginType = 0;
    public SmsReceiver smsReceiver;
    /**
     * Starts as NO, but onCreate replaces it with the intent extra, which defaults to YES. Only
     * YES shows and enables the call retry.
     */
    public int retryViaCallFlag = Analytics.YesNo.NO.getValue();
    public ReceiverPlaceholder placeholderReceiver;
    /**
     * Session id from onOtpGenerated, returned with the code. It stays 0 if no generate response
     * has arrived.
     */
    public long sessionId = 0;
    /**
     * When false, the mobile header shows only the part of the number after its first six
     * characters.
     */
    public boolean hasViewPermission = true;
    /**
     * Set by onStop so that the next onStart restarts the countdown.
     */
    public boolean wasStopped = false;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        setUpViews();

        // Without the number or email extra there is nothing to verify, so the screen closes right
        // away.
        if ((getIntent() == null || getIntent().getStringExtra("param_mobile_number_or_email") == null)) {
            finish();
        } else {
            loginType = getIntent().getIntExtra("PARAM_LOGIN_TYPE", 0);
            mobileOrEmail = getIntent().getStringExtra("param_mobile_number_or_email");
            retryViaCallFlag = getIntent().getIntExtra("param_is_retry_via_call_enabled", Analytics.YesNo.YES.getValue());
            if (getIntent().hasExtra("param_has_view_permission")) {
                hasViewPermission = getIntent().getBooleanExtra("param_has_view_permission", true);
            }

            updateTitleAndInfo();

            // Only mobile logins listen for an SMS; email logins depend on the code being typed.
            if (loginType == 0) {
                smsReceiver = new SmsReceiver();
                startSmsRetriever();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (wasStopped) {
            wasStopped = false;
            // Resumes from the remaining count, decremented once more, and always with the
            // SMS-waiting label, even if a call was being awaited.
            startCountdown(false);
        }
    }

    @OnClick(R.id.et_otp)
    public void onOtpEditTextClicked() {
        etOtp.requestFocus();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }

        if (placeholderReceiver != null)
            unregisterReceiver(placeholderReceiver);

        super.onDestroy();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onPause means SMS broadcasts are handled only
        // while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, new IntentFilter("INTENT_FILTER_SMS"));
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
        super.onPause();
    }

    @Override
    public void onOtpGenerateError() {
        showError(R.string.otp_generate_error);
    }

    @Override
    public void onOtpGenerated(GenerateOtp.GenerateOtpResponse response) {
        this.sessionId = response.getSessionId();
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isPermissionGranted) {
        if (!isPermissionGranted) {
            showAlert(R.string.sms_permission_alert);
        }
    }

    @Override
    public void showResendOptions(boolean stopTimer) {
        // true shows the mobile resend row or the email row, depending on loginType, and hides the
        // counter. false hides both rows and shows the counter.
        if (stopTimer) {

            if (loginType == 0) {
                ll_resend.setVisibility(View.VISIBLE);
                ll_resend_via_email.setVisibility(View.GONE);
            } else {
                ll_resend.setVisibility(View.GONE);
                ll_resend_via_email.setVisibility(View.VISIBLE);
            }

            textViewSecCounter.setVisibility(View.GONE);
        } else {
            ll_resend.setVisibility(View.GONE);
            ll_resend_via_email.setVisibility(View.GONE);
            textViewSecCounter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetCountdown(boolean manualEntry) {
        if (manualEntry) {
            // Because startCountdown decrements before each tick, 61 shows 60 first and 31 shows
            // 30.
            this.countdownSeconds = 61;

        } else {
            this.countdownSeconds = 31;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (countdownRunnable != null) {
            // Drops the pending tick so no countdown runs while the screen is hidden.
            handler.removeCallbacks(countdownRunnable);
        }

        wasStopped = true;
    }

    public final void returnOtpResult(String otp) {

        // Removes any pending countdown tick before finishing so it cannot update a closing
        // screen.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        hideKeyboard();

        Bundle dataBundle = new Bundle();
        dataBundle.putString("param_otp_token", otp);
        // The caller receives the code and the latest session id under these keys with RESULT_OK.
        dataBundle.putLong("param_session_id", sessionId);
        Intent intent = new Intent();
        intent.putExtras(dataBundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void showReceivedOtp(String message) {

        etOtp.setText(String.valueOf(message));
        // This text also works as a marker: the countdown runnable checks for "OTP Received" and
        // stops.
        textViewSecCounter.setText("OTP Received\nVerifying...");
        returnOtpResult(message);
    }

    @Override
    public void startCountdown(boolean waiting_for_call) {
        // Each call decrements the count, creates a fresh Handler and posts one runnable a second
        // later; the runnable continues the chain by calling startCountdown again. Starting from
        // 31: 30 shows after one second, then 29, and once the count reaches 0 the next run shows
        // the resend options instead of rescheduling.
        countdownSeconds--;
        handler = new Handler();
        countdownRunnable = () -> {

            // Ends the chain once a received code has been shown.
            if (String.valueOf(textViewSecCounter.getText()).contains("OTP Received")) {
                return;
            }

            if (countdownSeconds <= 0) {
                showResendOptions(true);
            } else {
                if (waiting_for_call) {
                    textViewSecCounter.setText(String.format("%s%s", getString(R.string.str_waiting_call), DateUtils2.formatTimer(String.valueOf(countdownSeconds))));
                } else {
                    textViewSecCounter.setText(String.format("%s%s", getString(R.string.str_waiting_otp), DateUtils2.formatTimer(String.valueOf(countdownSeconds))));
                }
                startCountdown(waiting_for_call);
            }
        };

        handler.postDelayed(countdownRunnable, 1000);
    }

    @OnClick(R.id.tv_info)
    public void oninfoClick() {
        onBackPressed();
    }

    @OnClick(R.id.b_done)
    public void onSubmitClicked() {
        // Manual entry is blocked only for mobile login and only when the caller passes 0 for
        // param_manual_otp; the default of 1 allows it.
        if (getIntent().getIntExtra("param_manual_otp", 1) == 0 && loginType == 0) {
            showToast("Manual Entry of OTP has been disabled by App owner");
            return;
        }
        String txtOtp = etOtp.getText().toString();
        // Exactly four characters are required, so "123" and "12345" are both rejected.
        if (TextUtils.isEmpty(txtOtp) || txtOtp.length() != 4) {
            showToast("Enter a valid OTP!");
        } else {
            countdownSeconds = 0;
            returnOtpResult(txtOtp);
        }
    }

    @OnClick(R.id.ll_retry_sms)
    public void onRetrySmsClicked() {
        textViewSecCounter.setText(getString(R.string.lbl_plz_wait));
        // Passes the fixed "91", which also appears as the +91 header prefix, and false as the
        // last argument; only the call retry passes true.
        presenter.resendOtp(mobileOrEmail, "91", getOrgId(), loginType, false);
    }

    @OnClick(R.id.ll_retry_call)
    public void onRetryCallClicked() {

        // Refuses the click with a message when the intent disabled retry via call; in that case
        // updateTitleAndInfo also hides the row.
        if (retryViaCallFlag == Analytics.YesNo.YES.getValue()) {
            textViewSecCounter.setText(getString(R.string.lbl_plz_wait));
            presenter.resendOtp(mobileOrEmail, "91", getOrgId(), loginType, true);
        } else {
            showErrorMessage("This feature is not availablse");
        }
    }

    @OnClick(R.id.ll_resend_via_email)
    public void onResendEmailClicked() {
        textViewSecCounter.setText(getString(R.string.lbl_plz_wait));
        presenter.resendOtp(mobileOrEmail, "91", getOrgId(), loginType, false);
    }

    public final void startSmsRetriever() {
        // Only logs whether the retriever started; the code itself arrives later through
        // SmsReceiver.
        Task<Void> task = SmsRetriever.getClient(OtpActivity.this).startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("SMS", "success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("SMS", "failure");
            }
        });

    }

    /**
     * Order matters here. Views are bound before updateTitleAndInfo writes to them, and inject
     * fills the presenter field before setView is called on it.
     */
    public void setUpViews() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public void updateTitleAndInfo() {
        if (loginType == 0) {

            etTitle.setText("Verify your\nMobile Number");
            tv_data.setText(R.string.text_otp_mobile_info);

            // For example, 0123456789 without view permission shows as +91 XXXXXX6789. A value
            // shorter than six characters makes substring throw.
            if (hasViewPermission)
                tvInfo.setText("+91 " + mobileOrEmail);
            else
                tvInfo.setText("+91 XXXXXX" + mobileOrEmail.substring(6));

        } else {

            etTitle.setText("Verify your\nEmail ID");
            tv_data.setText(R.string.text_otp_email_info);
            tvInfo.setText(mobileOrEmail);

        }

        if (retryViaCallFlag == Analytics.YesNo.YES.getValue()) {
            ll_retry_call.setVisibility(View.VISIBLE);
        } else {
            ll_retry_call.setVisibility(View.GONE);
        }

        // Shows a wait label until the presenter answers. A new generate request goes out every
        // time this method runs.
        textViewSecCounter.setText(getString(R.string.lbl_plz_wait));
        presenter.generateOtp(mobileOrEmail, "91", getOrgId(), loginType);
    }

    /**
     * Registered through LocalBroadcastManager only between onResume and onPause. A broadcast
     * without PARAM_SMS asks the user to type the code instead.
     */
    public class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("PARAM_SMS")) {
                deliverOtp(OtpActivity.this, intent.getStringExtra("PARAM_SMS"));
            } else {
                showErrorMessage("Please enter the OTP");
            }
        }
    }

    public class ReceiverPlaceholder extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

}
