/*
 * Stateless static checks on server flags and list positions; none throws on null input.
 */
package co.valmera.app.ui.common.helpers;

/** Checks on the flags and indexes the server and lists hand over. */
public final class StringUtils2 {
    private StringUtils2() {
    }

    /** "1" and "true" (any case) are true; anything else, null included, is false. */
    public static boolean isTrue(String flag) {
        // Whitespace is trimmed first, so " 1" and "TRUE " count as true, while "yes" and "2" do
        // not.
        return flag != null && (flag.trim().equals("1") || flag.trim().equalsIgnoreCase("true"));
    }

    /** An index found in a list: not -1. */
    public static boolean isValidIndex(int index) {
        // Any negative value, not only -1, counts as not found.
        return index >= 0;
    }

    public static boolean isValid(int index) {
        // The same check as isValidIndex under another name.
        return isValidIndex(index);
    }

    // Web view (A19): a YesNo flag (1) that is on.
    public static boolean isEnabled(int flag) {
        return flag == 1;
    }

    // Videos (A18): a video the YouTube player plays ("youtube", "youtube_html", "youtube_live").
    public static boolean isYoutubeType(String type) {
        // The prefix match is case-sensitive: "YouTube" fails.
        return type != null && type.startsWith("youtube");
    }
}
