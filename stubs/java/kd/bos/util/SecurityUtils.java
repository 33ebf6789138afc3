// Stand-in for the platform's security helpers: HTML-encodes text that goes into a page.
package kd.bos.util;

public class SecurityUtils {

    /** The text with &, <, >, " and ' written as HTML entities. */
    public static String htmlEncode(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
