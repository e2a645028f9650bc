/*
 * Runs a send's uploads off the main thread. doInBackground uploads each path in order, blocking
 * on every request, and then merges the sent JSON with the new attachments. onPostExecute, on the
 * main thread, either reports the failure or passes the request, start id, API tag, first url and
 * record id to the listener's dispatchApiRequest. The listener must be set before execute, because
 * doInBackground already calls it. The fields carry the message's values from the background step
 * to onPostExecute.
 */
package co.valmera.app.ui.common.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.utils.ErrorLogger;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Uploads a send's files, then hands its request on to the API call. The message's data (AttachmentUploadService's
 * PARAM_BUNDLE): PARAM_PHOTOS the files' paths, PARAM_JSON_OBJECT the request, PARAM_API_TAG the call, PARAM_ID the
 * record edited (-1 new), PARAM_NOTIF_TITLE the progress notification's title; arg1 the service's start id, which
 * also numbers the notification. The uploaded files go into the request as "attachments" (after those it names
 * already); the first one's url is handed on beside it.
 */
public class AttachmentUploadTask extends AsyncTask<Message, Void, JsonObject> {

    /** The uploading service. */
    public interface UploadListener {
        Context getServiceContext();

        void onStopService(int serviceId);

        /** type 1: in progress, 2: done, 3: failed. */
        void showNotification(int type, int notificationId, String title, String contentText);

        File scanFile(File src);

        void dispatchApiRequest(int dispatchFlag, JsonObject gradingMap, String type, String url, int flrId);
    }

    private final DataManager dataManager;
    /**
     * Neither step checks it for null.
     */
    private UploadListener listener;
    private int startId;
    private String title;
    private String apiTag;
    private int recordId;
    /**
     * Stays empty when there are no paths, and dispatchApiRequest then gets an empty url.
     */
    private String firstUrl = "";

    public AttachmentUploadTask(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected JsonObject doInBackground(Message... messages) {
        // Only the first message is read.
        startId = messages[0].arg1;
        Bundle bundle = messages[0].getData();
        title = bundle.getString("PARAM_NOTIF_TITLE");
        apiTag = bundle.getString("PARAM_API_TAG");
        // -1 when PARAM_ID is absent.
        recordId = bundle.getInt("PARAM_ID", -1);
        listener.showNotification(1, startId, title, "Uploading...");
        try {
            JsonArray attachments = new JsonArray();
            ArrayList<String> paths = bundle.getStringArrayList("PARAM_PHOTOS");
            if (paths != null) {
                for (String path : paths) {
                    // Each file first goes through the listener's scanFile, and the file it
                    // returns is the one uploaded, under that file's name.
                    File file = listener.scanFile(new File(path));
                    // blockingFirst waits on this background thread, so files go up one at a time.
                    // An upload error comes out as a RuntimeException, which ends the whole task
                    // without sending any request.
                    Attachment uploaded = dataManager.uploadFile(dataManager.getAccessToken(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file)).blockingFirst().getData();
                    // Keeps only the first upload's url.
                    if (firstUrl.isEmpty()) firstUrl = uploaded.getUrl();
                    // Each new entry keeps only the id, fileName, format and url.
                    JsonObject attachment = new JsonObject();
                    attachment.addProperty("id", uploaded.getId());
                    attachment.addProperty("fileName", uploaded.getFileName());
                    attachment.addProperty("format", uploaded.getFormat());
                    attachment.addProperty("url", uploaded.getUrl());
                    attachments.add(attachment);
                }
            }
            String json = bundle.getString("PARAM_JSON_OBJECT");
            JsonObject request = new JsonObject();
            if (json != null) {
                // The request is rebuilt field by field from PARAM_JSON_OBJECT. A missing string
                // gives an empty request, and a string that is not a JSON object throws, which
                // fails the task.
                for (Map.Entry<String, JsonElement> field : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                    request.add(field.getKey(), field.getValue());
                }
            }
            // With no new uploads, the request's own attachments are left untouched.
            if (attachments.size() > 0) {
                // The string is parsed a second time to find the existing attachments, which stay
                // first. A value that is not an array is replaced. For example, two existing
                // attachments plus one upload give three, with the old ones first.
                JsonElement kept = json == null ? null : JsonParser.parseString(json).getAsJsonObject().get("attachments");
                JsonArray all = kept != null && kept.isJsonArray() ? kept.getAsJsonArray() : new JsonArray();
                all.addAll(attachments);
                request.add("attachments", all);
            }
            return request;
        } catch (RuntimeException e) {
            ErrorLogger.logException(e);
            // null tells onPostExecute that the task failed.
            return null;
        }
    }

    @Override
    protected void onPostExecute(JsonObject request) {
        if (request == null) {
            // Type 3 means failed; the start is stopped without any API call.
            listener.showNotification(3, startId, title, "Upload failed");
            listener.onStopService(startId);
        } else {
            // startId is passed as the dispatch flag.
            listener.dispatchApiRequest(startId, request, apiTag, firstUrl, recordId);
        }
    }
}
