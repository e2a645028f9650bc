package com.downloader;

/** Stand-in for PRDownloader's {@code OnDownloadListener}: hears the end of a download. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
