package co.valmera.app.utils;

import android.graphics.Color;
import android.widget.TextView;

/** View helpers for images and colours that come from the server. */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** Sets a server colour ("#RRGGBB") on the text, or the fallback when it is missing or malformed. */
    public static void setTextColor(TextView view, String color, String fallback) {
        view.setTextColor(parseColor(color, fallback));
    }

    static int parseColor(String color, String fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.parseColor(fallback);
        }
    }
}
