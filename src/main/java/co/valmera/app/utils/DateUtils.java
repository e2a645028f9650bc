/*
 * Helpers around SimpleDateFormat. Every conversion builds a fresh formatter through format, which
 * switches to UTC when the pattern quotes Z. The methods that read text return the input
 * unchanged, or the current time, when it does not parse, instead of throwing. It also pulls an id
 * out of video links and turns batch names into codes.
 */
package co.valmera.app.utils;

import android.text.TextUtils;

import co.valmera.app.ValmeraApplication;
import co.valmera.gca.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates, times and codes as the screens show and send them. A pattern with a quoted 'Z' (the
 * server's format) is read and written in UTC, any other in the device's time zone.
 */
public final class DateUtils {
    /**
     * The id is the 11 letters, digits, hyphens or underscores after any of the listed markers.
     * find scans the whole text, so query strings and extra parameters around the id don't matter.
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:youtu\\.be/|[?&]v=|/embed/|/shorts/|/live/)([A-Za-z0-9_-]{11})");

    private DateUtils() {
    }

    /** The video id of a YouTube link ("https://youtu.be/ID", ".../watch?v=ID", ".../embed/ID"); other text as it came. */
    public static String extractVideoId(String url) {
        if (url == null) return null;
        Matcher m = YOUTUBE_ID.matcher(url);
        // A link whose v parameter is abcDEF12345 gives abcDEF12345; text with no marker, such as
        // a bare id, comes back unchanged.
        return m.find() ? m.group(1) : url;
    }

    /** A server time as "hh:mm a, dd MMM yyyy" in the device's zone. */
    public static String serverDateTime(String time) {
        return convertDateFormat(time, ValmeraApplication.getAppContext().getString(R.string.date_format_Z_gmt),
                ValmeraApplication.getAppContext().getString(R.string.date_format_hour_minute_month_name));
    }

    /** A server time as "hh:mm a" in the device's zone. */
    public static String serverTime(String time) {
        return convertDateFormat(time, ValmeraApplication.getAppContext().getString(R.string.date_format_Z_gmt), "hh:mm a");
    }

    /** The date rewritten from one pattern to another; text that does not parse is returned as it came. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(date)) return date;
        try {
            return format(toPattern).format(parse(date, fromPattern));
        } catch (ParseException | IllegalArgumentException e) {
            return date;
        }
    }

    public static String formatDate(long timeMillis, String pattern) {
        return format(pattern).format(new Date(timeMillis));
    }

    public static String formatDate(Date date, String pattern) {
        return format(pattern).format(date);
    }

    /** The date in that pattern as a Calendar; now when it does not parse. */
    public static Calendar parseDate(String date, String pattern) {
        // The calendar starts at the current time, so a date that does not parse, null included,
        // is logged and yields now.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(parse(date, pattern));
        } catch (ParseException | IllegalArgumentException | NullPointerException e) {
            ErrorLogger.log(e);
        }
        return calendar;
    }

    /** A duration in milliseconds as hours and minutes: 5400000 gives "1 Hr :30 Min". */
    public static String formatDuration(long millis) {
        // Integer division drops the remainder: 5459999 ms is 90 minutes, giving 1 Hr :30 Min, and
        // 59999 gives 0 Hr :0 Min.
        long minutes = millis / 60000;
        return (minutes / 60) + " Hr :" + (minutes % 60) + " Min";
    }

    /** A time of day "HH:mm:ss" as the screens show it, "14:30:00" giving "02:30 PM"; other text as it came. */
    public static String formatTime(String time) {
        try {
            // Locale.US keeps AM and PM in English whatever the device language. Parsing and
            // formatting share the default zone, so the clock time is unchanged.
            return new SimpleDateFormat("hh:mm a", Locale.US).format(parseTime(time));
        } catch (IllegalArgumentException e) {
            return time;
        }
    }

    /** A time of day "HH:mm:ss" (or "HH:mm") on 1 Jan 1970, so that times compare; IllegalArgumentException when it is not one. */
    public static Date parseTime(String time) {
        if (time != null) {
            // The seconds pattern is tried first, since HH:mm would also accept 14:30:00 by
            // reading only its start. The lenient default rolls 25:00 over to 01:00 on the next
            // day.
            for (String pattern : new String[]{"HH:mm:ss", "HH:mm"}) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse(time.trim());
                } catch (ParseException ignored) {
                }
            }
        }
        throw new IllegalArgumentException("Not a time: " + time);
    }

    /** One-digit numbers get a leading zero: "5" gives "05", "12" stays. */
    public static String padWithZero(String number) {
        // Only exactly one character is padded; null, empty and longer text are returned as they
        // are.
        return number != null && number.length() == 1 ? "0" + number : number;
    }

    /** A batch code made from the batch's name: its letters and digits, lower case, at most 20 ("Physics XI-A" gives "physicsxia"). */
    public static String generateBatchCode(String batchName) {
        // Every character outside A-Z, a-z and 0-9 is dropped, accented letters included, and a
        // name with none left gives an empty code. A 25-character result keeps its first 20.
        String code = batchName.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
        return code.length() > 20 ? code.substring(0, 20) : code;
    }

    public static boolean isAlphaNumeric(String text) {
        return text != null && text.matches("[A-Za-z0-9]+");
    }

    private static Date parse(String date, String pattern) throws ParseException {
        return format(pattern).parse(date);
    }

    private static SimpleDateFormat format(String pattern) {
        // A new formatter on every call, because SimpleDateFormat can't be shared between threads.
        // The default locale sets month and day names, and only the quoted form 'Z' switches to
        // UTC.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (pattern.contains("'Z'")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
