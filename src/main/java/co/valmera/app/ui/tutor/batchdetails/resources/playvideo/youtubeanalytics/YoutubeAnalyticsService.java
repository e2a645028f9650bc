/*
 * Reports one watch record to the server for each start request. The record holds the video id,
 * source, source id and watched duration from the intent extras, plus the current user's id. The
 * request runs on the io scheduler. On success or failure it stops the service for that start id,
 * and a failure is logged first.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.utils.ErrorLogger;
import io.reactivex.schedulers.Schedulers;

/** Sends how long a YouTube video was watched (PARAM_DURATION seconds, with its source) to the server, then stops. */
public class YoutubeAnalyticsService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no record, so this start is ended at once without a request.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        DataManager dataManager = ((ValmeraApplication) getApplication()).getAppComponent().dataManager();
        JsonObject body = new JsonObject();
        body.addProperty("videoId", intent.getStringExtra("PARAM_VIDEO_ID"));
        body.addProperty("source", intent.getStringExtra("PARAM_SOURCE"));
        body.addProperty("sourceId", intent.getStringExtra("PARAM_SOURCE_ID"));
        body.addProperty("duration", intent.getStringExtra("PARAM_DURATION"));
        body.addProperty("userId", dataManager.getUserId());
        dataManager.sendWatchDuration(dataManager.getAccessToken(), body)
                .subscribeOn(Schedulers.io())
                .subscribe(done -> stopSelf(startId), e -> {
                    ErrorLogger.log(e);
                    stopSelf(startId);
                });
        // Not sticky, so the system does not restart the service to send again a report lost when
        // the process was killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
