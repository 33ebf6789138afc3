/*
 * Converts between the two ways interview times are held: a form row with one date-time and a
 * duration in minutes, and a group record with a day date plus start and end as seconds of the
 * day. switchDateTime and overturnDateTime move values between the two, toDateTime and toLocalDate
 * anchor times to a day in the system default zone, and the other methods format, parse or compare
 * dates.
 */
package kd.tsc.tsirm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 面试日期时间工具：面试日期与当天秒数（开始、结束时间）的换算与格式化。
 */
public class IntvDateUtil {

    /** 一天中的最后一秒 */
    public static final Integer MAX_SECOND_OF_DAY = 86399;

    /** 一分钟的毫秒数（面试时长以分钟计） */
    public static final Integer TIME_NUM = 60000;

    private IntvDateUtil() {
    }

    /**
     * 按格式把日期时间格式化为文本；没有日期时为空文本。
     */
    public static String getDate2Str(String pattern, Date date) {
        // Uses the default locale, whereas getIntvDate formats with Locale.ROOT.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 把当天秒数格式化为时间，如 32400 按 HH:mm 为 09:00。
     */
    public static String formatTime(Long seconds, String pattern) {
        // Null counts as 0, and values past the end of the day are capped at 86399, so 90000 with
        // HH:mm gives 23:59.
        LocalTime time = LocalTime.ofSecondOfDay(seconds == null ? 0L : Math.min(seconds, MAX_SECOND_OF_DAY));
        return time.format(java.time.format.DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 按格式解析日期时间文本；解析不了时为 null。
     */
    public static Date parseDateTimeStr(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ROOT).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 按格式解析日期文本；解析不了时为 null。
     */
    public static Date parseDateStr(String text, String pattern) {
        // Same parsing as parseDateTimeStr; the pattern alone decides whether a time part is read.
        return parseDateTimeStr(text, pattern);
    }

    /**
     * 面试日期，yyyy-MM-dd；日期为空时为空文本。
     */
    public static String getIntvDate(Date date) {
        return getIntvDate(date, "yyyy-MM-dd");
    }

    /**
     * 按格式格式化面试日期；日期为空时为空文本。
     */
    public static String getIntvDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.ROOT).format(date);
    }

    /**
     * 日期当天的零点。
     */
    public static Date getStartDate(Date date) {
        // Uses the default time zone, like the system default zone in toDateTime.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 日期是星期几，如“星期一”。
     */
    public static String parseDayOfWeek(Date date) {
        if (date == null) {
            return "";
        }
        String[] days = ResManager.loadKDString("星期一,星期二,星期三,星期四,星期五,星期六,星期日", "IntvDateUtil_0",
                "tsc-tsirm-common").split(",");
        // getValue runs from 1 (Monday) to 7 (Sunday), so subtracting 1 indexes the list, which
        // starts with Monday.
        return days[toLocalDate(date).getDayOfWeek().getValue() - 1];
    }

    /**
     * 面试（日期+开始秒数）已开始时为 true。
     */
    public static boolean intvTimeIsBeforeNow(Date intvDate, long startSeconds) {
        // A null date gives false; otherwise the date plus startSeconds is compared with the
        // current time.
        return intvDate != null && toDateTime(intvDate, startSeconds).before(new Date());
    }

    /**
     * 面试日期与当天秒数合成的时刻。
     */
    public static Date toDateTime(Date intvDate, long seconds) {
        // Starts at midnight and adds the seconds, so values beyond 86400 roll into the next day.
        LocalDateTime dateTime = toLocalDate(intvDate).atStartOfDay().plusSeconds(seconds);
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * 把表单行的面试时间（intvdatetime）与时长（groupduration，分钟）写成分组的日期、开始与结束秒数。
     */
    public static void switchDateTime(DynamicObject formRow, DynamicObject group) {
        Date dateTime = formRow.getDate("intvdatetime");
        if (dateTime == null) {
            return;
        }
        LocalDateTime local = LocalDateTime.ofInstant(dateTime.toInstant(), ZoneId.systemDefault());
        // 09:30 gives 34200; with a 45-minute duration the end is 34200 + 2700 = 36900.
        long start = local.toLocalTime().toSecondOfDay();
        // intvdate keeps midnight of the day, so the time of day lives only in the two second
        // fields.
        group.set("intvdate", getStartDate(dateTime));
        group.set("intvstarttime", start);
        group.set("intvendtime", start + formRow.getInt("groupduration") * 60L);
    }

    /**
     * 把分组的日期、开始与结束秒数写回表单行的面试时间与时长（分钟）。
     */
    public static void overturnDateTime(DynamicObject group, DynamicObject formRow) {
        Date intvDate = group.getDate("intvdate");
        if (intvDate == null) {
            return;
        }
        formRow.set("intvdatetime", toDateTime(intvDate, group.getLong("intvstarttime")));
        // Integer division back to minutes: 36900 − 34200 = 2700 seconds gives 45, and any
        // leftover seconds are dropped.
        formRow.set("groupduration", (int) ((group.getLong("intvendtime") - group.getLong("intvstarttime")) / 60));
    }

    /**
     * 消息中的面试时间，如“2026-12-20 09:00-10:00”。
     */
    public static String msgIntvDate(Date intvDateTime, String groupDuration) {
        // The duration text is trimmed and parsed as minutes, so a start of 09:00 with " 60 " ends
        // at 09:00 + 60 × 60000 ms = 10:00. Non-numeric text throws NumberFormatException.
        Date end = new Date(intvDateTime.getTime() + Long.parseLong(groupDuration.trim()) * TIME_NUM);
        return getIntvDate(intvDateTime, "yyyy-MM-dd HH:mm") + "-" + getIntvDate(end, "HH:mm");
    }

    private static LocalDate toLocalDate(Date date) {
        // The day of the instant in the system default zone.
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).toLocalDate();
    }
}
