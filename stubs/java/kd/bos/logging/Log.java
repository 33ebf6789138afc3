// Stand-in for the platform's log: the host keeps no log, so its lines go nowhere.
package kd.bos.logging;

public class Log {

    public void info(String format, Object... args) {
    }

    public void warn(String format, Object... args) {
    }

    public void error(String format, Object... args) {
    }

    public void error(Throwable e) {
    }
}
