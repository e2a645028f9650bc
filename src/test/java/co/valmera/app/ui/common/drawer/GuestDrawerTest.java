/*
 * Checks that a guest on the home screen is offered sign-up. With a user-type-4 session and one
 * home tab, the guest login panel shows. Its sign-up button starts LoginBottomSheetActivity with a
 * deeplink model for UTIL_LOGIN_REGISTRATION.
 */
package co.valmera.app.ui.common.drawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;

public class GuestDrawerTest extends AppTest {

    @Test
    public void theGuestsSignUpEntryOpensTheLoginSheet() {
        session(4, "Guest").commit();
        seed("home_tabs", "userType", 4, "screen", "SCREEN_HOME", "name", "Home");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // Waiting for the bottom navigation to have items ensures the seeded home tab has loaded
        // before the guest panel is checked.
        waitFor(() -> home.bottomNavigationView.getMenu().size() > 0);

        assertEquals(View.VISIBLE, home.ll_guest_login.getVisibility());
        home.btSignUp.performClick();
        // Started intents without a component are skipped. The first one that names a class must
        // be the login sheet.
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginBottomSheetActivity.class.getName(), next.getComponent().getClassName());
        // The deeplink model travels as a Parcelable under the DEEPLINK_MODEL extra.
        DeeplinkModel model = next.getParcelableExtra("DEEPLINK_MODEL");
        assertEquals("UTIL_LOGIN_REGISTRATION", model.getScreen());
    }
}
