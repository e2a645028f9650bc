/*
 * Static helpers for the screens: text and id checks, mm:ss durations, a visibility flag, a short
 * shake, and the device country's calling code looked up in a string-array resource.
 */
package co.valmera.app.ui.common.utils;

import co.valmera.app.utils.AppConstants;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Whitespace-only text is invalid here, while isNotEmpty accepts it.
     */
    public static boolean isValid(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean isTypeStudent(int userType) {
        return userType == AppConstants.UserType.STUDENT.getValue();
    }

    // Profiles (A07): a parent's number is saved with the calling code of the device's country.
    /** The calling code ("91") of the SIM's (else the locale's) country, from R.array.country_calling_codes; "91" when unknown. */
    public static String getCountryZipCode(android.content.Context context) {
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // No telephony service or an empty SIM country falls back to the default locale's country.
        String iso = telephony == null ? "" : telephony.getSimCountryIso();
        if (iso == null || iso.isEmpty()) iso = java.util.Locale.getDefault().getCountry();
        for (String entry : context.getResources().getStringArray(co.valmera.gca.R.array.country_calling_codes)) {
            // Entries are read as "code,iso" and matched ignoring case, so a lowercase SIM code
            // and an uppercase locale code both match; the first match wins.
            String[] codeAndIso = entry.split(",");
            if (codeAndIso[1].equalsIgnoreCase(iso)) return codeAndIso[0];
        }
        return "91";
    }

    // Players (A19): the online player's texts and views.
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /** An id the server gave (above 0; -1 stands for none). */
    public static boolean isValid(int id) {
        return id > 0;
    }

    /** Milliseconds as minutes and seconds: 83000 gives "01:23" (negative counts as 0). */
    public static String formatDuration(long millis) {
        // Minutes do not roll into hours: 3723000 ms is 3723 s, giving "62:03".
        long seconds = Math.max(0, millis) / 1000;
        return String.format(java.util.Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int getVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no room.
        return visible ? android.view.View.VISIBLE : android.view.View.GONE;
    }

    // The course store (A21): a view shaken sideways to draw the eye to it.
    public static void animate(android.view.View view) {
        // Shifts 12 pixels right and back in six 50 ms passes, the first plus five alternating
        // repeats, ending where it began after 300 ms.
        android.view.animation.TranslateAnimation shake = new android.view.animation.TranslateAnimation(0, 12, 0, 0);
        shake.setDuration(50);
        shake.setRepeatCount(5);
        shake.setRepeatMode(android.view.animation.Animation.REVERSE);
        view.startAnimation(shake);
    }
}
