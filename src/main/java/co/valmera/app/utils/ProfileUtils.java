/*
 * Tells whether a profile value holds anything besides whitespace; null counts as empty.
 */
package co.valmera.app.utils;

/** Checks of profile values. */
public final class ProfileUtils {
    private ProfileUtils() {
    }

    public static boolean isTextNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
