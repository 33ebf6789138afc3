// Stand-in for the platform's string utility of its SQL layer.
package kd.bos.ksql.util;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
