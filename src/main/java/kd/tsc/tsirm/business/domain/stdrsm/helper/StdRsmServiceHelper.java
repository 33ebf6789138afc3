/*
 * Reads standard resumes and rows linked to them through HRBaseServiceHelper queries: a resume by
 * id, the resume that a merged one points to through its mid field, the ids of every resume whose
 * mid is a given id, the employee CV bound to a resume, and the rows of one experience entity
 * sorted by CandidateSortUtil. Each method is static and works on its own, with no state shared
 * except the tsirm_stdrsm helper.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.util.talentpool.CandidateSortUtil;

/**
 * 标准简历的查询：主简历、版本、合并到主简历的简历与员工简历。
 */
public class StdRsmServiceHelper {

    /**
     * Used by getStdRsmDy and getMidStdRsmIds; isExists builds its own helper for the same entity.
     */
    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    /**
     * 按 id 取标准简历的主简历：该简历已合并到另一份简历（mid）时取那一份；没有时为 null。
     */
    public static DynamicObject getStdRsmByMid(String entityNumber, Long stdRsmId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DynamicObject stdRsm = helper.queryOne(stdRsmId);
        // A mid of 0, or a mid equal to the resume's own id, marks the resume as its own main
        // resume, so it is returned as read. For example, id 5 with mid 9 returns record 9, and
        // the mid of record 9 is not followed any further.
        if (stdRsm != null && stdRsm.getLong("mid") != 0L && stdRsm.getLong("mid") != stdRsmId) {
            return helper.queryOne(stdRsm.getLong("mid"));
        }
        return stdRsm;
    }

    /**
     * 按 id 取标准简历（主简历或其版本），没有时为 null。
     */
    public static DynamicObject getStdRsmDy(Long stdRsmId) {
        return STD_RSM_HELPER.queryOne(stdRsmId);
    }

    /**
     * 主简历为 mid 的标准简历（主简历本身与合并到它的简历）。
     */
    public static DynamicObject[] getMidStdRsmIds(Long mid) {
        return STD_RSM_HELPER.queryOriginalArray("id", new QFilter[] {new QFilter("mid", "=", mid)});
    }

    /**
     * 标准简历对应的员工简历，没有时为 null。
     */
    public static DynamicObject getCVDy(Long stdRsmId) {
        return new HRBaseServiceHelper("tsirm_empcv").queryOne(new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)});
    }

    /**
     * 标准简历某一经历（教育、工作、项目等实体）的各条，按开始时间、结束时间与创建时间排序。
     */
    public static List<DynamicObject> getEntryDysOrdered(String entityNumber, Long stdRsmId) {
        DynamicObject[] dys = new HRBaseServiceHelper(entityNumber).loadDynamicObjectArray(new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)});
        // An empty array skips the sort and returns a new mutable empty list.
        return dys.length == 0 ? new ArrayList<>() : CandidateSortUtil.sortExperience(dys, "startdate", "endingdate", "createtime");
    }

    /**
     * 是否有满足条件的标准简历。
     */
    public static boolean isExists(QFilter[] filters) {
        return new HRBaseServiceHelper("tsirm_stdrsm").queryOne(filters) != null;
    }
}
