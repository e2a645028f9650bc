/*
 * Each start reads one message from the bundle, uploads its local attachment through
 * ProfileImageUploader and reports back through the ResultReceiver. A counter of uploads still
 * running decides when the service stops, so several starts can overlap.
 */
package co.valmera.app.ui.common.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.File;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.widgets.upload.UploadListener;
import co.valmera.app.utils.ProfileImageUploader;

/**
 * Uploads the file of a chat message ("param_message" in the "param_bundle" extra) and answers the
 * receiver ("param_result_receiver"): code 1 with the message, now carrying the uploaded file's url,
 * under "message"; code 2 when the upload failed. It stops once no upload is left.
 */
public class SendChatMessageService extends Service {
    /**
     * Counts uploads started and not yet finished; only onStartCommand and done change it.
     */
    private int running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing bundle starts no upload, and the service stops if nothing
        // else is running.
        Bundle bundle = intent == null ? null : intent.getBundleExtra("param_bundle");
        if (bundle == null) {
            stopIfDone(startId);
            return START_NOT_STICKY;
        }
        // The app's class loader is needed to read the parcelable message and receiver out of the
        // bundle.
        bundle.setClassLoader(getClassLoader());
        ResultReceiver receiver = bundle.getParcelable("param_result_receiver");
        MessageV2 message = bundle.getParcelable("param_message");
        running++;
        ProfileImageUploader uploader = new ProfileImageUploader(new File(message.getMessageAttachmentLocalPath()),
                ((ValmeraApplication) getApplication()).dataManager);
        uploader.setListener(new UploadListener() {
            @Override
            public void onProgress(Long progress) {
            }

            @Override
            public void onSuccess(Attachment attachment) {
                // The same message object goes back, now with the url set; its local path is left
                // as it was.
                message.setMessageAttachmentUrl(attachment.getUrl());
                Bundle result = new Bundle();
                result.putParcelable("message", message);
                receiver.send(1, result);
                done(startId);
            }

            @Override
            public void onError(Exception e) {
                receiver.send(2, new Bundle());
                done(startId);
            }
        });
        uploader.execute();
        return START_NOT_STICKY;
    }

    private void done(int startId) {
        running--;
        stopIfDone(startId);
    }

    private void stopIfDone(int startId) {
        // stopSelf(startId) stops only when startId belongs to the latest start. An older upload
        // that finishes therefore cannot stop a service that has just been started again.
        if (running == 0) stopSelf(startId);
    }
}
