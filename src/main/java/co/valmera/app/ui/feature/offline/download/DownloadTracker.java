/*
 * Mirrors ExoPlayer's download index in a map keyed by each download's uri. The constructor fills
 * the map from the stored index and keeps it current through a DownloadManager listener, calling
 * every Listener after each change. Reads such as getDownloadRequest answer from that map alone.
 * toggleDownload never changes the map itself; it sends add or remove commands to
 * OfflineVideoDownloadService, and the map changes only when the manager reports back.
 */
package co.valmera.app.ui.feature.offline.download;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import co.valmera.app.ui.common.offline.manager.OfflineVideoDownloadService;
import co.valmera.app.utils.ErrorLogger;

/**
 * Keeps the offline video downloads going through ExoPlayer's DownloadManager and knows them by their
 * url (a download's id is its url): which are kept, their requests to play from, and adding or removing
 * one through the download service. Listeners hear every change.
 */
public class DownloadTracker {
    /** A download was added, changed state or removed. */
    public interface Listener {
        void onDownloadsChanged();
    }

    private final Context context;
    private final DataSource.Factory dataSourceFactory;
    private final DownloadManager downloadManager;
    /**
     * A copy-on-write set, so a listener may remove itself while being notified, and adding the
     * same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Keyed by uri while the service is addressed by request id; the two line up because new
     * requests use the uri string as their id.
     */
    private final HashMap<Uri, Download> downloads = new HashMap<>();

    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager) {
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        this.downloadManager = downloadManager;
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
                // put replaces the earlier entry for that uri, so each url holds its latest state;
                // failed downloads stay in the map.
                downloads.put(download.request.uri, download);
                notifyChanged();
            }

            @Override
            public void onDownloadRemoved(DownloadManager manager, Download download) {
                downloads.remove(download.request.uri);
                notifyChanged();
            }
        });
        loadDownloads();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The kept downloads by url. */
    public HashMap<Uri, Download> getDownloads() {
        return downloads;
    }

    /** What to play the url from offline: its download's request, or null when it is not kept (or it failed). */
    public DownloadRequest getDownloadRequest(Uri uri) {
        Download download = downloads.get(uri);
        // A failed download counts as not kept here, yet toggleDownload still finds it and removes
        // it rather than starting it again.
        return download != null && download.state != Download.STATE_FAILED ? download.request : null;
    }

    /**
     * Removes the url's download when there is one, else starts downloading it whole (the name is the
     * notifications' title; an ".m3u8" extension marks an HLS stream, fetched with its segments).
     */
    public void toggleDownload(FragmentManager fragmentManager, String name, Uri uri, String extension,
                               RenderersFactory renderersFactory, boolean foreground) {
        Download download = downloads.get(uri);
        // Any entry, failed or in progress, leads to removal; the manager then reports
        // onDownloadRemoved, which drops it from the map.
        if (download != null) {
            DownloadService.sendRemoveDownload(context, OfflineVideoDownloadService.class, download.request.id, foreground);
        } else {
            // The uri string becomes the request id; any extension other than ".m3u8" leaves the
            // MIME type null.
            DownloadRequest request = new DownloadRequest.Builder(uri.toString(), uri)
                    .setMimeType(".m3u8".equals(extension) ? MimeTypes.APPLICATION_M3U8 : null)
                    .setData(Util.getUtf8Bytes(name == null ? "" : name))
                    .build();
            // foreground tells DownloadService whether to start as a foreground service.
            DownloadService.sendAddDownload(context, OfflineVideoDownloadService.class, request, foreground);
        }
    }

    public void startDownloads() {
        downloadManager.resumeDownloads();
    }

    private void notifyChanged() {
        for (Listener listener : listeners) listener.onDownloadsChanged();
    }

    private void loadDownloads() {
        // try-with-resources closes the cursor even when reading fails; an IOException is only
        // logged, leaving the map with whatever was read before it.
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
    }
}
