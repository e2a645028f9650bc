/*
 * Exercises the notification panel opened with an empty intent. A tutor whose institute allows
 * creating notifications gets three tabs, RECEIVED, SENT and SCHEDULED. The tutor also gets a
 * button that starts CreateNotificationsActivity at premium status 1, or shows a BlockedModal at
 * status 0. Other users get one RECEIVED page with no tabs and a hidden button. list and row find
 * a tab's RecyclerView and its rows, and each check waits first because the lists fill
 * asynchronously. The last test shows which tutor notifications reach a student.
 */
package co.valmera.app.ui.common.notifications.recieve;

import static co.valmera.app.ui.common.notifications.Screens.list;
import static co.valmera.app.ui.common.notifications.Screens.row;
import static co.valmera.app.ui.common.notifications.Screens.started;
import static co.valmera.app.ui.common.notifications.Screens.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.ChatSeeds;
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity;
import co.valmera.app.ui.screens.widgets.dialogs.BlockedModal;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.gca.R;

public class NotificationPanelActivityTest extends AppTest {

    /** The panel as the homes' bell opens it. */
    private static NotificationPanelActivity openPanel() {
        return Robolectric.buildActivity(NotificationPanelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationPanelActivity.class)).setup().get();
    }

    /**
     * The title is read from tv_entry_title of the row at that position.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_entry_title)).getText().toString();
    }

    /** A tutor of id 5 of an institute whose tutors create notifications (its home has read that), with a received, a sent and a scheduled one. */
    private void tutorWithNotifications(int premiumStatus) {
        // premiumStatus is stored as PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS; the tests pass 1 to
        // allow creating and 0 to see it blocked.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putInt("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", premiumStatus).commit();
        orgFeatures("{\"PERMISSION_CREATE_NOTIFICATION\": \"1\"}");
        startHome(HomeActivity.class, "PERMISSION_CREATE_NOTIFICATION", "1");
        seed("notifications", "userId", userId(), "title", "Fees due", "message", "Pay by Friday", "notificationDate", "2024-01-02T10:00:00.000Z");
        seed("tutor_notifications", "tutorId", 5, "notificationType", "Exam tomorrow", "notificationText", "Bring pencils",
                "scheduledAt", "", "notificationDate", "2024-01-01T10:00:00.000Z", "recipients", "1 Batch(s)");
        seed("tutor_notifications", "tutorId", 5, "notificationType", "Holiday", "notificationText", "School closed",
                "scheduledAt", "2099-01-01T10:00:00.000Z", "notificationDate", "2099-01-01T10:00:00.000Z", "recipients", "1 Batch(s)");
    }

    @Test
    public void aTutorSeesReceivedSentAndScheduledNotificationsAndCreatesOne() {
        tutorWithNotifications(1);
        NotificationPanelActivity panel = openPanel();
        TabLayout tabs = panel.findViewById(R.id.tab_layout_notification);
        assertEquals(3, tabs.getTabCount());
        // RECEIVED is the first page, so its list loads without paging.
        waitFor(() -> list(panel, "RECEIVED").getAdapter().getItemCount() == 1);
        assertEquals("Fees due", title(list(panel, "RECEIVED"), 0));

        ((ViewPager) panel.findViewById(R.id.view_pager_notifications)).setCurrentItem(2);
        // After paging to index 2, the SCHEDULED tab title gains its count, "SCHEDULED(1)". The
        // SENT list's count is checked in the same wait.
        waitFor(() -> "SCHEDULED(1)".equals(tabs.getTabAt(2).getText().toString()) && list(panel, "SENT").getAdapter().getItemCount() == 1);
        assertEquals("Exam tomorrow", title(list(panel, "SENT"), 0));
        assertEquals("Holiday", title(list(panel, "SCHEDULED"), 0));

        panel.findViewById(R.id.fab_notification).performClick();
        // The button's started intent is checked by the class name of its component.
        assertEquals(CreateNotificationsActivity.class.getName(), started(panel).getComponent().getClassName());
    }

    @Test
    public void othersSeeOnlyTheirNotificationsAndATutorWithoutProIsToldCreatingIsClosed() {
        // The session name and the org details JSON fill the {userName} and {orgName} placeholders
        // in the received title and message.
        session(1, "Ravi Kumar").putString("PREF_KEY_ORG_DETAILS_JSON", "{\"name\":\"Valmera Classes\"}").commit();
        seed("notifications", "userId", userId(), "title", "Hello {userName}", "message", "Welcome to {orgName}");
        NotificationPanelActivity student = openPanel();
        assertEquals(View.GONE, student.findViewById(R.id.tab_layout_notification).getVisibility());
        // isOrWillBeHidden also passes while the hide animation is still running.
        assertTrue(((FloatingActionButton) student.findViewById(R.id.fab_notification)).isOrWillBeHidden());
        assertEquals(1, ((ViewPager) student.findViewById(R.id.view_pager_notifications)).getAdapter().getCount());
        waitFor(() -> list(student, "RECEIVED").getAdapter().getItemCount() == 1);   // filled as the push was
        assertEquals("Hello Ravi Kumar", title(list(student, "RECEIVED"), 0));
        assertEquals("Welcome to Valmera Classes", ((TextView) row(list(student, "RECEIVED"), 0).findViewById(R.id.tv_entry_subtitle)).getText().toString());

        // The same test then sets up a tutor at premium status 0 and opens a fresh panel.
        tutorWithNotifications(0);
        NotificationPanelActivity tutor = openPanel();
        tutor.findViewById(R.id.fab_notification).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BlockedModal);
        // The BlockedModal shows in place of the create screen, and no activity is started.
        assertNull(started(tutor));
    }

    /**
     * A tutor's notifications reach a student by their batches and bought courses once their time has come: not one
     * scheduled ahead, nor one to all the tutor's batches but the student's.
     */
    @Test
    public void aStudentReceivesTheTutorsNotificationsForThemWhoseTimeHasCome() {
        // The student is in batch 7 through batchIds and has bought course 3.
        session(1, "Ravi Kumar").commit();
        seed("batches", "id", 7, "name", "Physics XI", "tutorId", 5);
        seed("students", "userId", userId(), "name", "Ravi Kumar", "mobile", "9876543210", "batchIds", ChatSeeds.ids(7));
        seed("course_purchases", "courseId", 3, "userId", userId(), "amount", 999);
        // This one goes to all of tutor 5's batches, but unselectedBatchIdArr leaves out batch 7,
        // so the student does not get it.
        seed("tutor_notifications", "tutorId", 5, "notificationType", "Holiday", "allBatches", 1, "unselectedBatchIdArr", ChatSeeds.ids(7),
                "scheduledAt", "", "notificationDate", "2024-01-01T10:00:00.000Z");
        // Course 3 matches the purchase and its scheduledAt has passed, so this is the one entry
        // expected.
        seed("tutor_notifications", "tutorId", 5, "notificationType", "Mock test", "courseIdArr", ChatSeeds.ids(3),
                "scheduledAt", "2024-01-02T10:00:00.000Z", "notificationDate", "2024-01-02T10:00:00.000Z");
        // Batch 7 matches, but scheduledAt is in 2099, so the notification has not reached the
        // student yet.
        seed("tutor_notifications", "tutorId", 5, "notificationType", "Results", "batchIdArr", ChatSeeds.ids(7),
                "scheduledAt", "2099-01-01T10:00:00.000Z", "notificationDate", "2099-01-01T10:00:00.000Z");
        NotificationPanelActivity student = openPanel();
        waitFor(() -> list(student, "RECEIVED").getAdapter().getItemCount() == 1);
        assertEquals("Mock test", title(list(student, "RECEIVED"), 0));
    }
}
