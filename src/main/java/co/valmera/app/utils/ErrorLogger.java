package co.valmera.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import timber.log.Timber;

/** Error logging and the small UI helpers that report to the user. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logException(Throwable e) {
        Timber.e(e);
    }

    public static void log(Throwable e) {
        logException(e);
    }

    public static void logError(Throwable e) {
        logException(e);
    }

    public static void record(Throwable e) {
        logException(e);
    }

    /** The permissions named by their manifest names (Manifest.permission.*). */
    public static w.a.c[] getLogTrees(String... permissions) {
        w.a.c[] result = new w.a.c[permissions.length];
        for (int i = 0; i < permissions.length; i++) result[i] = w.a.c.a(permissions[i]);
        return result;
    }

    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackbar(Activity activity, View view, String message) {
        if (view != null) Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        else showToast(activity, message);
    }

    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void report(Throwable e) {
        logException(e);
    }

    /** {@link #openUrl(Context, String)} under the drawer's name. */
    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * The timetable's date strip (A04): the days from {@code span} days before the day to {@code span} days after it
     * ("yyyy-MM-dd", weekday, day of month, month), the day itself at index {@code span}.
     */
    public static java.util.ArrayList<co.valmera.app.data.model.calendarview.VerticalDayModelSelected> getDaysAround(java.util.Calendar day, int span) {
        java.util.ArrayList<co.valmera.app.data.model.calendarview.VerticalDayModelSelected> days = new java.util.ArrayList<>();
        java.util.Calendar cursor = (java.util.Calendar) day.clone();
        cursor.add(java.util.Calendar.DAY_OF_MONTH, -span);
        for (int i = 0; i <= 2 * span; i++) {
            java.util.Date date = cursor.getTime();
            days.add(new co.valmera.app.data.model.calendarview.VerticalDayModelSelected(
                    new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(date),
                    new java.text.SimpleDateFormat("EEE", java.util.Locale.ENGLISH).format(date),
                    cursor.get(java.util.Calendar.DAY_OF_MONTH),
                    new java.text.SimpleDateFormat("MMM", java.util.Locale.ENGLISH).format(date)));
            cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
