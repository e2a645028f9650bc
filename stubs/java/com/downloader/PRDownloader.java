/*
 * Each start runs the whole fetch on a new thread of its own and returns the target's hashCode as
 * the id; unlike PRDownloader, there is no progress, pause or cancel.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for PRDownloader's {@code PRDownloader} (the library is not served): {@code download(url, dir, name)},
 * whose {@code build()} gives the request (this same object) and whose {@code start(listener)} starts it: the file is fetched with OkHttp
 * into dir/name off the main thread, and the listener hears the end on the main thread.
 */
public final class PRDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final File target;

    private PRDownloader(String url, File target) {
        this.url = url;
        this.target = target;
    }

    public static PRDownloader download(String url, String dirPath, String fileName) {
        return new PRDownloader(url, new File(dirPath, fileName));
    }

    /** The request itself. */
    public PRDownloader build() {
        return this;
    }

    public int start(OnDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                // A failed status gives a server error; an IOException or a bad URL gives a
                // connection error.
                if (!response.isSuccessful() || response.body() == null) {
                    main.post(() -> listener.onError(new Error(true, false)));
                    return;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = Files.newOutputStream(target.toPath())) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                }
                main.post(() -> listener.onDownloadComplete());
            } catch (IOException | IllegalArgumentException e) {
                main.post(() -> listener.onError(new Error(false, true)));
            }
        }).start();
        return target.hashCode();
    }
}
