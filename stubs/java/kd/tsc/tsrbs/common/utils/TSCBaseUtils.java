// Stand-in for the base-service application's small helpers.
package kd.tsc.tsrbs.common.utils;

public class TSCBaseUtils {

    /** The text, or "" for null. */
    public static String getString(String value) {
        return value == null ? "" : value;
    }

    /** The dotted path of these properties, e.g. "entryentity.advertid.id". */
    public static String getSelPropDot(String... properties) {
        return String.join(".", properties);
    }
}
