package kd.tsc.tsirm.business.domain.stdrsm.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 候选人详情页面的数据：最近一段工作经历。
 */
public class CandidateDetailPageHelper {

    /**
     * 简历（或版本）最近一段工作经历的企业名称，没有时为 null。
     */
    public static String getCompany(long stdRsmId) {
        DynamicObject latest = latestWork(stdRsmId);
        return latest == null ? null : latest.getString("companyname");
    }

    /**
     * 简历（或版本）最近一段工作经历的职位名称，没有时为 null。
     */
    public static String getRecentPosition(long stdRsmId) {
        DynamicObject latest = latestWork(stdRsmId);
        return latest == null ? null : latest.getString("positionname");
    }

    private static DynamicObject latestWork(long stdRsmId) {
        DynamicObject[] works = new HRBaseServiceHelper("tsirm_stdworkexp").queryOriginalArray("companyname,positionname,startdate",
                new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)}, "startdate desc");
        return works.length == 0 ? null : works[0];
    }
}
