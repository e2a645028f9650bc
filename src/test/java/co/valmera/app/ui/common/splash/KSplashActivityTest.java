/*
 * Covers the splash screen's two routes. With no session it fetches org settings from the test
 * server and hands their login type and guest-login flag to the login landing screen. With a
 * stored session it still opens the landing screen, which then starts the home for the stored user
 * type.
 */
package co.valmera.app.ui.common.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;

public class KSplashActivityTest extends AppTest {

    @Test
    public void splashFetchesTheOrgSettingsAndOpensLoginWithThem() {
        JsonObject settings = new JsonObject();
        settings.addProperty("id", 1);
        settings.addProperty("loginType", 1);
        settings.addProperty("guestLoginEnabled", 1);
        // Both flags are 1, while the reads below default to -1, so a missing extra fails the
        // comparison instead of matching by chance.
        server.seed("org_settings", settings);

        // Guards that the run uses the app's own Application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ValmeraApplication);
        ActivityController<KSplashActivity> splash = Robolectric.buildActivity(KSplashActivity.class).setup();
        // The settings fetch completes asynchronously, so the test polls until the splash closes
        // itself.
        waitFor(() -> splash.get().isFinishing());

        Intent login = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("param_login_type", -1));
        assertEquals(1, login.getIntExtra("param_guest_login_enabled", -1));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void aLoggedInParentGoesThroughLoginStraightToTheParentHome() {
        // session comes from the test base and stores a logged-in user, here of type 2, the type
        // the parent sign-up creates.
        session(2, "Meera Shah").commit();

        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).setup().get();
        // There is no wait here: with a session already stored, the landing screen has been
        // started by the time setup returns.
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), login.getComponent().getClassName());

        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, login).setup().get();
        Intent home = shadowOf(landing).getNextStartedActivity();
        while (home != null && !home.getComponent().getClassName().endsWith("HomeActivity")) home = shadowOf(landing).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.parent.home.ParentHomeActivity", home.getComponent().getClassName());
    }
}
