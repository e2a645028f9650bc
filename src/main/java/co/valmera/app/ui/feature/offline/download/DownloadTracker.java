package co.valmera.app.ui.feature.offline.download;

import android.content.Context;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;

/** Keeps the offline video downloads going through ExoPlayer's DownloadManager. */
public class DownloadTracker {
    private final Context context;
    private final DataSource.Factory dataSourceFactory;
    private final DownloadManager downloadManager;

    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager) {
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        this.downloadManager = downloadManager;
    }

    public void startDownloads() {
        downloadManager.resumeDownloads();
    }
}
