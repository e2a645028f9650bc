/*
 * Drives the login sheet through Robolectric against the test server. openSheet seeds an org
 * setting and opens the sheet from a login deeplink. The tests then enter a mobile number, read
 * the one-time code the server recorded for it, and submit that code either by typing it or
 * through the local SMS broadcast. A correct code must finish the sheet, start the landing screen
 * and store the user's type, name and access token in the app's preferences. A wrong code must
 * keep the sheet open with the server's message, and a malformed number must be refused without
 * sending any request.
 */
package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.gca.R;

public class LoginBottomSheetActivityTest extends AppTest {
    /**
     * A ten-digit number, which passes the sheet's check, unlike the five-digit one used in the
     * last test.
     */
    private static final String MOBILE = "9876543210";

    /**
     * Seeds org settings with loginType 0 before the sheet opens, then opens the sheet from a
     * deeplink model. It returns only once the credentials field exists, so callers can type into
     * it at once.
     */
    private ActivityController<LoginBottomSheetActivity> openSheet() {
        JsonObject settings = new JsonObject();
        settings.addProperty("id", 1);
        settings.addProperty("loginType", 0);
        server.seed("org_settings", settings);
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("UTIL_LOGIN_REGISTRATION");
        model.setParamOne("level_1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginBottomSheetActivity.class).putExtra("DEEPLINK_MODEL", model);
        ActivityController<LoginBottomSheetActivity> sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class, intent).setup();
        waitFor(() -> sheet.get().findViewById(R.id.et_credentials) != null);
        return sheet;
    }

    private void enterCredentials(LoginBottomSheetActivity sheet, String mobile) {
        ((EditText) sheet.findViewById(R.id.et_credentials)).setText(mobile);
        sheet.findViewById(R.id.btn_get_otp).performClick();
    }

    private void enterOtp(LoginBottomSheetActivity sheet, String otp) {
        ((EditText) sheet.findViewById(R.id.et_enter_otp)).setText(otp);
        sheet.findViewById(R.id.ll_verify_otp).performClick();
    }

    @Test
    public void aTutorLogsInWithTheCodeSentToTheirMobile() {
        JsonObject tutor = new JsonObject();
        tutor.addProperty("name", "Asha Rao");
        tutor.addProperty("mobile", MOBILE);
        tutor.addProperty("type", 3);
        server.seed("users", tutor);

        LoginBottomSheetActivity sheet = openSheet().get();
        enterCredentials(sheet, MOBILE);
        // A recorded code shows the request reached the server; the code is then read back and
        // typed in as the user would.
        waitFor(() -> server.lastOtp(MOBILE) != null);
        enterOtp(sheet, server.lastOtp(MOBILE));
        waitFor(sheet::isFinishing);

        Intent next = shadowOf(sheet).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), next.getComponent().getClassName());
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE);
        // Type 3 is the type of the seeded user, copied into the preferences at login.
        assertEquals(3, prefs.getInt("PREF_KEY_CURRENT_USER_TYPE", -1));
        assertEquals("Asha Rao", prefs.getString("PREF_KEY_CURRENT_USER_NAME", null));
        assertNotNull(prefs.getString("PREF_KEY_ACCESS_TOKEN", null));
    }

    /**
     * The code read from the SMS comes as the local "INTENT_FILTER_SMS" broadcast: it fills the code and logs in. A number of
     * its own: the login sheets of earlier tests are never destroyed, and their code pages take the broadcast too.
     */
    @Test
    public void theCodeFromTheSmsFillsTheCodeAndLogsIn() {
        String mobile = "9811100060";
        JsonObject tutor = new JsonObject();
        tutor.addProperty("name", "Asha Rao");
        tutor.addProperty("mobile", mobile);
        tutor.addProperty("type", 3);
        server.seed("users", tutor);

        LoginBottomSheetActivity sheet = openSheet().get();
        enterCredentials(sheet, mobile);
        waitFor(() -> server.lastOtp(mobile) != null);
        LocalBroadcastManager.getInstance(sheet).sendBroadcast(new Intent("INTENT_FILTER_SMS").putExtra("PARAM_SMS", server.lastOtp(mobile)));
        // LocalBroadcastManager delivers on the main looper, so idling the looper runs the
        // receiver before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.lastOtp(mobile), ((EditText) sheet.findViewById(R.id.et_enter_otp)).getText().toString());
        waitFor(sheet::isFinishing);
        assertEquals(LoginLandingActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Asha Rao", RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).getString("PREF_KEY_CURRENT_USER_NAME", null));
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        LoginBottomSheetActivity sheet = openSheet().get();
        enterCredentials(sheet, MOBILE);
        waitFor(() -> server.lastOtp(MOBILE) != null);
        // Picks a code sure to differ from the one sent: 0000, unless that was the code, in which
        // case 1111.
        String wrong = server.lastOtp(MOBILE).equals("0000") ? "1111" : "0000";
        enterOtp(sheet, wrong);
        // Waits first for the verify request, then for either outcome. A sheet that finishes
        // instead of showing a snackbar then fails the assertion below rather than timing out.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /auth/verify")));
        waitFor(() -> sheet.snackbar != null || sheet.isFinishing());

        assertFalse(sheet.isFinishing());
        // The snackbar's text view carries the Material library's id, not an app id.
        TextView message = sheet.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Invalid OTP", message.getText().toString());
    }

    @Test
    public void anInvalidNumberIsRefusedBeforeAnyRequest() {
        LoginBottomSheetActivity sheet = openSheet().get();
        // Requests are counted before the tap, so any request the tap sends would show up as a
        // larger count.
        int before = server.requests().size();
        enterCredentials(sheet, "12345");

        TextView error = sheet.findViewById(R.id.tv_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(before, server.requests().size());
        // The server holds no code for the short number, so no code request was made for it.
        assertTrue(server.lastOtp("12345") == null);
    }
}
