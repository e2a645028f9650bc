/*
 * Drives the notification-recipients picker through Robolectric, checking what its done result
 * carries. Seeded audience groups, batches and courses fill the screen for a tutor session. Rows
 * are tapped and the result intent's parcelable extras are checked. The open helper builds the
 * screen with the -1 "all selected" extras it gets before any choice, then waits until the batch
 * list has an adapter. Batch choices can also be made on RecipientDetailsActivity. Its result is
 * handed back to the picker by receiveResult, so the picker's count and done result show what was
 * chosen there.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients;

import static co.valmera.app.ui.common.notifications.Screens.row;
import static co.valmera.app.ui.common.notifications.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity;
import co.valmera.gca.R;

public class NotificationRecipientsActivityTest extends AppTest {

    /**
     * Three batches are seeded, but one has tutorId 6 while the session's PREF_KEY_TUTOR_ID is 5,
     * so only two batch rows are expected, as the first test asserts.
     */
    private NotificationRecipientsActivity open() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("app_download_groups", "name", "All app downloads", "value", 1);
        seed("batches", "name", "Physics XI", "tutorId", 5);
        seed("batches", "name", "Chemistry XII", "tutorId", 5);
        seed("batches", "name", "Another tutor's", "tutorId", 6);
        seed("courses", "name", "JEE crash course");
        // The intent CreateNotificationsActivity opens it with before anything is chosen.
        NotificationRecipientsActivity recipients = Robolectric.buildActivity(NotificationRecipientsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationRecipientsActivity.class)
                        .putExtra("PARAM_ALL_COURSES_SELECTED", -1).putExtra("PARAM_ALL_BATCHES_SELECTED", -1)).setup().get();
        // Tests index rows right after open returns, so it waits until the batch list has an
        // adapter instead of returning straight after setup.
        waitFor(() -> ((RecyclerView) recipients.findViewById(R.id.rv_batches)).getAdapter() != null);
        return recipients;
    }

    /**
     * The cast assumes the id belongs to a TextView; the text is turned into a String for
     * assertEquals.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Index 1 of the batch list is Chemistry XII because Physics XI was seeded first. With a
     * single batch ticked, the count label reads "( 1 Selected )".
     */
    @Test
    public void aTutorPicksAnAudienceABatchAndACourse() {
        NotificationRecipientsActivity recipients = open();
        assertEquals(2, ((RecyclerView) recipients.findViewById(R.id.rv_batches)).getAdapter().getItemCount());
        row(recipients.findViewById(R.id.rv_app_downloads), 0).performClick();
        row(recipients.findViewById(R.id.rv_batches), 1).performClick();
        row(recipients.findViewById(R.id.rv_courses), 0).performClick();
        assertEquals("( 1 Selected )", text(recipients, R.id.tv_batch_recipient_count));

        // Done sets the choices on the result intent, which is read from the shadow since no
        // caller receives it here.
        recipients.findViewById(R.id.b_done).performClick();
        Intent result = shadowOf(recipients).getResultIntent();
        ArrayList<RecipientModel> batches = result.getParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY");
        assertEquals("Chemistry XII", batches.get(0).getName());
        // Courses come back as a list of one and the audience group as a single parcelable, under
        // separate keys.
        assertEquals(1, result.<RecipientModel>getParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY").size());
        assertEquals("All app downloads", result.<RecipientModel>getParcelableExtra("PARAM_APP_DOWNLOADS_OBJECT").getName());
    }

    /**
     * The query "chem" still matches "Chemistry XII", so the batch filter ignores case and the
     * label drops from "Batches (2)" to "Batches (1)".
     */
    @Test
    public void allBatchesAreSearchedAndSelectedOnTheirOwnScreen() {
        NotificationRecipientsActivity recipients = open();
        recipients.findViewById(R.id.tv_batch_view_all).performClick();
        Intent toDetails = started(recipients);
        RecipientDetailsActivity details = Robolectric.buildActivity(RecipientDetailsActivity.class, toDetails).setup().get();
        waitFor(() -> ((RecyclerView) details.findViewById(R.id.rv_all_recipients)).getAdapter() != null);
        assertEquals("Batches (2)", text(details, R.id.tv_batches_label));

        ((SearchView) details.findViewById(R.id.search_view)).setQuery("chem", false);
        assertEquals("Batches (1)", text(details, R.id.tv_batches_label));
        ((SearchView) details.findViewById(R.id.search_view)).setQuery("", false);
        // The query is cleared before Select All, and the picker later reads "( 2 Selected )", so
        // both batches end up chosen rather than only the filtered one.
        details.findViewById(R.id.tv_recipient_select_all).performClick();
        assertEquals("Deselect All", text(details, R.id.tv_recipient_select_all));

        details.findViewById(R.id.b_done).performClick();
        // The details screen's result code must be 143. The picker is then given that code and
        // result intent by hand, with the intent it started.
        assertEquals(143, shadowOf(details).getResultCode());
        shadowOf(recipients).receiveResult(toDetails, 143, shadowOf(details).getResultIntent());
        assertEquals("( 2 Selected )", text(recipients, R.id.tv_batch_recipient_count));
        recipients.findViewById(R.id.b_done).performClick();
        // After Select All, done reports PARAM_ALL_BATCHES_SELECTED as 1, where open passed -1.
        assertEquals(1, shadowOf(recipients).getResultIntent().getIntExtra("PARAM_ALL_BATCHES_SELECTED", 0));
    }

    /**
     * Opened with Physics XI already chosen and without the -1 extras. The option_1 menu item
     * clears the choice, and done then returns an empty list, not a null one, since size() is
     * called on it.
     */
    @Test
    public void clearDropsTheChoicesTheScreenWasOpenedWith() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("batches", "name", "Physics XI", "tutorId", 5);
        ArrayList<RecipientModel> chosen = new ArrayList<>(List.of(new RecipientModel("Physics XI", 1)));
        NotificationRecipientsActivity recipients = Robolectric.buildActivity(NotificationRecipientsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationRecipientsActivity.class)
                        .putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", chosen)).setup().get();
        // The preselected batch shows only once the list has loaded, so the test waits for the
        // count text instead of asserting at once.
        waitFor(() -> text(recipients, R.id.tv_batch_recipient_count).equals("( 1 Selected )"));

        shadowOf(recipients).clickMenuItem(R.id.option_1);
        waitFor(() -> text(recipients, R.id.tv_batch_recipient_count).equals("( 0 Selected )"));
        recipients.findViewById(R.id.b_done).performClick();
        assertEquals(0, shadowOf(recipients).getResultIntent().<RecipientModel>getParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY").size());
    }

    /** Unticking one batch after Select All hands back that not all batches are chosen. */
    @Test
    public void untickingABatchAfterSelectAllNoLongerChoosesAllBatches() {
        // The details screen is built straight from the intent the picker started, without
        // checking its label first.
        NotificationRecipientsActivity recipients = open();
        recipients.findViewById(R.id.tv_batch_view_all).performClick();
        RecipientDetailsActivity details = Robolectric.buildActivity(RecipientDetailsActivity.class, started(recipients)).setup().get();
        RecyclerView all = details.findViewById(R.id.rv_all_recipients);
        waitFor(() -> all.getAdapter() != null);
        details.findViewById(R.id.tv_recipient_select_all).performClick();
        // The tap goes to the row's cb_recipient checkbox rather than to the row itself.
        row(all, 0).findViewById(R.id.cb_recipient).performClick();
        assertEquals("Select All", text(details, R.id.tv_recipient_select_all));

        details.findViewById(R.id.b_done).performClick();
        // The default passed to getIntExtra is -1, so reading 0 shows the key was set to 0 and not
        // left out. One of the two batches stays in PARAM_SELECTED_ARRAY.
        assertEquals(0, shadowOf(details).getResultIntent().getIntExtra("PARAM_ALL_SELECTED", -1));
        assertEquals(1, shadowOf(details).getResultIntent().<RecipientModel>getParcelableArrayListExtra("PARAM_SELECTED_ARRAY").size());
    }
}
