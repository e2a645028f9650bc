/*
 * Follows a notification from the tutor's create screen to a student's panel. Each test logs in a
 * tutor and fills the create form. The recipient and landing-screen choices reach the create
 * screen as activity results, taken from the real picker screens or built in the test. A send-now
 * goes through AttachmentUploadService, which the test runs itself, while a scheduled library
 * image is saved without starting the service. The checks read the stored tutor_notifications
 * record and, in the first test, what the student's panel lists and where its row leads.
 */
package co.valmera.app.ui.common.notifications.create;

import static co.valmera.app.ui.common.notifications.Screens.list;
import static co.valmera.app.ui.common.notifications.Screens.row;
import static co.valmera.app.ui.common.notifications.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO;
import co.valmera.app.ui.common.notifications.landing.LandingModel;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.ChatSeeds;
import co.valmera.app.ui.common.deeplink.NotificationLandingActivity;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.common.attachment.AttachmentUploadService;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity;
import co.valmera.app.ui.common.notifications.landing.LandingActivity;
import co.valmera.gca.R;

public class CreateNotificationsActivityTest extends AppTest {

    /** Sent now, it reaches the batch's student: their bell panel lists it, and it opens their batches tab. */
    @Test
    public void aTutorSendsANotificationToABatchThatOpensTheBatchesTab() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("batches", "name", "Physics XI", "tutorId", 5);
        // The student's user id is taken from the seeded record, so the later login and the
        // student row refer to the same user.
        int ravi = seed("users", "name", "Ravi Kumar", "type", 1, "mobile", "9876500001").get("id").getAsInt();
        // The student's batch ids come from ChatSeeds.ids(1), and the later batchIdArr check also
        // expects the sent batch id to be 1.
        seed("students", "userId", ravi, "name", "Ravi Kumar", "mobile", "9876500001", "batchIds", ChatSeeds.ids(1));
        // One landing screen is seeded, so the landing picker shows exactly one group, which the
        // wait below counts.
        seed("landing_screens", "name", "Batches", "value", "SCREEN_BATCHES");
        CreateNotificationsActivity create = Robolectric.buildActivity(CreateNotificationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNotificationsActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.et_notification_title)).setText("Ex");
        ((EditText) create.findViewById(R.id.et_notification_text)).setText("Bring pencils");

        create.findViewById(R.id.ll_select_recipients).performClick();
        // Each picker is built from the intent the create screen started, and its result is handed
        // back with receiveResult. Robolectric activities built separately do not pass results to
        // each other.
        Intent toRecipients = started(create);
        NotificationRecipientsActivity recipients = Robolectric.buildActivity(NotificationRecipientsActivity.class, toRecipients).setup().get();
        RecyclerView batches = recipients.findViewById(R.id.rv_batches);
        // The batches list fills only after its data loads, so the row click waits for an adapter.
        waitFor(() -> batches.getAdapter() != null);
        row(batches, 0).performClick();
        recipients.findViewById(R.id.b_done).performClick();
        // The result intent is the one the recipients screen set when done was pressed; it carries
        // the selected batch to the create screen.
        shadowOf(create).receiveResult(toRecipients, Activity.RESULT_OK, shadowOf(recipients).getResultIntent());

        create.findViewById(R.id.llLandingContainer).performClick();
        Intent toLanding = started(create);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, toLanding).setup().get();
        waitFor(() -> ((android.view.ViewGroup) landing.findViewById(R.id.llLandingScreenGroups)).getChildCount() == 1);
        landing.findViewById(R.id.btnDone).performClick();
        shadowOf(create).receiveResult(toLanding, Activity.RESULT_OK, shadowOf(landing).getResultIntent());
        // The landing label shows the name of the chosen screen.
        assertEquals("Batches", ((TextView) create.findViewById(R.id.tvLanding)).getText().toString());

        create.findViewById(R.id.b_done).performClick();
        // The title Ex has two characters, below the minimum of three, so done shows this toast
        // and starts no upload service.
        assertEquals("Enter Title (Min. 3 characters) !!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ((EditText) create.findViewById(R.id.et_notification_title)).setText("Exam tomorrow");
        // With a valid title, done hands the send to AttachmentUploadService instead of writing
        // the record itself.
        create.findViewById(R.id.b_done).performClick();
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AttachmentUploadService.class.getName(), upload.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service from the
        // captured intent and runs one command to make it send.
        Robolectric.buildService(AttachmentUploadService.class, upload).create().startCommand(0, 1);
        waitFor(() -> !server.records("tutor_notifications").isEmpty());

        JsonObject sent = server.records("tutor_notifications").get(0);
        // The title is stored under notificationType and the body under notificationText.
        assertEquals("Exam tomorrow", sent.get("notificationType").getAsString());
        assertEquals("Bring pencils", sent.get("notificationText").getAsString());
        // The recipients label counts batches: one selected batch gives 1 Batch(s).
        assertEquals("1 Batch(s)", sent.get("recipients").getAsString());
        assertEquals(1, sent.getAsJsonArray("batchIdArr").get(0).getAsInt());
        // deeplinkForEdit holds JSON as a string, so it is parsed before the chosen screen's value
        // is read.
        assertEquals("SCREEN_BATCHES", com.google.gson.JsonParser.parseString(sent.get("deeplinkForEdit").getAsString()).getAsJsonObject().get("value").getAsString());
        assertEquals(5, sent.get("tutorId").getAsInt());
        // An empty scheduledAt goes with a notification sent right away.
        assertEquals("", sent.get("scheduledAt").getAsString());

        // Switches the login to the student, so the panel loads that user's received
        // notifications.
        ChatSeeds.loginAs(server, ravi, 1, "Ravi Kumar");
        NotificationPanelActivity panel = Robolectric.buildActivity(NotificationPanelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationPanelActivity.class)).setup().get();
        // The RECEIVED tab may not exist yet and its list may still be empty, so both conditions
        // are polled.
        waitFor(() -> list(panel, "RECEIVED") != null && list(panel, "RECEIVED").getAdapter().getItemCount() == 1);
        View received = row(list(panel, "RECEIVED"), 0);
        assertEquals("Exam tomorrow", ((TextView) received.findViewById(R.id.tv_entry_title)).getText().toString());
        assertEquals("Bring pencils", ((TextView) received.findViewById(R.id.tv_entry_subtitle)).getText().toString());
        received.performClick();
        // The row click opens the notification landing, which in turn starts the student home on
        // the batches tab.
        NotificationLandingActivity landed = Robolectric.buildActivity(NotificationLandingActivity.class, started(panel)).setup().get();
        Intent home = started(landed);
        assertEquals(StudentHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("SCREEN_BATCHES", home.getStringExtra("PARAM_TAB_NAME"));
    }

    /**
     * Covers the checks made before sending and a scheduled send of a library image. That send
     * writes the record with the image URL and name, and no upload service is started.
     */
    @Test
    public void aLibraryImageGoesOutAsItIsOnlyToRecipientsAndOnlyAtATimeToCome() throws Exception {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        CreateNotificationsActivity create = Robolectric.buildActivity(CreateNotificationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNotificationsActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.et_notification_title)).setText("Results");
        // With a title but no recipients, done is refused with the recipients toast.
        create.findViewById(R.id.b_done).performClick();
        assertEquals("Select at least one recipient !!", ShadowToast.getTextOfLatestToast());

        // What the recipients and landing screens answer.
        create.findViewById(R.id.ll_select_recipients).performClick();
        // No picker screens are built here. The test delivers results shaped like theirs: a batch
        // list under PARAM_SELECTED_BATCHES_ARRAY and a landing model under param_landing_model.
        ArrayList<RecipientModel> batch = new ArrayList<>(List.of(new RecipientModel("Physics XI", 7)));
        // started is read right after each click, so each result answers the request that was just
        // launched.
        shadowOf(create).receiveResult(started(create), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", batch));
        create.findViewById(R.id.llLandingContainer).performClick();
        LandingModel screen = new LandingModel();
        screen.setName("Batches");
        shadowOf(create).receiveResult(started(create), Activity.RESULT_OK, new Intent().putExtra("param_landing_model", screen));

        create.findViewById(R.id.iv_add_attachment).performClick();
        // The library option of the attachment sheet is invoked directly with a matching entry
        // instead of being clicked in the sheet, and it starts the web view screen.
        create.onBottomSheetOption(new MyBottomSheetDTO("Select From Library", R.drawable.ic_image_gray, 0), null);
        Intent library = started(create);
        assertEquals("co.valmera.app.ui.common.aboutus.CommonWebViewActivity", library.getComponent().getClassName());
        Bundle picked = new Bundle();
        picked.putString("imgUrl", "https://images.example/results.png");
        picked.putString("imgTitle", "Results poster");
        // The picked image arrives as a bundle under data, holding imgUrl and imgTitle.
        shadowOf(create).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("data", picked));

        // Turning scheduling on without choosing a time must fail the future-time check. The short
        // sleep makes sure the clock has moved past the time the switch starts with before done is
        // pressed.
        create.findViewById(R.id.sw_later_schedule).performClick();
        Thread.sleep(5);
        create.findViewById(R.id.b_done).performClick();
        assertEquals("Notification time should be after current time !!", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.ll_btn_schedule_later).performClick();
        // The date and time pickers open one after the other, so each is awaited before its button
        // is pressed. DatePicker months count from 0, so 2099, 0, 1 is the first of January 2099.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2099, 0, 1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker is confirmed with its default time.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        create.findViewById(R.id.b_done).performClick();

        waitFor(create::isFinishing);
        // A library image starts no service: the record is written directly, and the form
        // finishes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        JsonObject sent = server.records("tutor_notifications").get(0);
        assertEquals("https://images.example/results.png", sent.get("imageUrl").getAsString());
        assertEquals("Results poster", sent.get("imageName").getAsString());
        // Only a prefix is checked: the year, the month and the first digit of the day.
        assertTrue(sent.get("scheduledAt").getAsString().startsWith("2099-01-0"));
    }

    /** Backing out of the recipients screen keeps the batch chosen before, so the notification still goes out. */
    @Test
    public void backingOutOfTheRecipientsScreenKeepsTheChosenBatch() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        CreateNotificationsActivity create = Robolectric.buildActivity(CreateNotificationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNotificationsActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.et_notification_title)).setText("Exam tomorrow");
        create.findViewById(R.id.ll_select_recipients).performClick();
        ArrayList<RecipientModel> batch = new ArrayList<>(List.of(new RecipientModel("Physics XI", 7)));
        shadowOf(create).receiveResult(started(create), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", batch));
        create.findViewById(R.id.llLandingContainer).performClick();
        LandingModel screen = new LandingModel();
        screen.setName("Batches");
        shadowOf(create).receiveResult(started(create), Activity.RESULT_OK, new Intent().putExtra("param_landing_model", screen));

        create.findViewById(R.id.ll_select_recipients).performClick();
        // A canceled result with no data must leave the earlier selection in place, so done still
        // has one batch to send to.
        shadowOf(create).receiveResult(started(create), Activity.RESULT_CANCELED, null);
        create.findViewById(R.id.b_done).performClick();

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AttachmentUploadService.class.getName(), upload.getComponent().getClassName());
        // The service is run by hand, as in the first test.
        Robolectric.buildService(AttachmentUploadService.class, upload).create().startCommand(0, 1);
        waitFor(() -> !server.records("tutor_notifications").isEmpty());
        assertEquals("1 Batch(s)", server.records("tutor_notifications").get(0).get("recipients").getAsString());
    }
}
