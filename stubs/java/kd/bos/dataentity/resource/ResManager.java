// Stand-in for the platform's resource manager: a text is its default text, formatted with its arguments.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    /** The older form: the default text as it is. */
    public static String LoadKDString(String text, String resourceId) {
        return text;
    }
}
