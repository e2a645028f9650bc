/*
 * Follows a tap on a new-sign-up push notification through two screens. The landing screen reports
 * the click to the server with the notification id, then starts the tutor home carrying the
 * notification type. The home, built from that intent, must start the sign-ups screen. next()
 * returns the first started intent that names a component, or null when none is left.
 */
package co.valmera.app.ui.common.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.signups.SignUpsActivity;

public class NotificationLandingActivityTest extends AppTest {

    private static Intent next(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(screen).getNextStartedActivity();
        return next;
    }

    @Test
    public void aNewSignUpPushOpensTheTutorsHomeOnTheSignUps() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        // The intent FcmMessagingService puts in the push.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationLandingActivity.class)
                .putExtra("param_json_object", "{\"type\":\"new_sign_up\",\"notificationId\":\"41\"}")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationLandingActivity landing = Robolectric.buildActivity(NotificationLandingActivity.class, push).setup().get();
        // The click is recorded asynchronously, so the test waits for the record before checking
        // it and the started intents.
        waitFor(() -> !server.records("notification_clicks").isEmpty());

        assertEquals("41", server.records("notification_clicks").get(0).get("notificationId").getAsString());
        Intent home = next(landing);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The type from the push JSON reaches the home intent's "type" extra. The home built from
        // this intent must then start SignUpsActivity.
        assertEquals("new_sign_up", home.getStringExtra("type"));

        HomeActivity tutorHome = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals(SignUpsActivity.class.getName(), next(tutorHome).getComponent().getClassName());
    }
}
