/*
 * Keeps one process-wide map from address to link preview. getMetadata gives null for an address
 * not stored, and putMetadata replaces any earlier entry. Entries are never removed while the
 * process lives.
 */
package co.valmera.app.utils;

import java.util.HashMap;
import java.util.Map;

import co.valmera.app.utils.linkpreview.LinkMetadata;

/** The link previews read so far, by address, kept while the app runs so each page is read once. */
public final class ViewIds {
    private static final ViewIds INSTANCE = new ViewIds();
    private final Map<String, LinkMetadata> metadata = new HashMap<>();

    private ViewIds() {
    }

    public static ViewIds getInstance() {
        return INSTANCE;
    }

    public LinkMetadata getMetadata(String url) {
        return metadata.get(url);
    }

    public void putMetadata(String url, LinkMetadata data) {
        metadata.put(url, data);
    }
}
