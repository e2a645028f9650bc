/*
 * Drives the tutor's message composer from start to finish under Robolectric against the test
 * server. It covers announcements started from a batch's tab or from the drawer, an enquiry's SMS,
 * and the preview that deletes an announcement or locks it. Each test seeds server records, builds
 * the screens and clicks through them, then checks what the views show and what the server stored.
 * Robolectric neither runs started services nor passes results between activities, so the helpers
 * start the send service by hand and hand the picker's result back explicitly.
 */
package co.valmera.app.ui.tutor.composemessage;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.MediaAppTest;
import co.valmera.app.ui.common.utils.multipleselection.MultipleSelectionActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment;
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService;
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.gca.R;

public class CreateMessageActivityTest extends MediaAppTest {

    /**
     * Signs in a tutor whose tutor id is 5, the value the tests seed as ownerId or tutorId on
     * batches and expect as tutorId on the stored SMS.
     */
    private void proTutor() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putString("PREF_KEY_PREMIUM_TYPE", "premium").commit();
    }

    /** The batch screen of the Pro tutor's batch, on its announcements tab (its list). */
    private LinearLayout announcementsTab(BatchDetailsActivity[] batch) {
        // The session is written before the batch screen is built, so the screen finds tutor 5,
        // the batch's ownerId, already signed in.
        proTutor();
        // The batch's single tab is seeded at position 1, which is the pager index the fragment
        // lookups below use.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "ownerId", 5, "ownerPremiumStatus", 1,
                "createdDate", "2024-06-01T00:00:00.000Z", "tabs", json("[{\"tabId\": 3, \"label\": \"Announcements\", \"position\": 1}]"));
        // The array is an out-parameter. The caller's lambdas can't reassign a local, so the batch
        // screen goes into the first slot and only the list is returned.
        batch[0] = Robolectric.buildActivity(BatchDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        // FragmentPagerAdapter tags each page as android:switcher plus the pager id plus the
        // position. This waits until page 1 exists before the pager is moved to it and the
        // fragment is read back.
        waitFor(() -> batch[0].getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_batch_details + ":1") != null);
        ((ViewPager) batch[0].findViewById(R.id.view_pager_batch_details)).setCurrentItem(1);
        return ((AnnouncementHistoryFragment) batch[0].getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager_batch_details + ":1")).getView().findViewById(R.id.ll_announcements);
    }

    /**
     * Runs the composer through create, start and resume with whatever intent the caller built,
     * usually the one an earlier screen started.
     */
    private CreateMessageActivity compose(Intent intent) {
        return Robolectric.buildActivity(CreateMessageActivity.class, intent).setup().get();
    }

    /**
     * Presses Send, then walks the recorded started services, skipping any others, until the
     * notice service turns up. If it never does, getNextStartedService returns null and the loop
     * throws. Robolectric only records startService calls, so the service is built and its
     * onStartCommand is called directly with that same intent.
     */
    private void send(CreateMessageActivity compose) {
        shadowOf(compose).clickMenuItem(R.id.option_1);
        Intent sending = shadowOf(compose).getNextStartedService();
        while (!SendNewNoticeService.class.getName().equals(sending.getComponent().getClassName())) sending = shadowOf(compose).getNextStartedService();
        Robolectric.buildService(SendNewNoticeService.class, sending).create().get().onStartCommand(sending, 0, 1);
    }

    /**
     * Reads the Material snackbar's text view. The screen must be a CreateMessageActivity that has
     * already shown its snackbar, or the cast or the field read fails.
     */
    private static String snackbar(Activity screen) {
        return ((TextView) ((CreateMessageActivity) screen).snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** The tab's button opens the composer; an empty text is refused; the announcement sent joins the open tab. */
    @Test
    public void anAnnouncementFromTheBatchTabIsSentAndListed() {
        // One-slot holder that announcementsTab fills with the batch screen.
        BatchDetailsActivity[] batch = new BatchDetailsActivity[1];
        LinearLayout list = announcementsTab(batch);
        ((View) list.getParent().getParent()).findViewById(R.id.b_add_announcement).performClick();
        // The add button started the composer. Building that exact intent means the composer gets
        // the extras the batch screen put in.
        CreateMessageActivity compose = compose(shadowOf(batch[0]).getNextStartedActivity());
        // Sending with nothing typed must stop at the snackbar and leave the server untouched.
        shadowOf(compose).clickMenuItem(R.id.option_1);
        assertEquals("Enter non-empty message !!", snackbar(compose));

        compose.et_message.setText("Test on Friday");
        // The list was captured before composing, so its growing to one row shows that the open
        // tab refreshed after the send.
        send(compose);
        waitFor(() -> list.getChildCount() == 1);
        // The stored notice is tied to phy11, the batch this composer was opened from.
        assertEquals("phy11", server.records("notices").get(0).get("batchCode").getAsString());
        assertEquals("Test on Friday", ((TextView) list.getChildAt(0).findViewById(R.id.tv_announcement_text)).getText().toString());
    }

    /** A listed announcement opens its preview, where the Pro tutor deletes it. */
    @Test
    public void aPreviewedAnnouncementIsDeleted() {
        // Seeded before the batch screen opens, so the tab's first load lists it.
        seed("notices", "batchCode", "phy11", "description", "Test on Friday", "tutorName", "Asha Rao", "time", "2024-06-03T10:00:00.000Z");
        BatchDetailsActivity[] batch = new BatchDetailsActivity[1];
        LinearLayout list = announcementsTab(batch);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The row's click started the preview, and the preview is built from that intent.
        AnnouncementPreviewActivity preview = Robolectric.buildActivity(AnnouncementPreviewActivity.class, shadowOf(batch[0]).getNextStartedActivity()).setup().get();
        assertEquals("Test on Friday", preview.tv_announcement_text.getText().toString());
        shadowOf(preview).clickMenuItem(R.id.option_delete);
        // Drains the main looper so the delete dialog opened from the menu is attached before its
        // button is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) preview.deleteDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete finishes the preview. The server must then hold no notices, and
        // the preview's result code is read afterwards.
        waitFor(preview::isFinishing);
        assertEquals(0, server.records("notices").size());
        assertEquals(768, shadowOf(preview).getResultCode());
    }

    /** The owner's Pro has expired: the owner is asked to upgrade and cannot edit. */
    @Test
    public void anExpiredOwnersAnnouncementAsksForTheUpgrade() {
        proTutor();
        // The owner id equals the signed-in tutor id while the owner's Pro status is 0, which is
        // the expired case the test names. The notice item is empty because only the lock is
        // checked.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AnnouncementPreviewActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")
                .putExtra("PARAM_BATCH_OWNER_ID", 5).putExtra("PARAM_BATCH_OWNER_PRO_STATUS", 0)
                .putExtra("param_notice_item", new co.valmera.app.data.model.notices.history.NoticeHistoryItem());
        AnnouncementPreviewActivity preview = Robolectric.buildActivity(AnnouncementPreviewActivity.class, open).setup().get();
        // Idling lets the upgrade fragment's transaction run, so the fragment can be found by its
        // tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(true, preview.getSupportFragmentManager().findFragmentByTag(UpgradeProTutorFragment.TAG) != null);
        // Edit on a locked announcement must start no activity.
        shadowOf(preview).clickMenuItem(R.id.option_edit);
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
    }

    /** An enquiry's SMS: the server counts it and gives its information; an empty text is refused; it is kept, not sent. */
    @Test
    public void anEnquirySmsIsCountedAndReachesTheServer() {
        proTutor();
        // The info record for this message type. The info button becomes visible once the composer
        // has fetched it.
        seed("sms_info", "messageType", "TYPE_ENQUIRY_SMS", "message", "Each 160 characters are one SMS.");
        // Enquiry id 3 from these extras is checked on the stored SMS below.
        CreateMessageActivity compose = compose(new Intent(RuntimeEnvironment.getApplication(), CreateMessageActivity.class)
                .putExtra("param_message_type", "TYPE_ENQUIRY_SMS").putExtra("PARAM_ENQUIRY_ID", 3).putExtra("PARAM_ENQUIRY_MOBILE", "9876500001")
                .putExtra("CARETAKER_TUTOR_ID", -1));
        waitFor(() -> compose.info_btn.getVisibility() == View.VISIBLE);
        shadowOf(compose).clickMenuItem(R.id.option_1);
        // The enquiry composer refuses an empty text with its own wording, not the announcement
        // composer's.
        assertEquals("Empty Message !!", snackbar(compose));

        // Builds two hundred 'a' characters by replacing each NUL of a fresh char array. That is
        // more than the 160 characters the seeded info gives per SMS, so the counter is expected
        // to read 2.
        compose.et_message.setText(new String(new char[200]).replace('\0', 'a'));
        waitFor(() -> "2".contentEquals(compose.donut_progress.getText()));
        shadowOf(compose).clickMenuItem(R.id.option_1);
        // Send both stores the SMS on the server and finishes the composer, and the test waits for
        // both before reading fields.
        waitFor(() -> server.records("sms_messages").size() == 1 && compose.isFinishing());
        assertEquals(3, server.records("sms_messages").get(0).get("enquiryId").getAsInt());
        // Tutor id 5 comes from the session that proTutor wrote; no extra carries it.
        assertEquals(5, server.records("sms_messages").get(0).get("tutorId").getAsInt());
    }

    /**
     * The drawer's announcement to several batches: its batch picker opens at once with the tutor's batches; an empty
     * text is refused; one announcement, with its SMS choice, to each batch picked.
     */
    @Test
    public void aMultiBatchAnnouncementFromTheDrawerReachesEachBatchPicked() {
        // Three batches of tutor 5. The result below shows that positions 1 and 2 in the picker
        // are Maths XI and Chemistry XI.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "tutorId", 5);
        seed("batches", "id", 8, "name", "Maths XI", "batchCode", "mat11", "tutorId", 5);
        seed("batches", "id", 9, "name", "Chemistry XI", "batchCode", "che11", "tutorId", 5);
        CreateMessageActivity compose = compose(tutorDrawerRoute("SCREEN_MULTI_ANNOUNCEMENT", null, "1"));
        // Once batchesLoaded is true, the picker's intent is the composer's next started activity.
        waitFor(() -> compose.batchesLoaded);
        Intent pick = shadowOf(compose).getNextStartedActivity();
        MultipleSelectionActivity picker = Robolectric.buildActivity(MultipleSelectionActivity.class, pick).setup().get();
        RecyclerView batches = picker.findViewById(R.id.rv_list);
        assertEquals(3, batches.getAdapter().getItemCount());
        batches.findViewHolderForAdapterPosition(1).itemView.performClick();
        batches.findViewHolderForAdapterPosition(2).itemView.performClick();
        picker.findViewById(R.id.btn_create_batch_announcement).performClick();
        // Robolectric doesn't deliver a finished activity's result to its caller. The picker's
        // code and data are therefore handed to the composer under the same request intent, which
        // receiveResult matches on.
        shadowOf(compose).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(compose).clickMenuItem(R.id.option_1);
        assertEquals("Enter non-empty message !!", snackbar(compose));

        compose.et_message.setText("Holiday tomorrow");
        // The SMS choice must be copied onto every notice stored.
        compose.cb_send_sms.setChecked(true);
        send(compose);
        // One notice per picked batch, so two, and none for Physics XI.
        waitFor(() -> server.records("notices").size() == 2);
        // A TreeSet sorts the codes, so the check does not depend on the order in which the server
        // stored the notices.
        java.util.Set<String> batchCodes = new java.util.TreeSet<>();
        for (JsonObject notice : server.records("notices")) {
            batchCodes.add(notice.get("batchCode").getAsString());
            assertEquals("Holiday tomorrow", notice.get("description").getAsString());
            assertTrue(notice.get("sendSms").getAsBoolean());
        }
        assertEquals("[che11, mat11]", batchCodes.toString());
    }
}
