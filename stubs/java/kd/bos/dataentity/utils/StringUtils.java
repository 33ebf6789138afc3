// Stand-in for the platform's string helper.
package kd.bos.dataentity.utils;

public class StringUtils {

    /** The text from a place on; "" past its end, null for null. */
    public static String substring(String s, int start) {
        return s == null ? null : s.substring(Math.max(0, Math.min(start, s.length())));
    }

    /** The part of s after the first separator ("" when s has none). */
    public static String substringAfter(String s, String separator) {
        int i = s == null ? -1 : s.indexOf(separator);
        return i < 0 ? "" : s.substring(i + separator.length());
    }

    public static boolean equals(String a, String b) {
        return java.util.Objects.equals(a, b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean startsWith(String s, String prefix) {
        return s != null && s.startsWith(prefix);
    }

    /** The texts of the values, joined by the separator. */
    public static String join(Object[] values, String separator) {
        return java.util.Arrays.stream(values).map(String::valueOf).collect(java.util.stream.Collectors.joining(separator));
    }
}
