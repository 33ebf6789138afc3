/*
 * Static checks and calculations for resume fields. Phone validation and duration text come from
 * ResumeAnalysisHelper. Age and day counts are computed with java.time after each date is turned
 * into a calendar date in the system zone. getCountrys reads country ids, and setPromptInfo sets a
 * tip shown when a field is empty.
 */
package kd.tsc.tsirm.business.domain.stdrsm.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 标准简历的字段校验与计算。
 */
public class ResumeUtil {

    /**
     * 是否为格式正确的手机号。
     */
    public static boolean checkPhone(String phone) {
        return ResumeAnalysisHelper.checkPhone(phone);
    }

    /**
     * 按出生日期计算到今天的周岁；没有出生日期时为 0。
     */
    public static int calculateAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        // YEARS.between counts whole years only, so a person one day short of their 24th birthday
        // gets 23.
        return (int) ChronoUnit.YEARS.between(toLocalDate(birthday), LocalDate.now());
    }

    /**
     * 国家（bd_country）的 id：常驻地可选到国家，不需至市级。
     */
    public static List<String> getCountrys() {
        List<String> countryIds = new ArrayList<>();
        // An empty filter array reads every bd_country row; the ids come back as strings.
        for (DynamicObject country : new HRBaseServiceHelper("bd_country").queryOriginalArray("id", new QFilter[0])) {
            countryIds.add(country.getString("id"));
        }
        return countryIds;
    }

    /**
     * 经历页面的填写提示：结束时间不填为“至今”。
     */
    public static void setPromptInfo(IFormView view) {
        view.updateControlMetadata("endingdate", Map.of("emptytip", ResManager.loadKDString("至今", "ResumeUtil_0",
                "tsc-tsirm-business")));
    }

    /**
     * 开始时间不晚于结束时间时为 true。
     */
    public static Boolean comPareDate(Date startDate, Date endingDate) {
        // Equal dates give true; both arguments must be non-null.
        return !startDate.after(endingDate);
    }

    /**
     * 开始时间到结束时间的天数。
     */
    public static int calculateDuration(Date startDate, Date endingDate) {
        // The result is negative when endingDate is before startDate, and days are counted in the
        // system zone's calendar.
        return (int) ChronoUnit.DAYS.between(toLocalDate(startDate), toLocalDate(endingDate));
    }

    private static LocalDate toLocalDate(Date date) {
        // Copying into a plain java.util.Date avoids java.sql.Date.toInstant, which throws
        // UnsupportedOperationException.
        return new Date(date.getTime()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * 经历的时长（如“2年3个月”）；没有结束时间时算到今天，没有开始时间时为空。
     */
    public static String getFormativeDuration(Date startDate, Date endingDate) {
        if (startDate == null) {
            return "";
        }
        // A null end date is measured up to the current moment.
        return ResumeAnalysisHelper.getWorkYearShow(ResumeAnalysisHelper.calMonthByStartDate(startDate,
                endingDate == null ? new Date() : endingDate));
    }
}
