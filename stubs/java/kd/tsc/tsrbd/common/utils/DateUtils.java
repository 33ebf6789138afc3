// Stand-in for the base-data application's date helper: a period's first day (from the host's today) and day bounds as text.
package kd.tsc.tsrbd.common.utils;

import java.time.DayOfWeek;
import java.time.LocalDate;

import host.Host;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

public class DateUtils {

    /** The first day of a period that ends today (the next three months: today); null for none. */
    public static LocalDate getByPeriod(DatePeriodEnum period) {
        LocalDate today = Host.current().today();
        if (period == null) {
            return null;
        }
        switch (period) {
            case THIS_WEEK:
                return today.with(DayOfWeek.MONDAY);
            case THIS_MONTH:
                return today.withDayOfMonth(1);
            case PAST_THREE_MONTH:
                return today.minusMonths(3);
            case PAST_ONE_YEAR:
                return today.minusYears(1);
            default:
                return today;
        }
    }

    /** "yyyy-MM-dd 00:00:00" of a day; "" for none. */
    public static String getDayStartTime(LocalDate day) {
        return day == null ? "" : day + " 00:00:00";
    }

    /** "yyyy-MM-dd 23:59:59" of a day; "" for none. */
    public static String getDayEndTime(LocalDate day) {
        return day == null ? "" : day + " 23:59:59";
    }

    /** The date as a local date-time of the host's zone; null for none. */
    public static java.time.LocalDateTime getLocalDateTimeByDate(java.util.Date date) {
        return date == null ? null : java.time.LocalDateTime.ofInstant(date.toInstant(), java.time.ZoneId.systemDefault());
    }

    /** The local date-time as a date of the host's zone; null for none. */
    public static java.util.Date getDateByLocalDateTime(java.time.LocalDateTime dateTime) {
        return dateTime == null ? null : java.util.Date.from(dateTime.atZone(java.time.ZoneId.systemDefault()).toInstant());
    }

    /** The date in the pattern given (e.g. "yyyy-MM-dd"); null for none. */
    public static String formatDate(java.util.Date date, String pattern) {
        return date == null ? null : new java.text.SimpleDateFormat(pattern).format(date);
    }

    /** Seconds since midnight as "HH:mm:ss". */
    public static String secondToTime(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
