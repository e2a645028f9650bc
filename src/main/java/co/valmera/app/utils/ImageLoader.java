package co.valmera.app.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) setTouchEnabled(group.getChildAt(i), enabled);
        }
    }

    static int parseColor(String color, String fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.parseColor(fallback);
        }
    }

    /**
     * Shows the picture at the url (Universal Image Loader, set up by the application); without a
     * url the view is left empty and described by the name.
     */
    public static void loadImage(ImageView view, String url, String name) {
        view.setContentDescription(name);
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!TextUtils.isEmpty(url) && loader.isInited()) {
            loader.displayImage(url, view);
        } else {
            view.setImageDrawable(null);
        }
    }
}
