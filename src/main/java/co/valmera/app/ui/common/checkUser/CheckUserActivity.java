/*
 * Runs the login entry screen: it reads login options from the launching intent and routes
 * incoming app links to home tabs, an in-app browser screen or the Intercom messenger. Otherwise
 * it shows a mobile-or-email form backed by the injected presenter. A Google credential hint
 * picker prefills the field and triggers submit, and submit opens the OTP screen. The OTP result
 * goes back to the presenter, which answers through the view methods openSignUp, openSignUpType or
 * proceedToHome. proceedToHome does nothing unless the presenter reports a logged-in user, so the
 * deeplink branches leave the screen only when a session exists.
 */
package co.valmera.app.ui.common.checkUser;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.signups.CountryResponse;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService;
import co.valmera.app.ui.common.otp.OtpActivity;
import co.valmera.app.ui.common.signup.SignUpActivityV2;
import co.valmera.app.ui.common.signupType.SignUpTypeActivity;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.gca.R;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import app.analytics.AnalyticsHelper;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.checkUser.CheckUserPresenter;
import co.valmera.app.ui.common.checkUser.CheckUserView;
import co.valmera.app.ui.common.helpers.ConversionUtils;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.deeplink.DeeplinkNavigator;
import co.valmera.app.utils.ErrorLogger;

public class CheckUserActivity extends BaseActivity implements CheckUserView {

    @Inject
    public CheckUserPresenter<CheckUserView> presenter;

    @BindView(R.id.tv_org_name)
    public TextView tvOrgName;

    @BindView(R.id.mobile_no)
    public EditText mobileNo;

    @BindView(R.id.title)
    public TextView title;

    @BindView(R.id.llFooter)
    public LinearLayout llFooter;

    @BindView(R.id.tvFooter)
    public TextView tvFooter;

    @BindView(R.id.ivLoginTypeIcon)
    public ImageView ivLoginTypeIcon;

    @BindView(R.id.tvCountryCode)
    public TextView tvCountryCode;

    @BindView(R.id.divider)
    public View divider;

    @BindView(R.id.tv_terms_conditions)
    public TextView tv_terms_conditions;

    @BindView(R.id.guest_login_container)
    public ConstraintLayout guestLoginContainer;

    /**
     * Used by requestPhoneHint, so it must be built before handleDeeplinkAndSetup runs.
     */
    public GoogleApiClient credentialsClient;

    /**
     * 0 selects mobile entry and 1 selects email entry; the footer toggles between the two.
     */
    public int loginType = 0;

    /**
     * These flags hold AppConstants.YesNo values as ints; showAlternateOptions controls the
     * footer, guestLoginEnabled the guest entry, and the rest are forwarded to the OTP and sign-up
     * screens.
     */
    public int showAlternateOptions = AppConstants.YesNo.NO.getValue();
    public int retryViaCallEnabled = AppConstants.YesNo.NO.getValue();
    public int mobileVerificationRequired = AppConstants.YesNo.NO.getValue();
    public int parentLoginAvailable = AppConstants.YesNo.YES.getValue();
    public int guestLoginEnabled = AppConstants.YesNo.NO.getValue();
    /**
     * Kept when the intent lacks the extras, and forwarded to both sign-up screens.
     */
    public String countryCode = "IN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_user);

        // The extras are read only when all seven are present; if any one is missing, every field
        // keeps its declared default, so the getIntExtra fallbacks below never take effect.
        if (getIntent().hasExtra("param_login_type") &&
                getIntent().hasExtra("param_to_show_alternate_options") &&
                getIntent().hasExtra("param_is_retry_via_call_enabled") &&
                getIntent().hasExtra("param_is_mobile_verification_required") &&
                getIntent().hasExtra("param_is_parent_login_available") &&
                getIntent().hasExtra("param_country_code") &&
                getIntent().hasExtra("param_guest_login_enabled")) {
            loginType = getIntent().getIntExtra("param_login_type", 0);
            showAlternateOptions = getIntent().getIntExtra("param_to_show_alternate_options", AppConstants.YesNo.YES.getValue());
            retryViaCallEnabled = getIntent().getIntExtra("param_is_retry_via_call_enabled", AppConstants.YesNo.YES.getValue());
            mobileVerificationRequired = getIntent().getIntExtra("param_is_mobile_verification_required", AppConstants.YesNo.YES.getValue());
            parentLoginAvailable = getIntent().getIntExtra("param_is_parent_login_available", AppConstants.YesNo.YES.getValue());
            guestLoginEnabled = getIntent().getIntExtra("param_guest_login_enabled", AppConstants.YesNo.NO.getValue());
            countryCode = getIntent().getStringExtra("param_country_code");
        }

        // Builds the API client used for the credential hint picker.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Auth.CREDENTIALS_API);
        credentialsClient = builder.build();

        // Runs after the credentials client is built and before setup, because setup touches bound
        // views and the presenter and may launch the hint picker.
        injectDependencies();

        handleDeeplinkAndSetup();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    public final void setupTermsLink() {
        try {
            SpannableString spanString = new SpannableString(getString(R.string.log_in_terms_and_conditions));
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    ErrorLogger.openUrl(CheckUserActivity.this, "https://terms.example/termsOfUse.html");
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(true);
                    paint.setColor(getResources().getColor(R.color.colorAccent));
                }
            };
            // The span starts at index 34 and runs to the end of the string, so the clickable part
            // depends on that string's length; if the string is shorter than 34 characters setSpan
            // throws and the catch leaves the terms text unset.
            spanString.setSpan(clickSpan, 34, getString(R.string.log_in_terms_and_conditions).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_terms_conditions.setText(spanString);
            tv_terms_conditions.setMovementMethod(LinkMovementMethod.getInstance());
            tv_terms_conditions.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void injectDependencies() {
        // Views are bound first, then the presenter is injected and given this view;
        // handleDeeplinkAndSetup relies on both.
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    @OnClick(R.id.imgViewSubmit)
    public void submit() {
        // The same field holds either a mobile number or an email depending on loginType; valid
        // input goes to the OTP screen, and anything else shows a check message.
        String loginCred = mobileNo.getText().toString().trim();
        if (loginType == 1) {
            if (presenter.isValidEmail(loginCred)) {
                openOtpScreen(loginCred);
            } else {
                showMessage("Check entered email!");
            }
        } else {
            if (presenter.isValidMobile(loginCred)) {
                openOtpScreen(loginCred);
            } else {
                showMessage("Check entered number!");
            }
        }
    }

    /**
     * Sets the static text, honours an exit request and then tries to route an ACTION_VIEW link;
     * routing returns only once the screen has been left, and otherwise control falls through to
     * show the login form.
     */
    public void handleDeeplinkAndSetup() {
        setupTermsLink();
        tvOrgName.setText(String.format("Welcome to\n%s", getString(R.string.app_name)));
        // An intent with PARAM_EXIT_APP set to 1 closes the screen at once.
        if (getIntent() != null && getIntent().getIntExtra("PARAM_EXIT_APP", 0) == 1) {
            finish();
            return;
        }
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            try {
                Uri appLinkData = getIntent().getData();
                List<String> params = appLinkData.getPathSegments();
                String type;
                // Links with at least three path segments use the second segment as a keyword and
                // the third as its value; for example, segments x, br, 42 store 42 as
                // OPEN_BATCH_REQUEST.
                if (params.size() > 2) {
                        if (params.get(1).equals("br")) {
                            System.out.println(params);
                            type = params.get(2);
                            if (!TextUtils.isEmpty(type))
                                getIntent().putExtra("OPEN_BATCH_REQUEST", type);
                            proceedToHome();
                            // proceedToHome does nothing for a signed-out user, so returning only
                            // when logged in lets the login form appear otherwise.
                            if (presenter.isLoggedIn()) {
                                return;
                            }
                        } else if (params.get(1).equals("store")) {
                            getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_STORE");
                            type = params.get(2);
                            getIntent().putExtra("PARAM_TAB_ID", type);
                            proceedToHome();
                            if (presenter.isLoggedIn()) {
                                return;
                            }
                        } else if (params.get(1).equals("browser")) {
                            // The third segment is Base64 text decoded as UTF-8 and opened in the
                            // in-app browser screen; a decode failure lands in the catch below.
                            byte[] data = Base64.decode(params.get(2), Base64.DEFAULT);
                            String text = new String(data, "UTF-8");
                            if (!TextUtils.isEmpty(text)) {
                                DeeplinkModel deeplinkModel = new DeeplinkModel();
                                deeplinkModel.setScreen("UTIL_BROWSER");
                                deeplinkModel.setParamOne(text);
                                DeeplinkNavigator.INSTANCE.navigateWithModel(this, deeplinkModel, null);
                                finish();
                                return;
                            }
                        }
                        // Reached for any other keyword, and for br or store links when the user
                        // is signed out. A third segment of chat opens the Intercom composer,
                        // prefilled with the fourth segment if there is one, and this branch
                        // always returns.
                        if (params.get(2).equals("chat")) {
                            if (presenter.isIntercomEnabled()) {
                                if (params.size() > 3) {
                                    Intercom.client().displayMessageComposer(params.get(3));
                                    finish();
                                } else {
                                    Intercom.client().displayMessageComposer("");
                                    finish();

                                }
                            } else {
                                proceedToHome();
                            }
                            return;
                        }

                } else {
                    // A link with one segment or none only attempts home navigation and then
                    // returns.
                    if (params.size() <= 1) {
                        proceedToHome();
                        return;
                    }
                    // With exactly two segments, the second picks the home tab; for example, batch
                    // and batches both map to SCREEN_BATCHES, and an unknown keyword sets no tab.
                    type = params.get(1);
                    if (!TextUtils.isEmpty(type)) {
                        switch (type) {
                            case "home":
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_HOME");
                                break;

                            case "store":
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_STORE");
                                break;

                            case "batches":
                            case "batch":
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES");
                                break;

                            case "chats":
                            case "chat":
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_CHATS");
                                break;

                            case "report":
                            case "reports":
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS");
                                break;

                            // help opens the Intercom messenger and leaves when Intercom is
                            // enabled; otherwise it falls through to plain home navigation.
                            case "help":
                                if (presenter.isIntercomEnabled()) {
                                    Intercom.client().displayMessenger();
                                    finish();
                                    return;
                                }
                                break;

                            case "timetable":
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_TIMETABLE");
                                break;

                        }
                        proceedToHome();
                        if (presenter.isLoggedIn()) {
                            return;
                        }
                    }
                }

            } catch (Exception e) {
                ErrorLogger.logError(e);
                proceedToHome();
                if (presenter.isLoggedIn()) {
                    return;
                }
            }
        }
        // Signed-in users go home; others get the form in the current loginType, a footer that
        // flips the mode, and an org details request for the configured org code.
        if (presenter.isLoggedIn()) {
            proceedToHome();
        } else {
            setupLoginMode(loginType);
            llFooter.setOnClickListener(v -> {
                // Flips 0 to 1 and 1 to 0; setupLoginMode clears the field on each switch.
                loginType = 1 - loginType;
                setupLoginMode(loginType);
            });
            presenter.fetchOrgDetails(getString(R.string.valmera_org_code));
        }
        // INVISIBLE rather than GONE keeps the footer's space in the layout when alternate options
        // are off.
        if (showAlternateOptions == AppConstants.YesNo.YES.getValue()) {
            llFooter.setVisibility(View.VISIBLE);
        } else {
            llFooter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reconfigures the shared input field for the chosen mode and then launches the credential
     * hint picker for that mode, so every switch opens the picker again.
     */
    public final void setupLoginMode(int logintype) {
        if (logintype == 0) {
            tvCountryCode.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            mobileNo.setText("");
            // Mobile mode allows at most 10 characters, digits only, and shows the country code
            // and divider.
            mobileNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            mobileNo.setInputType(InputType.TYPE_CLASS_PHONE);
            mobileNo.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            mobileNo.setHint(getString(R.string.label_mobile_number_hint));
            mobileNo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null) {
                        // Strips any plus sign the user types or pastes; setText re-enters this
                        // callback, which then finds no plus and stops.
                        if (s.toString().contains("+")) {
                            mobileNo.setText(s.toString().replace("+", ""));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            ivLoginTypeIcon.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_mark_as_read, this));
            title.setText(getString(R.string.string_enter_your_mobile_number_to_continue));
            tvFooter.setText(getString(R.string.label_email_id_instead));

        } else {
            tvCountryCode.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            mobileNo.setText("");
            // Email mode allows up to 50 characters and hides the country code and divider.
            mobileNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            mobileNo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mobileNo.setHint(getString(R.string.label_email_id_hint));
            ivLoginTypeIcon.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_login_phone, this));
            title.setText(getString(R.string.string_enter_your_email_to_continue));
            tvFooter.setText(getString(R.string.label_mobile_number_instead));
        }
        requestPhoneHint(logintype);
        // The guest entry's visibility follows the guest login flag read from the intent.
        guestLoginContainer.setVisibility(ConversionUtils.toVisibility(ConversionUtils.toBoolean(guestLoginEnabled)));
    }

    public final void requestPhoneHint(int logintype) {
        HintRequest.a requestBuilder = new HintRequest.a();
        if (logintype == 0) {
            requestBuilder.b(true);
        } else {
            requestBuilder.a(true);
            requestBuilder.a(new String[]{"https://accounts.google.com"});
        }
        CredentialPickerConfig.a configBuilder = new CredentialPickerConfig.a();
        configBuilder.a(true);
        requestBuilder.a(configBuilder.a());
        HintRequest hintRequest = requestBuilder.a();
        // The picker's result arrives in onActivityResult under request code 200.
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(credentialsClient, hintRequest);
        try {
            // If the picker cannot start, the error is printed and the form stays usable for
            // typing.
            startIntentSenderForResult(intent.getIntentSender(), 200, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is the hint picker result: on success the chosen value is put into the field and
        // submitted, and on cancel the field takes focus.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                if (loginType == 0) {
                    String number = credential.i0();// retrieving the user's mobile number from the phone hint option
                    if (!TextUtils.isEmpty(number)) {
                        // Numbers longer than 10 characters lose one prefix, checked in the order
                        // 0, 91, +91; for example, a 13-character value starting with +91 loses
                        // three characters and leaves 10.
                        if (number.length() > 10) {
                            if (number.startsWith("0")) {
                                number = number.substring(1);
                            } else if (number.startsWith("91")) {
                                number = number.substring(2);
                            } else if (number.startsWith("+91")) {
                                number = number.substring(3);
                            }
                        }
                        // Only a value that passes the presenter's mobile check is placed in the
                        // field.
                        if (presenter.isValidMobile(number)) {
                            mobileNo.setText(number);
                        }
                    }
                } else {
                    String email = credential.i0();// retrieving email ID here from phone hint option
                    if (presenter.isValidEmail(email)) {
                        mobileNo.setText(email);
                    }
                }
                // submit runs even when nothing valid was filled in, so an empty field produces
                // the check message.
                submit();
            } else {
                mobileNo.requestFocus();// set focus if user cancel phone hint option
            }
        } else if (requestCode == 942) {
            // The result for request 942 sends the user to the parent home whatever the result
            // code.
            openParentHome();
        } else if (requestCode == 1354) {
            // 1354 is the OTP screen result; only RESULT_OK is handled.
            if (resultCode == RESULT_OK) {
                hideKeyboard();
                String mobileNumber = mobileNo.getText().toString().trim();
                String otpToken = data.getStringExtra("param_otp_token");
                long sessionId = data.getLongExtra("param_session_id", 0L);
                // Without a token or with a zero session ID the OTP screen opens again; otherwise
                // the presenter checks the user with the token.
                if (TextUtils.isEmpty(otpToken) || sessionId == 0L) {
                    openOtpScreen(mobileNumber);
                } else {
                    presenter.checkUserWithOtpToken(mobileNumber, otpToken, loginType, sessionId, getOrgId());
                }
            }
        }
    }

    /**
     * Sends the entered value, the login type and the retry flag to the OTP screen;
     * param_otp_mandate from this screen's intent defaults to 1, and the result returns under
     * 1354.
     */
    public void openOtpScreen(String mobileNumber) {
        Intent intent = new Intent(this, OtpActivity.class);
        intent.putExtra("param_mobile_number_or_email", mobileNumber);
        intent.putExtra("param_is_retry_via_call_enabled", retryViaCallEnabled);
        intent.putExtra("PARAM_LOGIN_TYPE", loginType);
        intent.putExtra("param_manual_otp", getIntent().getIntExtra("param_otp_mandate", 1));
        startActivityForResult(intent, 1354);
    }

    @Override
    public void openSignUp(String mobileOrEmail, UserBaseModel userDetails, String otpToken, ArrayList<CountryResponse> countries, long sessionId) {
        Intent intent = new Intent(this, SignUpActivityV2.class);
        intent.putExtra("param_mobile_number_or_email", mobileOrEmail);
        intent.putExtra("param_login_type", loginType);
        intent.putExtra("param_details", userDetails);
        intent.putExtra("param_country", countries);
        intent.putExtra("param_country_code", countryCode);
        intent.putExtra("param_is_retry_via_call_enabled", retryViaCallEnabled);
        intent.putExtra("param_is_mobile_verification_required", mobileVerificationRequired);
        intent.putExtra("param_session_id", sessionId);
        intent.putExtra("param_otp_token", otpToken);
        startActivity(intent);
    }

    @Override
    public void openSignUpType(String mobileOrEmail, String otpToken, ArrayList<CountryResponse> countries, long sessionId) {
        Intent intent = new Intent(this, SignUpTypeActivity.class);
        intent.putExtra("param_mobile_number_or_email", mobileOrEmail);
        intent.putExtra("param_login_type", loginType);
        intent.putExtra("param_country", countries);
        intent.putExtra("param_country_code", countryCode);
        intent.putExtra("param_otp_token", otpToken);
        intent.putExtra("param_is_retry_via_call_enabled", retryViaCallEnabled);
        intent.putExtra("param_is_mobile_verification_required", mobileVerificationRequired);
        intent.putExtra("param_is_parent_login_available", parentLoginAvailable);
        intent.putExtra("param_session_id", sessionId);
        startActivity(intent);
    }

    @Override
    public void proceedToHome() {
        // Signed-out users stay on this screen; every deeplink branch above depends on this check.
        if (!presenter.isLoggedIn()) {
            return;
        }

        try {
            // A pending deeplink is dispatched first; failures are printed and do not stop the
            // home launch.
            DeeplinkNavigator.INSTANCE.navigate(presenter.getDataManager().getPendingDeeplink());
        } catch (Exception e) {
            e.printStackTrace();
        }

        startSubscriberUpdateService();
        Intent intent;
        // The home screen is chosen in the order student, parent, any other role; parents go
        // through openParentHome, which carries only the tab name.
        if (presenter.isStudent()) {
            intent = new Intent(this, StudentHomeActivity.class);
        } else if (presenter.isParent()) {
            openParentHome();
            return;
        } else {
            intent = new Intent(this, HomeActivity.class);
        }

        // Tab, survey and request extras set on this intent, including by the deeplink parsing
        // above, are copied onto the home intent.
        if (getIntent().hasExtra("PARAM_TAB_ID")) {
            intent.putExtra("PARAM_TAB_ID", getIntent().getStringExtra("PARAM_TAB_ID"));
        }
        intent.putExtra("PARAM_TAB_NAME", getIntent().getStringExtra("PARAM_TAB_NAME"));

        if (getIntent().hasExtra("PARAM_SURVEY_HASH")) {
            intent.putExtra("PARAM_SURVEY_HASH", getIntent().getStringExtra("PARAM_SURVEY_HASH"));
        }
        if (getIntent().hasExtra("OPEN_BATCH_REQUEST")) {
            intent.putExtra("OPEN_BATCH_REQUEST", getIntent().getStringExtra("OPEN_BATCH_REQUEST"));

        }
        // The flags clear activities above the target, and finishing this screen keeps back from
        // returning to the login form.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }

    /**
     * Starts the subscriber update service with type 4 each time home is reached from this screen.
     */
    public final void startSubscriberUpdateService() {
        Intent intent = new Intent(this, SubscriberUpdateService.class);
        intent.putExtra("PARAM_TYPE", 4);
        startService(intent);
    }

    public final void openParentHome() {
        Intent intent = new Intent(this, ParentHomeActivity.class);
        intent.putExtra("PARAM_TAB_NAME", getIntent().getStringExtra("PARAM_TAB_NAME"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    /**
     * Analytics failures are logged and never block the click that triggered them.
     */
    public final void trackEvent(String action) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", action);
            AnalyticsHelper.INSTANCE.trackEvent(this, props);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @OnClick(R.id.guest_login)
    public void loginAsGuest() {
        trackEvent("Explore as Guest click");
        presenter.loginAsGuest(getOrgId());
    }
}
