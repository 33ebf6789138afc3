// Stand-in for the platform's log factory: one silent log for every class.
package kd.bos.logging;

public class LogFactory {

    private static final Log LOG = new Log();

    public static Log getLog(Class<?> type) {
        return LOG;
    }
}
