package j.i.e;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Stand-in for AndroidX core's shortened {@code NotificationCompat}: nested {@code d} is the Builder, {@code c}
 * BigTextStyle. They hand on to the real ones.
 */
public final class h {
    private h() {
    }

    public static class d {
        private final NotificationCompat.Builder builder;

        public d(Context context, String channelId) {
            builder = new NotificationCompat.Builder(context, channelId);
        }

        /** setSmallIcon. */
        public d f(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setProgress. */
        public d a(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        /** setAutoCancel. */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setColor. */
        public d b(int color) {
            builder.setColor(color);
            return this;
        }

        /** setPriority. */
        public d e(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setWhen. */
        public d a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** setContentTitle. */
        public d b(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setStyle. */
        public d a(c style) {
            builder.setStyle(style.style);
            return this;
        }

        /** setContentIntent. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** build. */
        public Notification a() {
            return builder.build();
        }
    }

    public static class c {
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        /** bigText. */
        public c a(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }
}
