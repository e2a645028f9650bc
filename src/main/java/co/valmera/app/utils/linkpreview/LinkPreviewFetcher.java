/*
 * Each fetch runs on a new thread of its own: it downloads the page with a shared OkHttp client
 * and parses it with regular expressions. It then posts one callback to the main thread:
 * onPreviewReady with the metadata, or onPreviewFailed when the request, the status or the title
 * lookup fails.
 */
package co.valmera.app.utils.linkpreview;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads a web page's title, description and image (its og: meta tags, else its title tag) off the
 * main thread and hands them to the callback on the main thread.
 */
public class LinkPreviewFetcher {
    /**
     * Static, so every fetcher shares one connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void fetch(LinkPreviewCallback callback, String url) {
        new Thread(() -> {
            LinkMetadata data = null;
            // Any exception, including an invalid URL that Request.Builder rejects, leaves data
            // null and becomes onPreviewFailed; try-with-resources always closes the response.
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) data = parse(response.body().string(), url);
            } catch (Exception ignored) {
            }
            // Effectively final copy, needed so the posted lambda can capture it.
            LinkMetadata result = data;
            main.post(() -> {
                if (result != null) callback.onPreviewReady(result, true);
                else callback.onPreviewFailed();
            });
        }).start();
    }

    static LinkMetadata parse(String html, String url) {
        String title = meta(html, "og:title");
        if (title == null) {
            // DOTALL lets the title span lines, and the lazy group stops at the first closing tag;
            // fromHtml turns "A &amp; B" into "A & B".
            Matcher m = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
            if (m.find()) title = Html.fromHtml(m.group(1).trim()).toString();
        }
        if (title == null) return null;
        LinkMetadata data = new LinkMetadata();
        data.set(title, meta(html, "og:description"), url);
        String image = meta(html, "og:image");
        if (image != null) data.getImages().add(image);
        return data;
    }

    private static String meta(String html, String property) {
        // Needs property before content in one tag: <meta property="og:image" content="x.png">
        // gives x.png, but the reversed order gives null; the first match wins and content cannot
        // hold a quote.
        Matcher m = Pattern.compile("<meta[^>]+property=[\"']" + Pattern.quote(property) + "[\"'][^>]*content=[\"']([^\"']*)[\"']",
                Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? Html.fromHtml(m.group(1)).toString() : null;
    }
}
