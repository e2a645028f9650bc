/*
 * Drives the new-user sign-up screen through Robolectric against the test server held by AppTest.
 * It covers three cases: a student sign-up that lands on the student home and then sends a batch
 * join request, a parent sign-up where the org settings show the parent switch, and a sign-up
 * whose verified login the server has lost. openFromLoginSheet reaches the screen the way the app
 * does. It verifies a mobile on the login sheet and reuses the Intent the sheet starts, so each
 * test's sign-up carries the sheet's own extras. Outcomes are read from server records and shared
 * preferences after the screen finishes.
 */
package co.valmera.app.ui.common.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.gca.R;

public class SignUpActivityV2Test extends AppTest {
    /**
     * The one mobile every test signs up with. No test seeds a user with it, so verification finds
     * no account, and the created user record is compared against it.
     */
    private static final String MOBILE = "9876522222";

    /** The login sheet verifies a number no user has and starts sign-up with its extras (LoginPresenterImpl). */
    private SignUpActivityV2 openFromLoginSheet() {
        // Org settings are seeded before the sheet is built so that its setup finds them.
        JsonObject settings = new JsonObject();
        settings.addProperty("id", 1);
        settings.addProperty("loginType", 0);
        server.seed("org_settings", settings);
        // The sheet is opened as a deep link would open it, with paramOne level_1. The
        // lost-verification test checks that the relaunch carries verification_only there instead.
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("UTIL_LOGIN_REGISTRATION");
        model.setParamOne("level_1");
        // verify comes from the test base and returns the Intent the sheet started after verifying
        // the mobile. setup() runs the activity through create, start and resume first.
        Intent signUp = verify(Robolectric.buildActivity(LoginBottomSheetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginBottomSheetActivity.class).putExtra("DEEPLINK_MODEL", model)).setup().get(), MOBILE);
        // Guards the premise: the sheet must have routed to sign-up rather than to some other
        // screen.
        assertEquals(SignUpActivityV2.class.getName(), signUp.getComponent().getClassName());
        SignUpActivityV2 screen = Robolectric.buildActivity(SignUpActivityV2.class, signUp).setup().get();
        // A screen that rejected its extras would close at once, so staying open shows the sheet's
        // Intent was accepted.
        assertFalse(screen.isFinishing());
        return screen;
    }

    @Test
    public void aNewStudentSignsUpAndGoesToTheStudentHome() {
        SignUpActivityV2 signUp = openFromLoginSheet();
        assertEquals(signUp.getString(R.string.may_we_know_your_name), ((TextView) signUp.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) signUp.findViewById(R.id.et_name)).setText("Meera Iyer");
        signUp.findViewById(R.id.btn_next).performClick();
        // The sign-up call completes off the test thread, so the test polls until the screen
        // closes itself.
        waitFor(signUp::isFinishing);

        Intent home = shadowOf(signUp).getNextStartedActivity();
        assertEquals(StudentHomeActivity.class.getName(), home.getComponent().getClassName());
        JsonObject user = server.records("users").get(0);
        assertEquals("Meera Iyer", user.get("name").getAsString());
        // Type 1 is the user type the student home's tab is seeded for below, and the same value
        // must reach the stored session.
        assertEquals(1, user.get("type").getAsInt());
        assertEquals(MOBILE, user.get("mobile").getAsString());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("PREF_KEY_CURRENT_USER_TYPE", -1));
        assertEquals("Meera Iyer", prefs.getString("PREF_KEY_CURRENT_USER_NAME", null));
        assertNotNull(prefs.getString("PREF_KEY_ACCESS_TOKEN", null));

        // the new student's own record is what the home and a join request read
        int studentId = server.records("students").get(0).get("id").getAsInt();
        assertEquals(user.get("id"), server.records("students").get(0).get("userId"));
        seed("home_tabs", "userType", 1, "screen", "SCREEN_BATCHES", "name", "Batches");
        // The batch code chem9 is what the join dialog is given below, and tutorId 5 ties the
        // batch to a tutor.
        seed("batches", "id", 9, "name", "Chemistry IX", "batchCode", "chem9", "tutorId", 5);
        StudentHomeActivity student = Robolectric.buildActivity(StudentHomeActivity.class, home).setup().get();
        waitFor(() -> student.bottomNavigationView.getMenu().size() > 0);
        // Waits until the home has fetched this student's record, because the join request below
        // is checked for this student's id.
        waitFor(() -> server.requests().contains("GET /students/" + studentId));
        student.fab_home.performClick();
        waitFor(() -> student.getSupportFragmentManager().findFragmentByTag(LinkInputDialog.TAG) != null);
        LinkInputDialog dialog = (LinkInputDialog) student.getSupportFragmentManager().findFragmentByTag(LinkInputDialog.TAG);
        ((EditText) dialog.requireView().findViewById(R.id.et_link_input)).setText("chem9");
        dialog.requireView().findViewById(R.id.b_link_positive).performClick();
        // The join request is posted asynchronously, so the test polls until a batch_requests
        // record exists.
        waitFor(() -> !server.records("batch_requests").isEmpty());

        assertEquals(studentId, server.records("batch_requests").get(0).get("studentId").getAsInt());
        // No snackbar means the home reported no error for the join.
        assertTrue(student.snackbar == null);
    }

    /** The org's parent login reaches the sign-up: a new mobile from the launcher signs up as a parent, whose home opens. */
    @Test
    public void aNewUserSignsUpAsAParentWhereTheOrgHasParentLogin() {
        // parentLoginAvailable 1 is what makes parent_group visible on the sign-up screen.
        seed("org_settings", "id", 1, "loginType", 0, "parentLoginAvailable", 1);
        // logInFromLauncher, from the test base, returns the sign-up Intent for a new mobile.
        SignUpActivityV2 signUp = Robolectric.buildActivity(SignUpActivityV2.class, logInFromLauncher(MOBILE)).setup().get();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.parent_group).getVisibility());
        ((EditText) signUp.findViewById(R.id.et_name)).setText("Sunita Menon");
        ((CompoundButton) signUp.findViewById(R.id.sc_sign_up_as_parent)).setChecked(true);
        signUp.findViewById(R.id.btn_next).performClick();
        waitFor(signUp::isFinishing);

        JsonObject user = server.records("users").get(0);
        // Checking the switch changes the created user's type from 1 to 2 and creates a parents
        // record linked to the user.
        assertEquals(2, user.get("type").getAsInt());
        assertEquals(user.get("id"), server.records("parents").get(0).get("userId"));
        // After sign-up the screen starts the login landing screen, which routes on the stored
        // session. Building it is what produces the home launch.
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, shadowOf(signUp).getNextStartedActivity()).setup().get();
        Intent home = shadowOf(landing).getNextStartedActivity();
        while (home.getComponent() == null) home = shadowOf(landing).getNextStartedActivity();
        assertEquals(ParentHomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aVerificationTheServerNoLongerKnowsSendsTheUserBackToVerify() {
        SignUpActivityV2 signUp = openFromLoginSheet();
        server.clear();   // the server forgot the verified login (e.g. restarted): sign-up gets 400 "Invalid verified token"
        ((EditText) signUp.findViewById(R.id.et_name)).setText("Meera Iyer");
        signUp.findViewById(R.id.btn_next).performClick();
        // A one-slot array lets the polling lambda hand the match back to the test.
        IntentForResult[] verify = new IntentForResult[1];
        waitFor(() -> {
            // Every queued for-result launch is drained on each poll, and only the one with
            // REQUEST_CODE_LOGIN is kept, so other launches do not end the wait.
            for (IntentForResult i; (i = shadowOf(signUp).getNextStartedActivityForResult()) != null; )
                if (i.requestCode == SignUpActivityV2.REQUEST_CODE_LOGIN) verify[0] = i;
            return verify[0] != null;
        });

        assertEquals(LoginBottomSheetActivity.class.getName(), verify[0].intent.getComponent().getClassName());
        DeeplinkModel model = verify[0].intent.getParcelableExtra("DEEPLINK_MODEL");
        // The relaunch marks itself as a repeat verification through paramOne, unlike the level_1
        // of the first launch.
        assertEquals("verification_only", model.getParamOne());
        assertTrue(server.records("users").isEmpty());
        // The failed sign-up created no user and the screen stays open to receive the verification
        // result.
        assertFalse(signUp.isFinishing());
    }
}
