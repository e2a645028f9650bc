/*
 * Does the announcement service's network work synchronously, blocking on each Rx call with
 * blockingFirst, so it has to run off the main thread. Every public send first uploads the local
 * files through upload, then builds a body with notice and posts it through create, which
 * broadcasts the result. An edit instead merges the kept and the new attachments and saves them
 * through updateNotice, with no broadcast. The attached service also supplies strings, prepares
 * the files and records analytics.
 */
package co.valmera.app.ui.tutor.batch.announcement.send;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService;
import co.valmera.app.utils.DateUtils2;
import co.valmera.gca.R;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The announcement sender's server calls, made on the send task's thread (each throws when the server refuses):
 * the files are uploaded, then the announcement is created for each batch (or the course) or the edited one
 * saved. A new batch announcement is broadcast ("announcement_broadcast_event") to the open batch screen.
 */
public class SendNoticePresenter {
    private final DataManager dataManager;
    /**
     * The service. It is the Context for strings and for the local broadcast, so setView must come
     * before any send.
     */
    private SendNewNoticeService view;

    @Inject
    public SendNoticePresenter(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setView(SendNewNoticeService view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public DataManager getApiService() {
        return dataManager;
    }

    public void sendNoticeToBatches(int tutorId, int instituteId, ArrayList<String> students, ArrayList<String> batchCodes,
                                    ArrayList<String> paths, String description, JsonArray uploaded, boolean sendSms) {
        // Files are uploaded once, and the same attachment list goes into every batch's
        // announcement.
        JsonArray attachments = upload(paths, uploaded);
        // One create per code, in list order. If one of them throws, the announcements for the
        // earlier codes already exist.
        for (String batchCode : batchCodes) create(notice("batchCode", batchCode, description, attachments, sendSms));
        view.trackAnnouncementAdd(sendSms);
    }

    public void sendNoticeToBatchModels(int tutorId, ArrayList<BatchBaseModel> batches, ArrayList<String> students, ArrayList<String> batchCodes,
                                        ArrayList<String> paths, String description, JsonArray uploaded, boolean sendSms) {
        JsonArray attachments = upload(paths, uploaded);
        for (BatchBaseModel batch : batches) create(notice("batchCode", batch.getBatchCode(), description, attachments, sendSms));
        view.trackMultiAnnouncementAdd(sendSms);
    }

    public void sendNoticeToCourse(int courseId, String code, ArrayList<String> students, ArrayList<String> batchCodes,
                                   ArrayList<String> paths, String description, JsonArray uploaded, boolean sendSms) {
        // notice first stores courseId as null; the next line replaces it with the number, because
        // addProperty overwrites an existing key.
        JsonObject notice = notice("courseId", null, description, upload(paths, uploaded), sendSms);
        notice.addProperty("courseId", courseId);
        create(notice);
        view.trackAnnouncementAdd(sendSms);
    }

    /** An edited announcement: its new text, the attachments kept and the new files. */
    public void sendNoticeWithAttachments(int noticeId, String description, ArrayList<String> students, ArrayList<String> batchCodes,
                                          ArrayList<String> paths, ArrayList<Attachment> kept, String batchCode, JsonArray uploaded,
                                          boolean sendSms, int startId) {
        // Kept attachments come first, serialized as Gson sees the Attachment objects, and the new
        // uploads are appended after them.
        JsonArray attachments = new Gson().toJsonTree(kept).getAsJsonArray();
        attachments.addAll(upload(paths, uploaded));
        JsonObject body = new JsonObject();
        body.addProperty("description", description);
        body.add("attachments", attachments);
        body.addProperty("sendSms", sendSms);
        // Blocks until the server answers, so a refusal surfaces as an exception to the caller.
        dataManager.updateNotice(dataManager.getAccessToken(), noticeId, body).blockingFirst();
    }

    private JsonArray upload(ArrayList<String> paths, JsonArray uploaded) {
        JsonArray attachments = new JsonArray();
        for (String path : paths) {
            // The prepared file, which may differ from the picked one, is the one uploaded and
            // whose name is sent.
            File file = view.prepareAttachmentFile(new File(path));
            Attachment attachment = dataManager.uploadFile(dataManager.getAccessToken(), file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file)).blockingFirst().getData();
            // Ids go into the caller's array as each upload succeeds. After a failure, the array
            // holds the ids of the files already uploaded.
            uploaded.add(attachment.getId());
            attachments.add(new Gson().toJsonTree(attachment));
        }
        return attachments;
    }

    private JsonObject notice(String key, String value, String description, JsonArray attachments, boolean sendSms) {
        JsonObject notice = new JsonObject();
        notice.addProperty(key, value);
        notice.addProperty("description", description);
        notice.add("attachments", attachments);
        notice.addProperty("sendSms", sendSms);
        // The moment of sending, written in the app's GMT server format.
        notice.addProperty("time", DateUtils2.formatServerDate(new Date(), view.getString(R.string.date_format_Z_gmt)));
        notice.addProperty("tutorName", dataManager.getUserName());
        notice.addProperty("createdByUser", dataManager.getUserId());
        notice.addProperty("isEditable", 1);
        return notice;
    }

    private void create(JsonObject notice) {
        NoticeHistoryItem created = dataManager.createNotice(dataManager.getAccessToken(), notice).blockingFirst().getData();
        // The server's copy of the new announcement travels in the broadcast's extra.
        LocalBroadcastManager.getInstance(view).sendBroadcast(new Intent("announcement_broadcast_event").putExtra("param_new_announcement", created));
    }
}
