/*
 * Wraps Universal Image Loader's singleton for pictures and backgrounds, and adds a few view
 * helpers. Every picture method comes down to the two-argument loadImage, which turns a local path
 * into a file URL. It loads only when the loader has been initialised. The other picture methods
 * first set a content description or a placeholder, which stays when no load starts. Nothing
 * starts for a null view or an empty url, and no helper keeps state of its own.
 */
package co.valmera.app.utils;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** View helpers for images and colours that come from the server. */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** Sets a server colour ("#RRGGBB") on the text, or the fallback when it is missing or malformed. */
    public static void setTextColor(TextView view, String color, String fallback) {
        view.setTextColor(parseColor(color, fallback));
    }

    /** Lets a screen take or refuse touches while it works, for the whole view tree. */
    public static void setTouchEnabled(View view, boolean enabled) {
        // Children are disabled too, since disabling a ViewGroup alone leaves its children taking
        // touches; the walk recurses through the whole tree.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) setTouchEnabled(group.getChildAt(i), enabled);
        }
    }

    /**
     * A malformed or null colour falls back to the fallback, which must itself parse, because its
     * exception is not caught.
     */
    static int parseColor(String color, String fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.parseColor(fallback);
        }
    }

    /** Shows the image at the url (a missing url leaves the view's own image); the name describes it. */
    public static void loadImage(android.widget.ImageView view, String url, String name) {
        if (view == null) return;
        // The description is set even when no image loads, so accessibility still names the view.
        view.setContentDescription(name);
        loadImage(view, url);
    }

    public static void loadImage(android.widget.ImageView view, String url) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (url != null && url.startsWith("/")) url = "file://" + url;
        // With an uninitialised loader or an empty url, nothing is loaded and the view stays as it
        // was.
        if (view != null && url != null && !url.isEmpty() && loader.isInited()) loader.displayImage(url, view);
    }

    // Chat (A14/A15): pictures of users and attachments, with what shows while (or if) none loads.
    /** A user's picture; without one the view keeps its own image. */
    public static void loadProfileImage(android.widget.ImageView view, String url, String name) {
        loadImage(view, url, name);
    }

    public static void loadUserImage(android.widget.ImageView view, String url, String name) {
        loadImage(view, url, name);
    }

    /** The image at the url; the drawable shows until it loads (and stays if it cannot). */
    public static void loadImageWithPlaceholder(android.widget.ImageView view, String url, android.graphics.drawable.Drawable placeholder) {
        if (view == null) return;
        // A null placeholder keeps the view's current image instead of clearing it.
        if (placeholder != null) view.setImageDrawable(placeholder);
        loadImage(view, url);
    }

    public static void loadImageWithFallback(android.widget.ImageView view, String url, android.graphics.drawable.Drawable fallback) {
        loadImageWithPlaceholder(view, url, fallback);
    }

    /**
     * The options are ignored; the load is the same as loadImage(view, url).
     */
    public static void loadImageWithOptions(android.widget.ImageView view, String url, Object options) {
        loadImage(view, url);
    }

    public static int dpToPx(float dp) {
        // Uses the system display density: 16 dp at density 2.0 gives 32 px, and 1.5 dp at density
        // 1.5 rounds 2.25 down to 2.
        return Math.round(dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    // Profiles (A07): pictures picked on the device, a placeholder when there is none, and a placeholder while loading.
    public static void loadLocalImage(android.widget.ImageView view, String path) {
        loadImage(view, path);
    }

    /** The picture at the url, or the user placeholder when there is none; the name describes it. */
    public static void loadImageWithInitials(android.widget.ImageView view, String url, String name) {
        if (view == null) return;
        // The placeholder is set only for a missing url; loadImage then starts nothing, so the
        // placeholder stays.
        if (url == null || url.isEmpty()) view.setImageResource(co.valmera.gca.R.drawable.ic_user_placeholder);
        loadImage(view, url, name);
    }

    // Batches and batch details (A04, A05): avatars, placeholders, backgrounds and tints.
    public static void loadAvatar(android.widget.ImageView view, String url, String name) {
        loadImage(view, url, name);
    }

    public static void loadImage(android.widget.ImageView view, String url, android.graphics.drawable.Drawable placeholder) {
        if (view == null) return;
        // Unlike loadImageWithPlaceholder, a null placeholder here clears the view's image before
        // the load.
        view.setImageDrawable(placeholder);
        loadImage(view, url);
    }

    // Notifications (A16): a picture with its placeholder drawable.
    /** The placeholder until (and unless) the image at the url arrives. */
    public static void loadImage(android.widget.ImageView view, String url, int placeholderRes) {
        // The int is boxed, so this call reaches the Integer overload of loadImageWithPlaceholder.
        loadImageWithPlaceholder(view, url, placeholderRes);
    }

    public static void loadImageWithPlaceholder(android.widget.ImageView view, String url, Integer placeholderRes) {
        if (view == null) return;
        // A null id leaves the current image.
        if (placeholderRes != null) view.setImageResource(placeholderRes);
        loadImage(view, url);
    }

    /** The image at the url as the view's background. */
    public static void loadBackground(View view, String url) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The bitmap is loaded without a target view and becomes the background only on success; a
        // failed load leaves the old background.
        if (view == null || url == null || url.isEmpty() || !loader.isInited()) return;
        loader.loadImage(url, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View ignored, android.graphics.Bitmap bitmap) {
                view.setBackground(new android.graphics.drawable.BitmapDrawable(view.getResources(), bitmap));
            }
        });
    }

    public static void tintDrawable(android.graphics.drawable.Drawable drawable, int color) {
        // mutate gives the drawable its own state, so the tint does not reach other drawables made
        // from the same resource.
        if (drawable != null) androidx.core.graphics.drawable.DrawableCompat.setTint(drawable.mutate(), color);
    }

    /** Whether the text view's last line is cut with an ellipsis (false before it is laid out). */
    public static boolean isEllipsized(TextView view) {
        android.text.Layout layout = view.getLayout();
        // Only the last line's ellipsis count is read, so a cut on an earlier line is not
        // reported; a null layout means the view is not laid out yet.
        return layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }
}
