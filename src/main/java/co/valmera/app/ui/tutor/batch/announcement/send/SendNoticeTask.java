/*
 * Runs one send on an AsyncTask worker. doInBackground unpacks the bundle, reports the start
 * through the listener, picks one of the listener's send methods, and reports success or failure.
 * onPostExecute then hands the start id back on the main thread. The listener must be set before
 * execute, since every step calls it. The same collection instances go to all three notification
 * calls, so whatever the send adds to uploaded is visible to the later ones.
 */
package co.valmera.app.ui.tutor.batch.announcement.send;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.JsonArray;

import java.io.File;
import java.util.ArrayList;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;

/**
 * Sends one announcement in the background from the composer's bundle (the message's data; arg1 the service's
 * start id): to the batches picked (param_batches), to an online course (PARAM_COURSE_ID), as an edit
 * (PARAM_EDIT_ANNOUNCEMENT) or to the batch of PARAM_BATCH_CODE. The notification shows it sending, then sent or
 * failed.
 */
public class SendNoticeTask extends AsyncTask<Message, Void, Integer> {
    /**
     * Used here only for the tutor id passed to the batch sends.
     */
    private final DataManager api;
    private Listener listener;

    public SendNoticeTask(DataManager api) {
        this.api = api;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Message... messages) {
        // Only the first message is read; any others are ignored.
        Bundle bundle = messages[0].getData();
        int startId = messages[0].arg1;
        String description = bundle.getString("param_message");
        boolean sendSms = bundle.getBoolean("PARAM_SEND_SMS");
        ArrayList<String> paths = new ArrayList<>();
        // Files are gathered as docs, then photos, then audios. A missing list is skipped.
        for (String key : new String[]{"param_docs", "param_photos", "param_audios"})
            if (bundle.getStringArrayList(key) != null) paths.addAll(bundle.getStringArrayList(key));
        ArrayList<BatchBaseModel> batches = bundle.getParcelableArrayList("param_batches");
        ArrayList<String> batchCodes = new ArrayList<>();
        if (bundle.getString("PARAM_BATCH_CODE") != null) batchCodes.add(bundle.getString("PARAM_BATCH_CODE"));
        // Always empty here; it is passed along to fit the listener's signatures.
        ArrayList<String> students = new ArrayList<>();
        JsonArray uploaded = new JsonArray();
        listener.showSendNotification(false, 1, startId, batches, students, batchCodes, paths, description, uploaded);
        try {
            // The checks run in order. An edit wins over a course id, which wins over picked
            // batches. A course id that is present with the value 0 still selects the course
            // branch.
            if (bundle.getBoolean("PARAM_EDIT_ANNOUNCEMENT")) {
                ArrayList<Attachment> kept = bundle.getParcelableArrayList("PARAM_PREFILLED_ATTACHMENTS");
                listener.sendNoticeWithAttachments(bundle.getInt("PARAM_ANNOUNCEMENT_ID"), description, students, batchCodes, paths,
                        kept == null ? new ArrayList<>() : kept, bundle.getString("PARAM_BATCH_CODE"), uploaded, sendSms, startId);
            } else if (bundle.containsKey("PARAM_COURSE_ID")) {
                listener.sendNoticeToCourse(bundle.getInt("PARAM_COURSE_ID"), null, students, batchCodes, paths, description, uploaded, sendSms);
            } else if (batches != null) {
                listener.sendNoticeToBatchModels(api.getTutorId(), batches, students, batchCodes, paths, description, uploaded, sendSms);
            } else {
                // The fallback sends to the single PARAM_BATCH_CODE. Without that key, the list
                // passed along is empty.
                listener.sendNoticeToBatches(api.getTutorId(), 0, students, batchCodes, paths, description, uploaded, sendSms);
            }
            listener.showSendNotification(false, 2, startId, batches, students, batchCodes, paths, description, uploaded);
        } catch (RuntimeException e) {
            // Any unchecked exception from the chosen send lands here instead of ending the
            // worker.
            listener.showSendNotification(false, 3, startId, batches, students, batchCodes, paths, description, uploaded);
        }
        // The start id goes to onPostExecute, which runs on the main thread.
        return startId;
    }

    @Override
    protected void onPostExecute(Integer startId) {
        listener.onSendFinished(startId);
    }

    /**
     * The service: its notification, and the sends, which throw when the server refuses. The lists: the students
     * (unused by the batch screens), the batch codes, the local files to attach; {@code uploaded} collects the
     * uploaded files' ids; the flag: send as SMS too.
     */
    public interface Listener {
        void showSendNotification(boolean zip, int type, int startId, ArrayList<BatchBaseModel> batchArray, ArrayList<String> studentArray,
                                  ArrayList<String> groupArray, ArrayList<String> attachmentPath, String description, JsonArray uploaded);

        void sendNoticeToBatches(int tutorId, int instituteId, ArrayList<String> studentArray, ArrayList<String> groupArray,
                                 ArrayList<String> attachmentPath, String description, JsonArray uploaded, boolean sendSms);

        void sendNoticeToCourse(int courseId, String code, ArrayList<String> studentArray, ArrayList<String> groupArray,
                                ArrayList<String> attachmentPath, String description, JsonArray uploaded, boolean sendSms);

        void sendNoticeToBatchModels(int tutorId, ArrayList<BatchBaseModel> batchArray, ArrayList<String> studentArray, ArrayList<String> groupArray,
                                     ArrayList<String> attachmentPath, String description, JsonArray uploaded, boolean sendSms);

        void sendNoticeWithAttachments(int noticeId, String description, ArrayList<String> studentArray, ArrayList<String> groupArray,
                                       ArrayList<String> attachmentPath, ArrayList<Attachment> keptAttachments, String batchCode,
                                       JsonArray uploaded, boolean sendSms, int startId);

        File prepareAttachmentFile(File file);

        void onSendFinished(int startId);
    }
}
