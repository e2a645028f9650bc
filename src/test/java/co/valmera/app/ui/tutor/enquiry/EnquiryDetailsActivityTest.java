/*
 * Exercises the tutor's enquiry flow end to end against the test server. A list row opens the
 * details screen. There, follow-ups are marked done and the status and activities change. The
 * history records each step, and the list and its filter then reflect the next follow-up.
 * seedEnquiry puts a session, a tutor, one enquiry and one pending call activity on the server.
 * open() builds the details screen from those records the way a row click does, and rowView forces
 * a layout so RecyclerView rows exist before they are clicked or read.
 */
package co.valmera.app.ui.tutor.enquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemActivity;
import co.valmera.app.ui.tutor.enquiry.details.EnquiryDetailsActivity;
import co.valmera.app.ui.tutor.enquiry.details.history.EnquiryHistoryActivity;
import co.valmera.app.ui.tutor.enquiry.edit.EditEnquiryActivity;
import co.valmera.app.ui.tutor.enquiry.enterdetails.EnquiryDetailsFragment;
import co.valmera.app.ui.tutor.enquiry.list.EnquiriesActivity;
import co.valmera.app.ui.tutor.enquiry.list.filter.EnquiryFilterActivity;
import co.valmera.gca.R;

public class EnquiryDetailsActivityTest extends AppTest {

    /** A logged-in tutor (tutor id 5) with enquiry 3 (Kiran, hot, assigned to the tutor) and its upcoming call. */
    private void seedEnquiry(String mobile) {
        // The session must carry tutor id 5 so the screens load the seeded tutor and the enquiry
        // belonging to it.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("tutors", "id", 5, "name", "Asha Rao", "premiumStatus", 1);
        // The mobile is a parameter because the student test needs a formatted number that the app
        // must reduce to ten digits, while the other tests use plain digits.
        seed("enquiries", "id", 3, "tutorId", 5, "name", "Kiran", "mobile", mobile, "status", "hot", "source", "Justdial",
                "subject", "Physics XI", "assignedLead", "5", "assignedLeadName", "Asha Rao", "createdAt", "2024-05-01T10:00:00.000Z");
        // The call's end time lies far ahead, so it is the pending follow-up that the first test
        // marks done.
        seed("enquiry_activities", "enquiryId", 3, "type", "call", "endTime", "2030-01-01T10:00:00.000Z", "status", "created");
    }

    /** The details screen with the extras the list's row click gives. */
    private EnquiryDetailsActivity open() {
        Gson gson = new Gson();
        // The extras are parsed from the server's own records with Gson, so the screen starts from
        // exactly the data the server holds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnquiryDetailsActivity.class)
                .putExtra("param_enquiry", gson.fromJson(server.record("enquiries", 3), Enquiry.class))
                .putExtra("PARAM_CURRENT_TUTOR", gson.fromJson(server.record("tutors", 5), TutorBaseModel.class))
                .putExtra("PARAM_IS_EDITABLE", true);
        EnquiryDetailsActivity details = Robolectric.buildActivity(EnquiryDetailsActivity.class, intent).setup().get();
        // Waiting until the adapter holds as many rows as there are activity records makes sure
        // the screen's asynchronous load is over before any step touches it.
        waitFor(() -> details.activitiesAdapter.getItemCount() == server.records("enquiry_activities").size());
        return details;
    }

    private static void clickRow(RecyclerView list, int position) {
        rowView(list, position).performClick();
    }

    private static View rowView(RecyclerView list, int position) {
        // A RecyclerView creates no row views until it is measured and laid out; without these
        // calls findViewHolderForAdapterPosition returns null and the click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aRowOpensTheEnquiryWhoseStatusAndActivitiesChangeAndLeaveAHistory() {
        seedEnquiry("9876500011");
        EnquiriesActivity list = Robolectric.buildActivity(EnquiriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnquiriesActivity.class)).setup().get();
        waitFor(() -> list.enquiries != null && list.enquiries.size() == 1);
        clickRow(list.rv_enquiries, 0);
        // This row intent is reused twice: to build the details screen, and later as the request
        // whose result goes back to the list.
        Intent row = shadowOf(list).getNextStartedActivity();
        assertEquals(EnquiryDetailsActivity.class.getName(), row.getComponent().getClassName());

        EnquiryDetailsActivity details = Robolectric.buildActivity(EnquiryDetailsActivity.class, row).setup().get();
        waitFor(() -> details.activitiesAdapter.getItemCount() == 1);
        assertEquals("Kiran", details.tv_name.getText().toString());
        assertEquals("Hot", details.tv_enquiry_status.getText().toString());
        assertEquals("Assigned To Asha Rao", details.tv_lead.getText().toString());

        // The adapter's listener is called directly with the only activity, the seeded call, which
        // opens the follow-up dialog holding ll_mark_done.
        details.activitiesAdapter.listener.onFollowupClicked(details.activitiesAdapter.activities.get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_mark_done).performClick();
        // The record gains recentFollowUpStatus only after the mark-done request is handled, so
        // waiting on the field orders the assertions after it.
        waitFor(() -> server.record("enquiries", 3).has("recentFollowUpStatus"));
        assertEquals("done", server.record("enquiries", 3).get("recentFollowUpStatus").getAsString());
        assertEquals("done", server.records("enquiry_activities").get(0).get("status").getAsString());

        AddEnquiryActivityTest.tap(details.findViewById(R.id.ll_edit_status));
        // Row 4 of the status dialog is the one that yields "Converted", shown capitalised on
        // screen but stored lower-case on the server.
        clickRow(details.statusDialog.findViewById(R.id.rv_statuses), 4);
        waitFor(() -> details.tv_enquiry_status.getText().toString().equals("Converted"));
        assertEquals("converted", server.record("enquiries", 3).get("status").getAsString());

        AddEnquiryActivityTest.tap(details.findViewById(R.id.tv_add_demo_activity));
        AddEnquiryActivityTest.pickAt1030(1);
        waitFor(() -> details.activitiesAdapter.getItemCount() == 2);
        assertEquals("demo", server.record("enquiries", 3).get("recentFollowUpType").getAsString());

        AddEnquiryActivityTest.tap(details.findViewById(R.id.tv_enquiry_history));
        EnquiryHistoryActivity history = Robolectric.buildActivity(EnquiryHistoryActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ListView lines = history.lv_history;
        waitFor(() -> lines.getAdapter() != null);
        // The history runs newest first: demo added, status changed, call marked done, and the
        // creation line last, four lines in all.
        assertEquals(4, lines.getAdapter().getCount());
        assertTrue(lines.getAdapter().getItem(0).toString().startsWith("Demo Class activity added\n"));
        assertTrue(lines.getAdapter().getItem(1).toString().startsWith("Status changed to Converted\n"));
        assertTrue(lines.getAdapter().getItem(2).toString().startsWith("Call activity marked done\n"));
        // The first 25 characters are the 13-character heading, the newline and the 11-character
        // creation day, so whatever follows the day is not compared.
        assertEquals("Enquiry added\n01 May 2024", lines.getAdapter().getItem(3).toString().substring(0, 25));

        // A later call added keeps the demo as the next follow-up; the demo done, the call is next: the row shows it, the filter finds it.
        AddEnquiryActivityTest.tap(details.findViewById(R.id.tv_add_call_activity));
        AddEnquiryActivityTest.pickAt1030(2);
        // With the demo and the later call both pending, the earlier demo stays the recent
        // follow-up.
        waitFor(() -> details.activitiesAdapter.getItemCount() == 3);
        assertEquals("demo", server.record("enquiries", 3).get("recentFollowUpType").getAsString());
        // Index 0 is the pending demo; once it is done, the call becomes the recent follow-up with
        // status "created" and the call record's end time.
        details.activitiesAdapter.listener.onFollowupClicked(details.activitiesAdapter.activities.get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_mark_done).performClick();
        waitFor(() -> "call".equals(server.record("enquiries", 3).get("recentFollowUpType").getAsString()));
        assertEquals("created", server.record("enquiries", 3).get("recentFollowUpStatus").getAsString());
        // Record index 2 is the call just added, after the seeded call and the demo.
        assertEquals(server.records("enquiry_activities").get(2).get("endTime"), server.record("enquiries", 3).get("recentFollowUpTime"));

        details.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The details screen's RESULT_OK is delivered to the list against the original row intent,
        // which triggers the reload awaited next.
        shadowOf(list).receiveResult(row, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        waitFor(() -> list.enquiries.size() == 1);   // the list is emptied, then reloaded
        android.widget.TextView followup = rowView(list.rv_enquiries, 0).findViewById(R.id.tv_followup_type);
        assertEquals(View.VISIBLE, followup.getVisibility());
        assertEquals("Call", followup.getText().toString());
        AddEnquiryActivityTest.tap(list.ll_filter);
        Intent filters = shadowOf(list).getNextStartedActivity();
        EnquiryFilterActivity filter = Robolectric.buildActivity(EnquiryFilterActivity.class, filters).setup().get();
        filter.activityStatusAdapter.onItemClicked(filter.activityStatusAdapter.getItemList().get(2));   // Upcoming
        AddEnquiryActivityTest.tap(filter.findViewById(R.id.b_done));
        shadowOf(list).receiveResult(filters, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> list.enquiries.size() == 1);
        // The Upcoming filter reaches the server as recentFollowUpStatus=created on an enquiries
        // GET, checked in the request log.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /enquiries?") && r.contains("recentFollowUpStatus=created")));
    }

    @Test
    public void theEnquiryIsCalledTextedEditedAndDeleted() {
        seedEnquiry("9876500011");
        EnquiryDetailsActivity details = open();

        AddEnquiryActivityTest.tap(details.findViewById(R.id.tv_call_enquiry));
        Intent call = shadowOf(details).getNextStartedActivity();
        // The call button uses ACTION_DIAL with a tel: URI of the mobile, so the dialler opens
        // without placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9876500011", call.getDataString());
        AddEnquiryActivityTest.tap(details.findViewById(R.id.tv_sms_enquiry));
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.composemessage.CreateMessageActivity", sms.getComponent().getClassName());
        assertEquals("TYPE_ENQUIRY_SMS", sms.getStringExtra("param_message_type"));
        assertEquals(3, sms.getIntExtra("PARAM_ENQUIRY_ID", 0));

        AddEnquiryActivityTest.tap(details.findViewById(R.id.tv_edit));
        Intent edit = shadowOf(details).getNextStartedActivity();
        EditEnquiryActivity editor = Robolectric.buildActivity(EditEnquiryActivity.class, edit).setup().get();
        // The edit form lives in a fragment found by its tag and is prefilled from the enquiry.
        EnquiryDetailsFragment form = (EnquiryDetailsFragment) editor.getSupportFragmentManager().findFragmentByTag(EnquiryDetailsFragment.TAG);
        assertEquals("Kiran", form.et_name.getText().toString());
        assertEquals("Hot", form.tv_select_enquiry.getText().toString());
        form.et_notes.setText("Wants weekend classes");
        AddEnquiryActivityTest.tap(form.b_done);
        waitFor(editor::isFinishing);
        assertEquals("Wants weekend classes", server.record("enquiries", 3).get("notes").getAsString());
        // Saving the edit must keep the original creation time rather than reset it.
        assertEquals("2024-05-01T10:00:00.000Z", server.record("enquiries", 3).get("createdAt").getAsString());
        // The history keeps only what the edit changed: no status or lead line.
        java.util.List<com.google.gson.JsonObject> changes = server.records("record_changes");
        // The last entry of record_changes is the newest, and its changes object must hold exactly
        // one key.
        assertEquals("[notes]", changes.get(changes.size() - 1).getAsJsonObject("changes").keySet().toString());
        // Feeding the editor's result back makes the details screen show the new notes without
        // reopening.
        shadowOf(details).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Wants weekend classes", details.tv_notes.getText().toString());

        shadowOf(details).clickMenuItem(R.id.item_delete);
        // The delete confirmation is posted to the main looper, so the looper is idled before
        // ShadowDialog can return it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(null, server.record("enquiries", 3));

        // Reopening with the same intent after deletion exercises the failed load: a "Not found"
        // snackbar and no activities.
        EnquiryDetailsActivity stale = Robolectric.buildActivity(EnquiryDetailsActivity.class, details.getIntent()).setup().get();
        waitFor(() -> stale.snackbar != null);
        assertEquals("Not found", AddEnquiryActivityTest.error(stale));
        assertEquals(0, stale.activitiesAdapter.getItemCount());
    }

    @Test
    public void theStudentIsAddedToTheChosenBatchesOnlyWithAMobileOfTenDigits() {
        // The country code and spaces must be stripped to the ten digits stored on both the
        // student and its user.
        seedEnquiry("+91 98765 00011");
        seed("batches", "id", 7, "name", "Physics XI", "tutorId", 5);
        seed("batches", "id", 8, "name", "Maths XI", "tutorId", 5);
        EnquiryDetailsActivity details = open();

        AddEnquiryActivityTest.tap(details.findViewById(R.id.tv_add_student));
        // Adding a student first loads the tutor's batches, so the picker intent appears only
        // after a wait.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent pick = shadowOf(details).getNextStartedActivity();
        assertEquals(SelectMultiItemActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<BatchBaseModel> batches = pick.getParcelableArrayListExtra("param_selectable_list");
        assertEquals(2, batches.size());
        ArrayList<BatchBaseModel> chosen = new ArrayList<>();
        // Only the second offered batch, id 8, is returned as the selection.
        chosen.add(batches.get(1));
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("param_selected_items", chosen));

        waitFor(() -> "Student Added".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9876500011", server.records("students").get(0).get("mobile").getAsString());
        assertEquals("[8]", server.records("students").get(0).get("batchIds").toString());
        // The student's userId leads to the user record, which must hold the same ten-digit mobile
        // and type 1.
        JsonObject user = server.record("users", server.records("students").get(0).get("userId"));   // the user of that mobile
        assertEquals("9876500011", user.get("mobile").getAsString());
        assertEquals(1, user.get("type").getAsInt());
        waitFor(() -> details.ll_enquiry_batchdata.getVisibility() == View.VISIBLE);
        assertEquals("Maths XI", details.tv_enquiry_batchdata.getText().toString());

        // A five-digit mobile fails the ten-digit check, so repeating the same pick result shows
        // an error and creates no second student.
        details.enquiry.setMobile("98765");
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("param_selected_items", chosen));
        assertEquals("Check Contact Number", AddEnquiryActivityTest.error(details));
        assertEquals(1, server.records("students").size());
    }
}
