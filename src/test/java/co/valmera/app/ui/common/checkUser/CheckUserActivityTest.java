/*
 * Drives the mobile-number login end to end against the test server that AppTest provides. The
 * helper starts CheckUserActivity with login flags and submits a number. It then builds the OTP
 * screen from the intent the login screen started, types the code the server issued and delivers
 * the OTP result back to the login screen. The two tests differ only in whether the server knows
 * the number. A seeded user reaches the student home with their type and name stored in
 * preferences. An unknown number goes on to sign-up, carrying the verified login details.
 */
package co.valmera.app.ui.common.checkUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.otp.OtpActivity;
import co.valmera.app.ui.common.signupType.SignUpTypeActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.gca.R;

public class CheckUserActivityTest extends AppTest {

    /** Nothing in the app starts the legacy login; it is given the login flags the splash gives the login screen. */
    private CheckUserActivity loginWithCodeFromOtpScreen(String mobile) {
        // The integer flags are 0 or 1, and the country code is IN.
        // param_is_parent_login_available is 1 here, and the sign-up test later expects that same
        // 1 to reach SignUpTypeActivity.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CheckUserActivity.class)
                .putExtra("param_login_type", 0).putExtra("param_to_show_alternate_options", 1)
                .putExtra("param_is_retry_via_call_enabled", 0).putExtra("param_is_mobile_verification_required", 0)
                .putExtra("param_is_parent_login_available", 1).putExtra("param_country_code", "IN")
                .putExtra("param_guest_login_enabled", 0);
        CheckUserActivity checkUser = Robolectric.buildActivity(CheckUserActivity.class, start).setup().get();
        ((EditText) checkUser.findViewById(R.id.et_mobile)).setText(mobile);
        checkUser.findViewById(R.id.b_done).performClick();

        // Clicking done may start other activities first, so the loop skips started-for-result
        // intents until it finds request code 1354. If none comes, getNextStartedActivityForResult
        // returns null and reading requestCode throws.
        IntentForResult otpRequest = shadowOf(checkUser).getNextStartedActivityForResult();
        while (otpRequest.requestCode != 1354) otpRequest = shadowOf(checkUser).getNextStartedActivityForResult();
        assertEquals(OtpActivity.class.getName(), otpRequest.intent.getComponent().getClassName());
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, otpRequest.intent).setup().get();
        // sessionId stays 0 until the OTP screen's own server call returns. The code typed next is
        // read from the server only after that, so the wait must come first.
        waitFor(() -> otp.sessionId != 0);
        // The info line shows the number with the +91 prefix, e.g. "+91 9876500001" for the first
        // test.
        assertEquals("+91 " + mobile, otp.tvInfo.getText().toString());
        otp.etOtp.setText(server.lastOtp(mobile));
        otp.findViewById(R.id.b_done).performClick();

        // Verifying finishes the OTP screen with RESULT_OK. Robolectric does not route that result
        // back by itself, so it is passed to the login screen here, with the original request
        // intent.
        assertTrue(otp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        shadowOf(checkUser).receiveResult(otpRequest.intent, Activity.RESULT_OK, shadowOf(otp).getResultIntent());
        return checkUser;
    }

    /** The next screen of that class the activity starts, once the server calls have landed. */
    private static Intent nextStarted(Activity from, Class<?> screen) {
        // A one-element array lets the lambda record the match, because locals captured by a
        // lambda must be effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each pass drains every intent started so far and keeps the last one whose class
            // matches, skipping intents without a component. waitFor repeats the pass until a
            // match appears.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aKnownStudentVerifiesTheCodeAndGoesToTheStudentHome() {
        // Seeding a user of type 1 with this number makes it known to the server, so verification
        // leads to the student home rather than sign-up.
        JsonObject student = new JsonObject();
        student.addProperty("name", "Ravi Kumar");
        student.addProperty("mobile", "9876500001");
        student.addProperty("type", 1);
        server.seed("users", student);

        CheckUserActivity checkUser = loginWithCodeFromOtpScreen("9876500001");
        nextStarted(checkUser, StudentHomeActivity.class);
        assertTrue(checkUser.isFinishing());
        // The verify call must have reached the server. The session stored afterwards keeps the
        // seeded type 1 and the seeded name in valmera_pref.
        assertTrue(server.requests().contains("POST /auth/verify"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("PREF_KEY_CURRENT_USER_TYPE", -1));
        assertEquals("Ravi Kumar", prefs.getString("PREF_KEY_CURRENT_USER_NAME", null));
    }

    @Test
    public void aNewNumberGoesOnToSignUpWithTheVerifiedLogin() {
        // This number is not seeded, so after verification the login screen continues to sign-up.
        CheckUserActivity checkUser = loginWithCodeFromOtpScreen("9876511111");
        Intent signUp = nextStarted(checkUser, SignUpTypeActivity.class);
        assertEquals("9876511111", signUp.getStringExtra("param_mobile_number_or_email"));
        // The OTP token and session id of the verified login travel with the sign-up intent, so
        // the token must be non-empty and the id positive.
        assertTrue(signUp.getStringExtra("param_otp_token").length() > 0);
        assertTrue(signUp.getLongExtra("param_session_id", 0) > 0);
        assertEquals(1, signUp.getIntExtra("param_is_parent_login_available", 0));
    }
}
