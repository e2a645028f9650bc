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
}
