/*
 * Small static helpers the screens share: text and number formatting, input checks, tax arithmetic
 * and date conversion. Two date conventions sit side by side. formatDate, formatLocalDate and
 * convertDateFormat work in the device's zone and locale. formatServerDate, parseDate, toCalendar
 * and validateDateFormat read and write UTC with English names. The duration helpers all read
 * HH:mm:ss text through readDuration, which turns anything unreadable into zeros, and most methods
 * return a neutral value instead of throwing.
 */
package co.valmera.app.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import co.valmera.gca.R;

/** Date, timer and text helpers the screens share. */
public final class DateUtils2 {
    private DateUtils2() {
    }

    /** The institute's id the app is built for (R.string.valmera_org_id), as text. */
    public static String readIdentifier(Context context) {
        return context.getString(R.string.valmera_org_id);
    }

    /** Whole seconds as minutes and seconds: "30" gives "00:30", "75" gives "01:15". */
    public static String formatTimer(String seconds) {
        int total;
        try {
            // Null or non-numeric text counts as 0, giving 00:00. Minutes are not capped, so 3600
            // gives 60:00.
            total = Integer.parseInt(seconds.trim());
        } catch (NumberFormatException | NullPointerException e) {
            total = 0;
        }
        return String.format(Locale.getDefault(), "%02d:%02d", total / 60, total % 60);
    }

    /** Whether the text contains the query, ignoring case; a null text matches nothing. */
    public static boolean matchesQuery(String text, String query) {
        // A null text is rejected before the query is looked at, so it fails even an empty query.
        // The query is trimmed; the text is not.
        if (text == null) return false;
        if (TextUtils.isEmpty(query)) return true;
        return text.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()).trim());
    }

    /** {@link #matchesQuery(String, String)} under the multi-item picker's name. */
    public static boolean matches(String text, String query) {
        return matchesQuery(text, query);
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "2024-03-05T10:00:00" from
     * "yyyy-MM-dd'T'HH:mm:ss" to "dd MMM yy" gives "05 Mar 24". A date that does not parse is
     * returned as it came.
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(date)) return date;
        try {
            // Unlike DateUtils.convertDateFormat, both sides stay in the device's zone even when a
            // pattern quotes Z.
            Date parsed = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date);
            return parsed == null ? date : new SimpleDateFormat(toPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException | IllegalArgumentException e) {
            return date;
        }
    }

    /** Epoch millis in the pattern, in the device's time zone. */
    public static String formatDate(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** A date the server sends as text: epoch millis are formatted, other text is shown as it came; null gives "". */
    public static String formatDate(String value, String pattern) {
        if (value == null) return "";
        try {
            // Surrounding spaces are trimmed before reading. Text that isn't a whole number, such
            // as an ISO timestamp, is returned untouched.
            return formatDate(Long.parseLong(value.trim()), pattern);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** Whether the text has any characters (enquiries: an optional field is shown). */
    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    // Profiles (A07): the checks of the profile sections' fields.
    public static boolean isValidEmail(String email) {
        // Spaces around the address are ignored before Android's EMAIL_ADDRESS pattern is applied;
        // null gives false.
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** A number from 0 to 100 ("87.5"). */
    public static boolean isValidPercentage(String value) {
        try {
            // 100 passes and 100.5 fails. NaN parses but fails both comparisons, so it gives
            // false, as do null and non-numbers.
            double percent = Double.parseDouble(value.trim());
            return percent >= 0 && percent <= 100;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    // Notifications (A16): push titles, and the dates of notifications (the server keeps them in UTC).

    /** A push type's default title: "batch_request" gives "Batch Request"; no type gives "Notification". */
    public static String getDefaultTitle(String type) {
        // Underscores become spaces before title-casing: fees_paid_online gives Fees Paid Online.
        return TextUtils.isEmpty(type) ? "Notification" : toTitleCase(type.replace('_', ' '));
    }

    /** Each word capitalised, the rest in lower case: "NEW batch" gives "New Batch". */
    public static String toTitleCase(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            out.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Only whitespace starts a new word, so e-mail ADDRESS gives E-mail Address.
            start = Character.isWhitespace(c);
        }
        return out.toString();
    }

    /** The date in the pattern, in the device's time zone ("" for no date). */
    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatLocalDate(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    /** The date in the pattern as the server keeps dates: in UTC. */
    public static String formatServerDate(Date date, String pattern) {
        // English names and UTC, whatever the device settings.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** A server date (UTC) in the pattern; null when it does not parse. */
    public static Date parseDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            // Null gives null without parsing. Parsing reads from the start and ignores trailing
            // text, and the lenient default rolls out-of-range fields over.
            return date == null ? null : format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    // Batches, timetable and reports (A04).

    /** A count as the reports show it: 1200 gives "1.2K", 2500000 gives "2.5M", smaller counts as they are. */
    public static String formatCount(long count) {
        if (count < 1000) return String.valueOf(count);
        // 999999 gives 999.999, which rounds to 1000.0 and shows as 1000K, because the thresholds
        // are checked before rounding.
        if (count < 1_000_000) return trim(count / 1000.0) + "K";
        return trim(count / 1_000_000.0) + "M";
    }

    private static String trim(double value) {
        String text = String.format(Locale.ENGLISH, "%.1f", value);
        // Drops a trailing .0, so 2000 gives 2K rather than 2.0K. The English locale keeps the
        // decimal separator a dot.
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /** Today (midnight, in UTC as the date pickers count) {@code days} days ahead ({@code future}) or back. */
    public static long getDayOffsetMillis(int days, boolean future) {
        // Starts from midnight of today's UTC date, however far the device's zone is from UTC.
        java.util.Calendar day = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        // With future false the days are subtracted, so 7 gives midnight seven days back. A
        // negative count reverses the direction.
        day.add(java.util.Calendar.DAY_OF_MONTH, future ? days : -days);
        return day.getTimeInMillis();
    }

    // Players and live classes (A19).
    /** Now in the pattern; a pattern with a quoted 'Z' (left escaped with backslashes by some callers) is UTC. */
    public static String getCurrentTime(String pattern) {
        // All backslashes are removed first, so an escaped quoted Z still switches to UTC.
        SimpleDateFormat format = new SimpleDateFormat(pattern.replace("\\", ""), Locale.ENGLISH);
        if (pattern.replace("\\", "").contains("'Z'")) format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    // Attendance (A08).

    /** Whether the date is in the pattern (a batch's created date, read before the attendance sheet opens). */
    public static boolean validateDateFormat(String date, String pattern) {
        // Goes through parseDate, so it reads in UTC and accepts trailing text; null gives false.
        return parseDate(date, pattern) != null;
    }

    // Study material (A17): a folder's tags as one line, "Physics, Algebra".
    public static String joinNames(java.util.List<? extends co.valmera.app.data.model.base.NameId> items) {
        StringBuilder names = new StringBuilder();
        // A null list gives an empty string, and commas go only between names.
        if (items != null) for (co.valmera.app.data.model.base.NameId item : items) {
            if (names.length() > 0) names.append(", ");
            names.append(item.getName());
        }
        return names.toString();
    }

    // Fees and payments (A23).
    /** An instalment's amount with its tax: only fees excluding tax add taxValue percent (1000 at 18 gives 1180). */
    public static double calculateAmountWithTax(double amount, int taxType, double taxValue) {
        // Any other tax type returns the amount untouched. 250 at 5 percent with tax excluded
        // gives 262.5.
        return taxType == co.valmera.app.utils.constants.TaxType.FEES_EXCLUDING_TAX.getValue() ? amount + amount * taxValue / 100 : amount;
    }

    /** An instalment's amount with its tax (a tax percent as the instalments carry it). */
    public static double calculateAmount(double amount, int taxType, float taxValue) {
        // The float percent is widened to double, so 12.5 on 1000 gives 1125.0.
        return calculateAmountWithTax(amount, taxType, taxValue);
    }

    /** The batch filter's count line: "All batches" for none picked, else "1 batch selected", "3 batches selected". */
    public static String getSelectedBatchesText(Context context, int count) {
        // Zero reads as no filter, and only 1 takes the singular.
        return count == 0 ? "All batches" : count + (count == 1 ? " batch selected" : " batches selected");
    }

    // Tests (A09, A10): a time taken as the server sends it, "HH:mm:ss".
    /** Whole minutes of a duration ("01:05:30" gives 65); 0 when it does not read. */
    public static int getMinutes(String duration) {
        int[] hms = readDuration(duration);
        // Seconds are dropped: 02:00:59 gives 120.
        return hms[0] * 60 + hms[1];
    }

    /** The seconds part of a duration ("00:00:45" gives 45). */
    public static int getSeconds(String duration) {
        return readDuration(duration)[2];
    }

    /** A duration for a list row: "1h 5m", "12m 30s" or "45s". */
    public static String formatDuration(String duration) {
        int[] hms = readDuration(duration);
        if (hms[0] > 0) return hms[0] + "h " + hms[1] + "m";
        // An hour or more drops the seconds, so 01:00:10 gives 1h 0m; 00:00:00 gives 0s.
        return hms[1] > 0 ? hms[1] + "m " + hms[2] + "s" : hms[2] + "s";
    }

    private static int[] readDuration(String duration) {
        // String.valueOf turns null into the text null. Like any text without exactly three parts,
        // such as 05:30, it yields zeros.
        String[] parts = String.valueOf(duration).split(":");
        try {
            return parts.length == 3 ? new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])} : new int[3];
        } catch (NumberFormatException e) {
            return new int[3];
        }
    }

    /** A server date (UTC) in the pattern as a calendar; null when it does not parse. */
    public static java.util.Calendar toCalendar(String date, String pattern) {
        Date parsed = parseDate(date, pattern);
        if (parsed == null) return null;
        // The same instant as the UTC parse, but the calendar's fields read in the device's zone.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(parsed);
        return calendar;
    }
}
