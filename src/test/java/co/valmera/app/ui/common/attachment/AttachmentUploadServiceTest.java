/*
 * Starts AttachmentUploadService directly with a bundled request and checks what reaches the
 * server and what the service posts as a notification. Each request carries an API tag that
 * selects the call, an id, a JSON body and optional file paths. When files are given, their
 * uploaded URL ends up in the sent record. Every start gets a distinct start id, and the
 * notification is looked up under that id. Outcomes are read from server records, from a local
 * broadcast named after the API tag, and from the notification's small icon.
 */
package co.valmera.app.ui.common.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import co.valmera.app.testing.AppTest;

public class AttachmentUploadServiceTest extends AppTest {

    /**
     * Counts service starts within one test. Because upload pre-increments it, the first start id
     * is 1 and no id repeats within a test.
     */
    private int starts;

    /** Starts the service as its callers do (the send in PARAM_BUNDLE); the start's id numbers its notification. */
    private int upload(String apiTag, int id, String json, String... files) {
        Bundle bundle = new Bundle();
        // PARAM_PHOTOS is omitted entirely when no files are passed, so the service sees a request
        // without attachments rather than an empty list.
        if (files.length > 0) {
            ArrayList<String> paths = new ArrayList<>(List.of(files));
            bundle.putStringArrayList("PARAM_PHOTOS", paths);
        }
        bundle.putInt("PARAM_ID", id);
        bundle.putString("PARAM_NOTIF_TITLE", "Sending");
        bundle.putString("PARAM_API_TAG", apiTag);
        bundle.putString("PARAM_JSON_OBJECT", json);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentUploadService.class).putExtra("PARAM_BUNDLE", bundle);
        // create() followed by startCommand with flags 0 and the new start id stands for the
        // system delivering onStartCommand. The returned id is the one icon() uses to find this
        // upload's notification.
        Robolectric.buildService(AttachmentUploadService.class, intent).create().startCommand(0, ++starts);
        return starts;
    }

    private static int icon(int upload) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(upload);
        // Returns 0 when nothing is posted under that id, so a waitFor on a particular icon keeps
        // polling instead of failing on null.
        return shown == null ? 0 : shown.getSmallIcon().getResId();
    }

    @Test
    public void aNotificationsPictureIsUploadedWithItAndTheOpenListsAreTold() throws Exception {
        // The session name must be committed before the upload, because it comes back as tutorName
        // in the sent record.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        File picture = File.createTempFile("poster", ".png");
        Files.write(picture.toPath(), new byte[2048]);
        List<String> told = new ArrayList<>();
        // The receiver records local broadcasts whose action equals the API tag. The test waits
        // for one before reading any server records.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction());
            }
        }, new IntentFilter("API_CREATE_NEW_NOTIFICATION"));

        // Id -1 is passed when creating; the edit call further down passes the stored id instead.
        // The scheduledAt value 2099-01-01 10:00:00 is expected to reach the server as
        // 2099-01-01T10:00:00.000Z.
        int upload = upload("API_CREATE_NEW_NOTIFICATION", -1, "{\"notificationType\":\"Results\",\"scheduledAt\":\"2099-01-01 10:00:00\"}", picture.getPath());
        waitFor(() -> !told.isEmpty());

        JsonObject file = server.records("files").get(0);
        JsonObject sent = server.records("tutor_notifications").get(0);
        // The picture goes to the files collection first, and its URL is copied into imageUrl of
        // the notification record.
        assertEquals(file.get("url").getAsString(), sent.get("imageUrl").getAsString());
        assertEquals("2099-01-01T10:00:00.000Z", sent.get("scheduledAt").getAsString());
        assertEquals("Asha Rao", sent.get("tutorName").getAsString());
        // The done icon on this start's notification shows that the service marked this particular
        // upload as finished.
        assertEquals(android.R.drawable.stat_sys_upload_done, icon(upload));

        // The edit sends no files and an empty scheduledAt, and it targets the record by the id
        // the server assigned on creation.
        upload("API_CREATE_EDIT_NEW_NOTIFICATION", sent.get("id").getAsInt(), "{\"notificationType\":\"Final results\",\"scheduledAt\":\"\"}");
        waitFor(() -> server.record("tutor_notifications", sent.get("id").getAsInt()).get("notificationType").getAsString().equals("Final results"));
    }

    @Test
    public void homeworkAndFoldersAreStoredAndAFileThatCannotBeReadFailsTheUpload() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("homeworks", "title", "Algebra");

        // These three starts are not awaited one by one. The single waitFor below requires all of
        // them: a second homework, the rename of seeded homework 1, and one folder.
        upload("API_CREATE_TUTOR_HW", -1, "{\"title\":\"Geometry\"}");
        upload("API_UPDATE_HW", -1, "{\"homeworkId\":1,\"title\":\"Algebra II\"}");
        upload("API_CREATE_FREE_RES_FOLDER", -1, "{\"name\":\"Papers\"}");
        waitFor(() -> server.records("homeworks").size() == 2 && server.records("folders").size() == 1
                && server.record("homeworks", 1).get("title").getAsString().equals("Algebra II"));

        // A path that cannot be read fails the whole request. The notification switches to the
        // error icon, and no homework titled Lost is stored.
        int lost = upload("API_CREATE_TUTOR_HW", -1, "{\"title\":\"Lost\"}", "/no/such/file.pdf");
        waitFor(() -> icon(lost) == android.R.drawable.stat_notify_error);
        assertTrue(server.records("homeworks").stream().noneMatch(h -> h.get("title").getAsString().equals("Lost")));
    }
}
