/*
 * Drives the push-handling service under Robolectric and checks both sides of each push: the
 * record it sends to the server, read back through server.records after waitFor, and the
 * notifications posted through the shadow notification manager. The session, the open chat id and
 * the organisation's settings decide whether a push is stored, shown, hidden or turned into a
 * logout, so each test sets them before delivering pushes. A tap is followed from the posted
 * intent into the landing activity and on to the screen it starts.
 */
package co.valmera.app.cloudmessaging.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.deeplink.NotificationLandingActivity;
import co.valmera.app.ui.tutor.signups.SignUpsActivity;
import co.valmera.app.utils.events.LogoutEvent;

public class FcmMessagingServiceTest extends AppTest {

    /**
     * Takes alternating keys and values, so an odd number of arguments runs past the array on the
     * last key.
     */
    private static RemoteMessage push(String... fields) {
        Bundle data = new Bundle();
        for (int i = 0; i < fields.length; i += 2) data.putString(fields[i], fields[i + 1]);
        return new RemoteMessage(data);
    }

    /**
     * Lists every notification posted so far in this test, read through Robolectric's shadow of
     * the notification manager.
     */
    private static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Builds the service and runs its onCreate, as the system does before delivering a message.
     */
    private static FcmMessagingService service() {
        return Robolectric.buildService(FcmMessagingService.class).create().get();
    }

    /**
     * The open chat id is a static field, so it outlives a test; resetting it stops a chat id set
     * in one test from hiding pushes in the next.
     */
    @After
    public void noChatOpen() {
        ValmeraApplication.activeChatId = -1;
    }

    @Test
    public void aTypedPushIsKeptAndShownAndItsTapOpensItsScreen() {
        // A tutor session (type 3) with a tutor id; the editor returned by session must be
        // committed before the service reads it.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        FcmMessagingService service = service();

        service.onMessageReceived(push("type", "new_sign_up", "title", "New sign-up", "message", "Ravi Kumar joined", "notificationId", "41",
                "deeplink", "{\"screen\":\"SCREEN_SIGN_UPS\"}"));

        // The push reaches the server asynchronously, so the assertions wait for its record first.
        waitFor(() -> !server.records("notifications").isEmpty());
        assertEquals("new_sign_up", server.records("notifications").get(0).get("type").getAsString());
        // A new push is stored unread.
        assertEquals(0, server.records("notifications").get(0).get("isRead").getAsInt());
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("New sign-up", notification.extras.getString(Notification.EXTRA_TITLE));
        android.net.Uri sound = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()).getSound();   // the channel names its sound by number
        assertEquals("co.valmera.gca:raw/notification_sound",
                RuntimeEnvironment.getApplication().getResources().getResourceName(Integer.parseInt(sound.getLastPathSegment())));
        // The tap goes to the landing activity; building that activity from the saved intent lets
        // the test see which screen the deeplink makes it start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationLandingActivity.class.getName(), tap.getComponent().getClassName());
        NotificationLandingActivity landing = Robolectric.buildActivity(NotificationLandingActivity.class, tap).setup().get();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(SignUpsActivity.class.getName(), next.getComponent().getClassName());
        // Opening the landing screen also reports the click, carrying the push's notificationId.
        waitFor(() -> !server.records("notification_clicks").isEmpty());
        assertEquals("41", server.records("notification_clicks").get(0).get("notificationId").getAsString());

        // A refreshed token is sent to the server as a device token.
        service.onNewToken("fresh-token");
        waitFor(() -> !server.records("device_tokens").isEmpty());
    }

    @Test
    public void aChatPushIsHiddenWhileItsChatIsOpenAndAnEndedSessionLogsOut() {
        session(3, "Asha Rao").commit();
        // The chat deeplink's second parameter carries the current user's id, read back from what
        // session stored.
        int userId = RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE)
                .getInt("PREF_KEY_CURRENT_USER_ID", -1);
        FcmMessagingService service = service();
        // Matches the chat id in the deeplink's first parameter, so this push is stored but not
        // posted.
        ValmeraApplication.activeChatId = 42;
        String chat = "{\"screen\":\"CHAT_DETAILS\",\"paramOne\":\"42\",\"paramTwo\":\"" + userId + "\"}";

        service.onMessageReceived(push("type", "new_message", "message", "Hi", "deeplink", chat));
        waitFor(() -> server.records("notifications").size() == 1);
        assertEquals(0, shown().size());

        // With a different chat open, the same push is posted.
        ValmeraApplication.activeChatId = 7;
        service.onMessageReceived(push("type", "new_message", "message", "Hi again", "deeplink", chat));
        waitFor(() -> server.records("notifications").size() == 2);
        assertEquals(1, shown().size());

        List<Object> events = new ArrayList<>();
        ((ValmeraApplication) RuntimeEnvironment.getApplication()).getPrimaryEventBus().toObservable().subscribe(events::add);
        // A batch request whose authenticated flag is 0 posts nothing new and logs the user out
        // instead.
        service.onMessageReceived(push("type", "batch_request", "authenticated", "0"));
        assertEquals(1, shown().size());
        assertTrue(events.get(0) instanceof LogoutEvent);
    }

    @Test
    public void aGenericPushShowsItsTextsForTheUserAndAPromotionalOneOnlyWhereTheOrgAllowsThem() {
        // A student session whose organisation turns promotional notifications off.
        session(1, "Ravi Kumar").putString("PREF_KEY_ORG_DETAILS_JSON", "{\"name\":\"Valmera Classes\",\"isPromotionalNotificationsOn\":0}").commit();
        FcmMessagingService service = service();

        // The promotional push is dropped entirely, neither stored nor shown, so only the second
        // push counts below.
        service.onMessageReceived(push("type", "new_push", "titleText", "Hi {userName}", "contentText", "Welcome to {orgName}", "isPromotional", "1"));
        service.onMessageReceived(push("type", "new_push", "titleText", "Hi {userName}", "contentText", "Welcome to {orgName}", "isPromotional", "0"));

        waitFor(() -> server.records("notifications").size() == 1);
        assertEquals(1, shown().size());
        // The placeholders are filled from the session's user name and the organisation name in
        // the stored details.
        assertEquals("Hi Ravi Kumar", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Welcome to Valmera Classes", shown().get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void aLoggedOutDeviceShowsOnlyPushesForUnregisteredUsers() {
        // No session is stored, so the device counts as logged out.
        FcmMessagingService service = service();

        // Not flagged for unregistered users, so it is dropped.
        service.onMessageReceived(push("type", "batch_request", "title", "For members"));
        service.onMessageReceived(push("type", "app_update", "title", "Join us", "isUserUnregistered", "1"));

        waitFor(() -> server.records("notifications").size() == 1);
        assertEquals(1, shown().size());
        assertEquals("Join us", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
