/*
 * Builds the candidate detail card for the application file list from one application resume: the
 * resume record gives photo, gender, age and working years, then its education and work rows are
 * queried by the rsm reference and one education row and two work rows are copied into an
 * AppFileListDetailViewVO. Dates become text in the two private helpers, and month counts become
 * display text through ResumeAnalysisHelper.getWorkYearShow.
 */
package kd.tsc.tsirm.business.domain.appfile.list;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.list.entity.AppFileListDetailViewVO;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 应聘档案列表旁的候选人详情卡片。
 */
public class AppFileListViewDetailHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 按应聘简历 id 取详情卡片的内容：头像、性别、年龄、工作年限，第一条教育经历，开始时间最近的两段工作经历；简历不存在时为 null。
     */
    public static AppFileListDetailViewVO getAppFileListDetailViewVOByAppRsmId(Long appRsmId) {
        DynamicObject rsm = RsmHelper.findOne(appRsmId);
        if (rsm == null) {
            return null;
        }
        AppFileListDetailViewVO detail = new AppFileListDetailViewVO();
        detail.setHeadAddress(rsm.getString("photo"));
        detail.setSex(rsm.getString("gender.name"));
        long age = rsm.getLong("age");
        // An age of 0 or less shows an empty string; otherwise the age fills the %s of the loaded
        // text.
        detail.setAge(age > 0 ? ResManager.loadKDString("%s岁", "AppFileListViewDetailHelper_0", PROJECT, age) : "");
        // workingyears holds months, the unit AppFileListHelper's working years filter uses, and
        // is narrowed to int here.
        detail.setWorkYears(ResumeAnalysisHelper.getWorkYearShow((int) rsm.getLong("workingyears")));

        QFilter[] rsmFilter = {new QFilter("rsm", "=", appRsmId)};
        DynamicObject[] eduExps = new HRBaseServiceHelper("tsirm_srrsmeduexp")
                .queryOriginalArray("schoolname.name,specialtyname,education.name", rsmFilter);
        // The query sets no order, so the row used is whichever comes back first; with no rows
        // school, major and degree stay null.
        if (eduExps.length > 0) {
            detail.setSchool(eduExps[0].getString("schoolname.name"));
            detail.setMajor(eduExps[0].getString("specialtyname"));
            detail.setDegree(eduExps[0].getString("education.name"));
        }

        DynamicObject[] workExps = new HRBaseServiceHelper("tsirm_srrsmworkexp")
                .queryOriginalArray("companyname,positionname,startdate,endingdate", rsmFilter);
        // Sorted newest start first; reversing a nullsFirst comparator puts rows with no start
        // date last, so starts d1 before d2 plus one missing sort as d2, d1, missing.
        Arrays.sort(workExps, Comparator.comparing((DynamicObject workExp) -> (Date) workExp.get("startdate"),
                Comparator.nullsFirst(Comparator.naturalOrder())).reversed());
        if (workExps.length > 0) {
            detail.setCompanyNameFirst(workExps[0].getString("companyname"));
            detail.setPositionFirst(workExps[0].getString("positionname"));
            detail.setWorkTimeFirst(getWorkTime(workExps[0]));
            detail.setWorkTimeCountFirst(getWorkTimeCount(workExps[0]));
        }
        // With only one work row the second slot stays null.
        if (workExps.length > 1) {
            detail.setCompanyNameSecond(workExps[1].getString("companyname"));
            detail.setPositionSecond(workExps[1].getString("positionname"));
            detail.setWorkTimeSecond(getWorkTime(workExps[1]));
            detail.setWorkTimeCountSecond(getWorkTimeCount(workExps[1]));
        }
        return detail;
    }

    /**
     * 起止时间，如“2019-03-01~2021-05-31”，没有结束日期时为“2019-03-01~至今”。
     */
    private static String getWorkTime(DynamicObject workExp) {
        Date startDate = (Date) workExp.get("startdate");
        Date endDate = (Date) workExp.get("endingdate");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // A missing start date gives text that begins with the tilde.
        String start = startDate == null ? "" : format.format(startDate);
        String end = endDate == null ? ResManager.loadKDString("至今", "AppFileListViewDetailHelper_1", PROJECT) : format.format(endDate);
        return start + "~" + end;
    }

    /**
     * 工作时长，从开始日期到结束日期（没有时到今天）的月数的展示文本。
     */
    private static String getWorkTimeCount(DynamicObject workExp) {
        Date startDate = (Date) workExp.get("startdate");
        if (startDate == null) {
            return "";
        }
        Date endDate = (Date) workExp.get("endingdate");
        LocalDate start = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // Dates convert through the server's default time zone and an open-ended job counts to
        // today; toTotalMonths counts whole months, so from the 15th of one month to the 14th two
        // months later gives 1.
        LocalDate end = endDate == null ? LocalDate.now() : endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return ResumeAnalysisHelper.getWorkYearShow((int) Period.between(start, end).toTotalMonths());
    }
}
