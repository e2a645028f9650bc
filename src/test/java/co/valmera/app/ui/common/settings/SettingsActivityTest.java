/*
 * Checks that a logout event sent on the application's event bus ends the session in two steps.
 * The open settings screen restarts itself with a logout extra, and that new instance clears the
 * login state and starts the login landing screen. The user's name is kept under a separate
 * saved-name key.
 */
package co.valmera.app.ui.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.utils.events.LogoutEvent;

public class SettingsActivityTest extends AppTest {

    @Test
    public void aLogoutEventOnAnyScreenEndsTheSessionAndReturnsToLogin() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE);
        // The logged-in state is written straight into the shared preferences instead of using a
        // session helper, so the test controls each key it checks afterwards.
        prefs.edit().putInt("PREF_KEY_LOGIN_MODE", 1).putString("PREF_KEY_ACCESS_TOKEN", "t0k3n")
                .putInt("PREF_KEY_CURRENT_USER_TYPE", 3).putString("PREF_KEY_CURRENT_USER_NAME", "Asha Rao").commit();

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ValmeraApplication) RuntimeEnvironment.getApplication()).getPrimaryEventBus().send(new LogoutEvent());
        // The event does not log out directly. The screen starts a new settings instance that
        // carries PARAM_LOG_OUT.
        Intent logout = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), logout.getComponent().getClassName());
        assertTrue(logout.hasExtra("PARAM_LOG_OUT"));

        // Only this second instance, started with the extra, clears the session and moves on to
        // login.
        SettingsActivity loggingOut = Robolectric.buildActivity(SettingsActivity.class, logout).setup().get();
        Intent login = shadowOf(loggingOut).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, prefs.getInt("PREF_KEY_LOGIN_MODE", 0));
        assertNull(prefs.getString("PREF_KEY_ACCESS_TOKEN", null));
        // The name survives the logout under the saved-name key, while the login mode returns to 0
        // and the token is removed.
        assertEquals("Asha Rao", prefs.getString("PREF_KEY_SAVED_NAME", null));
    }
}
