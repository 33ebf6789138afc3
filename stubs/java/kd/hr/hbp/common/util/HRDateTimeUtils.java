// Stand-in for the HR base platform's date helper.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {

    /** The date as yyyy-MM-dd HH:mm:ss. */
    public static String format(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date localDateTime2Date(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /** Milliseconds from the first date to the second. */
    public static long dateDiff(Date from, Date to) {
        return to.getTime() - from.getTime();
    }
}
