// Stand-in for the base-service application's resume analysis helper: work-year texts, month counts and the phone number check.
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import host.Host;
import kd.bos.dataentity.resource.ResManager;

public class ResumeAnalysisHelper {

    /** A number of months as "N年M个月"; "" under a month. */
    public static String getWorkYearShow(int workMonths) {
        StringBuilder show = new StringBuilder();
        if (workMonths / 12 > 0) {
            show.append(ResManager.loadKDString("%s年", "ResumeAnalysisHelper_0", "tsc-tsrbs-business", workMonths / 12));
        }
        if (workMonths % 12 > 0) {
            show.append(ResManager.loadKDString("%s个月", "ResumeAnalysisHelper_1", "tsc-tsrbs-business", workMonths % 12));
        }
        return show.toString();
    }

    /** The whole months from a start date to today (the host's day); 0 without a start. */
    public static int calMonthByStartDate(Date startDate) {
        return startDate == null ? 0 : calMonthByStartDate(startDate, Date.from(Host.current().today().atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    /** The whole years from a birthday to today (the host's day). */
    /** Whether an experience's end date (endingdate), when given, is not before its start date (startdate). */
    public static boolean checkStartEndDate(kd.bos.dataentity.entity.DynamicObject exp) {
        Date start = exp.getDate("startdate");
        Date end = exp.getDate("endingdate");
        return start == null || end == null || !end.before(start);
    }

    public static int calculateAge(Date birthday) {
        return (int) ChronoUnit.YEARS.between(birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), Host.current().today());
    }

    /** Whether the text is an e-mail address. */
    public static boolean checkEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** Whether the text is a phone number: digits, optionally after "+" and a country code with "-", 7 to 20 digits in all. */
    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("(\\+\\d{1,4}-)?\\d{7,20}");
    }

    /** The whole months from a start date to an end date; an end in 2999 (the resumes' "to now") counts to today (the host's day). */
    public static int calMonthByStartDate(Date startDate, Date endDate) {
        java.time.LocalDate end = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return (int) ChronoUnit.MONTHS.between(startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                end.getYear() == 2999 ? Host.current().today() : end);
    }
}
