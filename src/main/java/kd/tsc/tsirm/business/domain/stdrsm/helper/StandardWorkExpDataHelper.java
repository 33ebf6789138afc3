/*
 * Reads tsirm_stdworkexp rows, either one by primary key or the latest job of a standard resume.
 * The latest job is found by sorting on startdate descending and taking the first row.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历的工作经历（tsirm_stdworkexp）。
 */
public class StandardWorkExpDataHelper {

    /**
     * 按 id 取工作经历，没有时为 null。
     */
    public static DynamicObject findStdWorkExp(long id) {
        return new HRBaseServiceHelper("tsirm_stdworkexp").queryOne(id);
    }

    /**
     * 标准简历最近的一段工作经历（开始时间最晚），没有时为 null。
     */
    public static DynamicObject queryRecentWorkExp(long stdRsmId) {
        // Only id, startdate and city are loaded, so the returned row carries no other fields.
        DynamicObject[] workExps = new HRBaseServiceHelper("tsirm_stdworkexp").query("id,startdate,city",
                new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)}, "startdate desc");
        return workExps.length == 0 ? null : workExps[0];
    }
}
