/*
 * Checks where the login landing screen sends people: deep links for logged-in students and
 * tutors, a logged-out visitor, number entry and guest login. fromSplash builds the landing intent
 * with a fixed set of extras and varies only the guest flag. openLink resolves a link through the
 * base class and opens the landing with it. It then skips started intents until it reaches one for
 * a home screen.
 */
package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.gca.R;

public class LoginLandingActivityTest extends AppTest {

    /**
     * Every extra except the guest flag is fixed. With 0 the guest option is hidden, and with 1 it
     * can be clicked.
     */
    private Intent fromSplash(int guestLoginEnabled) {
        return new Intent(RuntimeEnvironment.getApplication(), LoginLandingActivity.class)
                .putExtra("param_login_type", 0).putExtra("param_to_show_alternate_options", 1)
                .putExtra("param_is_retry_via_call_enabled", 0).putExtra("param_is_mobile_verification_required", 0)
                .putExtra("param_is_parent_login_available", 1).putExtra("param_country_code", "IN")
                .putExtra("param_guest_login_enabled", guestLoginEnabled);
    }

    /** The screen that the link resolves to, opened with it; what it started next. */
    private Intent openLink(String path) {
        Intent link = link("https://valmera.app" + path);
        // The link must resolve to the landing screen itself, or the steps that follow would run a
        // different activity.
        assertEquals(LoginLandingActivity.class.getName(), link.getComponent().getClassName());
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, link).setup().get();
        Intent next = shadowOf(landing).getNextStartedActivity();
        // The landing may start other screens first. This loop keeps drawing from the started
        // queue, passing over intents without a component, until a class name ends in
        // HomeActivity. It returns null when the queue runs out.
        while (next != null && next.getComponent() != null && !next.getComponent().getClassName().endsWith("HomeActivity"))
            next = shadowOf(landing).getNextStartedActivity();
        return next;
    }

    @Test
    public void aStudentsBatchLinkOpensTheHomeAskingToJoinThatBatch() {
        // The student id goes into the same edit as the session, so the landing sees a logged-in
        // student.
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        Intent home = openLink("/valmera/br/chem9");
        assertEquals(StudentHomeActivity.class.getName(), home.getComponent().getClassName());

        StudentHomeActivity student = Robolectric.buildActivity(StudentHomeActivity.class, home).setup().get();
        // The join dialog can appear after setup has returned, so the test waits for its fragment
        // tag.
        waitFor(() -> student.getSupportFragmentManager().findFragmentByTag(LinkInputDialog.TAG) != null);
        LinkInputDialog dialog = (LinkInputDialog) student.getSupportFragmentManager().findFragmentByTag(LinkInputDialog.TAG);
        // The link's last path segment, chem9, arrives prefilled in the dialog's input.
        assertEquals("chem9", ((EditText) dialog.requireView().findViewById(R.id.et_link_input)).getText().toString());
    }

    @Test
    public void aTutorsTabLinkOpensTheHomeOnThatTab() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        Intent home = openLink("/valmera/timetable");

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The timetable path maps to SCREEN_TIMETABLE in the tab-name extra on the tutor home.
        assertEquals("SCREEN_TIMETABLE", home.getStringExtra("PARAM_TAB_NAME"));
    }

    @Test
    public void aLoggedOutUserOpeningALinkIsAskedToLogIn() {
        Intent link = link("https://valmera.app/valmera/br/chem9");
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, link).setup().get();

        // Without a session nothing is started, and the landing stays open with the number entry
        // visible.
        assertNull(shadowOf(landing).getNextStartedActivity());
        assertFalse(landing.isFinishing());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.ll_enter_no).getVisibility());
    }

    @Test
    public void enteringANumberOpensTheLoginSheet() {
        // Guest flag 0 hides the guest option. Clicking the number entry then starts the login
        // sheet.
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, fromSplash(0)).setup().get();
        assertEquals(View.GONE, landing.findViewById(R.id.tv_guest_login).getVisibility());
        landing.findViewById(R.id.ll_enter_no).performClick();

        Intent sheet = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoginBottomSheetActivity.class.getName(), sheet.getComponent().getClassName());
    }

    @Test
    public void aGuestLogsInAndGoesHome() {
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, fromSplash(1)).setup().get();
        landing.findViewById(R.id.tv_guest_login).performClick();
        // Guest login finishes the landing. The started queue is then scanned for a home screen,
        // and the stored user type must be 4.
        waitFor(landing::isFinishing);

        Intent home = shadowOf(landing).getNextStartedActivity();
        while (home != null && !home.getComponent().getClassName().endsWith("HomeActivity")) home = shadowOf(landing).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.home.HomeActivity", home.getComponent().getClassName());
        assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE)
                .getInt("PREF_KEY_CURRENT_USER_TYPE", -1));
    }
}
