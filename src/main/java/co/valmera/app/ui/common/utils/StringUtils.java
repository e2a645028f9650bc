package co.valmera.app.ui.common.utils;

import co.valmera.app.utils.AppConstants;

public final class StringUtils {
    private StringUtils() {
    }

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
        String iso = telephony == null ? "" : telephony.getSimCountryIso();
        if (iso == null || iso.isEmpty()) iso = java.util.Locale.getDefault().getCountry();
        for (String entry : context.getResources().getStringArray(co.valmera.gca.R.array.country_calling_codes)) {
            String[] codeAndIso = entry.split(",");
            if (codeAndIso[1].equalsIgnoreCase(iso)) return codeAndIso[0];
        }
        return "91";
    }
}
