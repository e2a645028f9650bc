/*
 * Static helpers: logException, log, logError, record and report all send a throwable to Timber as
 * an error. The others start system screens by intent, show toasts, snackbars and progress
 * dialogs, or format numbers, sizes and dates. A single titled ProgressDialog lives in a static
 * field, so showProgressDialog(context, message, title) replaces the one it showed before and
 * hideProgressDialog closes it from anywhere.
 */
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

import rebus.permissionutils.PermissionEnum;
import timber.log.Timber;

/** Error logging and the small UI helpers that report to the user. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logException(Throwable e) {
        // Timber sends this to every planted tree; with none planted it logs nothing.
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
    public static PermissionEnum[] getLogTrees(String... permissions) {
        PermissionEnum[] result = new PermissionEnum[permissions.length];
        // The result has the same length and order as the manifest names given.
        for (int i = 0; i < permissions.length; i++) result[i] = PermissionEnum.fromManifestPermission(permissions[i]);
        return result;
    }

    public static ProgressDialog showProgressDialog(Context context) {
        // The dialog cannot be cancelled with back or by touching outside it. The caller owns it
        // and must dismiss it, because hideProgressDialog only knows the titled dialog.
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
        // A null view falls back to a toast on the activity.
        if (view != null) Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        else showToast(activity, message);
    }

    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static void openUrl(Context context, String url) {
        // When no installed app handles the intent, startActivity throws ActivityNotFoundException
        // to the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void report(Throwable e) {
        logException(e);
    }

    /** {@link #openUrl(Context, String)} under the drawer's name. */
    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    /** Opens the dialer on the number (enquiries: call an enquiry). */
    public static void callNumber(Context context, String number) {
        // ACTION_DIAL only fills in the dialer and needs no call permission. Unlike makeCall, an
        // empty number is not checked for here.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    // Chat (A14/A15): one progress dialog with a title, closed from anywhere.
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message, String title) {
        // Closes any earlier titled dialog first, so only one is ever shown through this field.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // Clearing the field makes a second hide call do nothing.
        progressDialog = null;
    }

    public static void copyToClipboard(Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(android.content.ClipData.newPlainText("message", text));
        showToast(context, "Copied");
    }

    // Profiles (A07): reaching a user from their profile, and counts as the coins screen shows them.
    /** Opens the dialer with the number; nothing without one. */
    public static void makeCall(Context context, String mobile) {
        if (mobile != null && !mobile.isEmpty()) context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
    }

    /** Opens the SMS app to the number; nothing without one. */
    public static void sendSms(Context context, String mobile) {
        // smsto opens a conversation addressed to the number with an empty message.
        if (mobile != null && !mobile.isEmpty()) context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile)));
    }

    /** Opens the e-mail app to the address; nothing without one. */
    public static void sendEmail(Context context, String email) {
        if (email != null && !email.isEmpty()) context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /** Whole numbers with Indian digit grouping: 1200 gives "1,200". */
    public static java.text.NumberFormat getNumberFormat() {
        // An integer instance rounds fractions half-even to whole numbers, so 2.5 gives "2" and
        // 3.5 gives "4".
        return java.text.NumberFormat.getIntegerInstance(new java.util.Locale("en", "IN"));
    }

    // Notifications (A16): an uploaded file is made known to the media store (it shows in the gallery).
    public static void processFile(Context context, java.io.File file) {
        // With null MIME types, the scanner works out the type from the file; no callback is
        // given, so the result is never reported.
        android.media.MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    /**
     * The timetable's date strip (A04): the days from {@code span} days before the day to {@code span} days after it
     * ("yyyy-MM-dd", weekday, day of month, month), the day itself at index {@code span}.
     */
    public static java.util.ArrayList<co.valmera.app.data.model.calendarview.VerticalDayModelSelected> getDaysAround(java.util.Calendar day, int span) {
        java.util.ArrayList<co.valmera.app.data.model.calendarview.VerticalDayModelSelected> days = new java.util.ArrayList<>();
        // Works on a clone, so the caller's Calendar is not moved.
        java.util.Calendar cursor = (java.util.Calendar) day.clone();
        cursor.add(java.util.Calendar.DAY_OF_MONTH, -span);
        // Makes 2*span+1 days; e.g. span 3 around 10 March gives 7 to 13 March, with the 10th at
        // index 3. Span 0 gives only the day, and a negative span gives an empty list.
        for (int i = 0; i <= 2 * span; i++) {
            java.util.Date date = cursor.getTime();
            // The English locale keeps the weekday and month as "Mon" and "Mar" whatever the
            // device language is.
            days.add(new co.valmera.app.data.model.calendarview.VerticalDayModelSelected(
                    new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(date),
                    new java.text.SimpleDateFormat("EEE", java.util.Locale.ENGLISH).format(date),
                    cursor.get(java.util.Calendar.DAY_OF_MONTH),
                    new java.text.SimpleDateFormat("MMM", java.util.Locale.ENGLISH).format(date)));
            // Calendar rolls over month and year ends, so 31 January is followed by 1 February.
            cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    // Offline downloads (A19): the storage cap of the kept videos and sizes as people read them.
    /** The most bytes the kept videos may take: 2 GB. */
    public static long getMaxDownloadSize() {
        // 2L makes the product a long, 2147483648. Done in int, it would overflow past 2147483647.
        return 2L * 1024 * 1024 * 1024;
    }

    /** 1536 gives "1.5 KB", 2147483648 "2.0 GB". */
    public static String formatSize(long bytes) {
        // Values under 1024, negatives included, stay in bytes; e.g. 500 gives "500 B".
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        // Divides by 1024 up to TB and no further; e.g. 1536 gives 1.5 after one division, so unit
        // 0, which is "KB". Sizes past 1024 TB stay in TB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // unit is at least 0 here, because bytes of 1024 or more pass through the loop at least
        // once.
        return String.format(java.util.Locale.ENGLISH, "%.1f %s", size, units[unit]);
    }

    /** A file about to be uploaded (the announcement sender's attachments). */
    public static void logFile(android.content.Context context, java.io.File file) {
        // Writes only the path and the byte length to Timber at debug level.
        Timber.d("%s (%d bytes)", file.getPath(), file.length());
    }

    // Fees and payments (A23): a list of its items' copies (Parcelable models), so a dialog can edit them and be cancelled.
    public static <T extends android.os.Parcelable> java.util.ArrayList<T> copyList(java.util.List<T> items) {
        java.util.ArrayList<T> copies = new java.util.ArrayList<>();
        for (T item : items) {
            // Each item is written to a fresh Parcel and read back as a new object, so edits to
            // the copy do not touch the original.
            android.os.Parcel parcel = android.os.Parcel.obtain();
            parcel.writeParcelable(item, 0);
            parcel.setDataPosition(0);
            // setDataPosition(0) rewinds so the read starts at what was just written. The item's
            // own class loader lets readParcelable find its class.
            copies.add(parcel.readParcelable(item.getClass().getClassLoader()));
            // recycle hands the Parcel back to the pool once the copy has been read.
            parcel.recycle();
        }
        return copies;
    }
}
