/*
 * Opens notification details the way a user does. It builds the panel, pages its ViewPager to a
 * tab, waits for that tab's list to fill, taps the first row, and builds
 * NotificationDetailActivity from the intent the panel started. tutor() sets a tutor session and
 * grants the create-notification permission through org features and the home screen. It also
 * seeds one notification scheduled in 2099. Tests check the type label, the recipients list, the
 * edit and delete menu actions, and what remains in the server's tutor_notifications records.
 */
package co.valmera.app.ui.common.notifications.details;

import static co.valmera.app.ui.common.notifications.Screens.list;
import static co.valmera.app.ui.common.notifications.Screens.row;
import static co.valmera.app.ui.common.notifications.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.gca.R;

public class NotificationDetailActivityTest extends AppTest {

    /** The details of the panel tab's first notification, opened by a tap on it. */
    private NotificationDetailActivity openFirst(String tab, int page) {
        NotificationPanelActivity panel = Robolectric.buildActivity(NotificationPanelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationPanelActivity.class)).setup().get();
        ((ViewPager) panel.findViewById(R.id.view_pager_notifications)).setCurrentItem(page);
        // list(panel, tab) is checked for null before its adapter is read, since it can be null
        // before the paged tab appears.
        waitFor(() -> list(panel, tab) != null && list(panel, tab).getAdapter().getItemCount() > 0);
        row(list(panel, tab), 0).performClick();
        // The detail screen is built from the intent the row tap started, so it gets the same
        // extras the panel passed.
        return Robolectric.buildActivity(NotificationDetailActivity.class, started(panel)).setup().get();
    }

    private void tutor() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        orgFeatures("{\"PERMISSION_CREATE_NOTIFICATION\": \"1\"}");
        startHome(co.valmera.app.ui.tutor.home.HomeActivity.class, "PERMISSION_CREATE_NOTIFICATION", "1");
        seed("tutor_notifications", "tutorId", 5, "notificationType", "Holiday", "notificationText", "School closed",
                "scheduledAt", "2099-01-01T10:00:00.000Z", "notificationDate", "2099-01-01T10:00:00.000Z", "recipients", "2 Batch(s), 1 Course(s)",
                "tutorName", "Asha Rao", "createdAt", "2024-01-01T10:00:00.000Z");
    }

    @Test
    public void aScheduledNotificationIsShownEditedOrDeleted() {
        tutor();
        NotificationDetailActivity details = openFirst("SCHEDULED", 2);
        assertEquals("SCHEDULED", ((TextView) details.findViewById(R.id.tv_type_label)).getText().toString());
        assertEquals("Holiday", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        // The seeded recipients text "2 Batch(s), 1 Course(s)" has two comma-separated parts, and
        // the recipients list shows two rows.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rv_recipients)).getAdapter().getItemCount());

        // Edit starts CreateNotificationsActivity filled from this notification; its button reads
        // "Schedule" for a scheduled one.
        shadowOf(details).clickMenuItem(R.id.option_edit);
        CreateNotificationsActivity edit = Robolectric.buildActivity(CreateNotificationsActivity.class, started(details)).setup().get();
        assertEquals("Holiday", ((TextView) edit.findViewById(R.id.et_notification_title)).getText().toString());
        assertEquals("Schedule", ((TextView) edit.findViewById(R.id.b_done)).getText().toString());

        // Delete runs asynchronously, so the test waits for finishing. It then expects RESULT_OK
        // and no tutor_notifications records left on the server.
        shadowOf(details).clickMenuItem(R.id.option_delete);
        waitFor(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertTrue(server.records("tutor_notifications").isEmpty());
    }

    @Test
    public void aSentNotificationCannotBeEditedAndOneAlreadyGoneIsNotDeleted() {
        tutor();
        // An empty scheduledAt puts this second notification in the SENT tab, which is page 1.
        seed("tutor_notifications", "tutorId", 5, "notificationType", "Exam", "scheduledAt", "", "notificationDate", "2024-01-01T10:00:00.000Z");
        NotificationDetailActivity details = openFirst("SENT", 1);
        assertEquals("SENT", ((TextView) details.findViewById(R.id.tv_type_label)).getText().toString());
        // The menu is built on a RoboMenu so the edit item's visibility can be read; it is hidden
        // for a sent notification.
        RoboMenu menu = new RoboMenu(details);
        details.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.option_edit).isVisible());

        // Clearing the server first makes the delete fail. The screen shows the "Can't delete"
        // toast and stays open.
        server.clear();
        shadowOf(details).clickMenuItem(R.id.option_delete);
        waitFor(() -> "Can't delete this notification".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(details.isFinishing());
    }
}
