/*
 * Turns each download status report into two socket-bus events: one that carries the download's id
 * and status, then a general update event. It keeps the Application and casts it to
 * ValmeraApplication on every call to reach that bus.
 */
package co.valmera.app.ui.feature.offline.download;

import android.app.Application;

import javax.inject.Inject;
import javax.inject.Singleton;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.events.DownloadSocketEvent;
import co.valmera.app.data.model.chatV2.events.DownloadUpdateSocketEvent;
import co.valmera.app.ui.common.offline.download.DownloadRecorder;

/**
 * Records the offline downloads for the download service: a download that completed or failed is
 * told on the socket bus, so the offline list shows its new state and fetches again.
 */
@Singleton
public class UtilHelper implements DownloadRecorder {
    private final Application application;

    @Inject
    public UtilHelper(Application application) {
        this.application = application;
    }

    /**
     * Both events go out on every call, whatever the status, with the status event first.
     */
    @Override
    public void updateDownloadStatus(String id, int status, String time, float percentDownloaded) {
        ((ValmeraApplication) application).getSocketRxBus().send(new DownloadSocketEvent(id, status));
        ((ValmeraApplication) application).getSocketRxBus().send(new DownloadUpdateSocketEvent());
    }
}
