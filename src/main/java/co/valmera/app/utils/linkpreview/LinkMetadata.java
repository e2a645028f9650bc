/*
 * Plain holder that LinkPreviewFetcher.parse fills: it sets the three strings through set and
 * appends to the image list.
 */
package co.valmera.app.utils.linkpreview;

import java.util.ArrayList;
import java.util.List;

/** What a web page says about itself: title, description, address and images (og: tags). */
public class LinkMetadata {
    private String title;
    private String description;
    private String url;
    /**
     * Final and handed out by getImages itself, so callers add to it directly; parse adds at most
     * one image.
     */
    private final List<String> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Package-private, so only code in this package fills the strings; description stays null when
     * the page has no og:description.
     */
    void set(String title, String description, String url) {
        this.title = title;
        this.description = description;
        this.url = url;
    }
}
