// Stand-in for the HR base platform's string helper.
package kd.hr.hbp.common.util;

public class HRStringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean endsWithIgnoreCase(String s, String suffix) {
        return s != null && suffix != null && s.toLowerCase(java.util.Locale.ROOT).endsWith(suffix.toLowerCase(java.util.Locale.ROOT));
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The text before the last separator; the whole text when there is none. */
    public static String substringBeforeLast(String s, String separator) {
        int at = s == null ? -1 : s.lastIndexOf(separator);
        return at < 0 ? s : s.substring(0, at);
    }
}
