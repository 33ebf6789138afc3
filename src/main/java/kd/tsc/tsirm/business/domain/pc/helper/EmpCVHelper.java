/*
 * Reads employee resume account relations from "tsirm_empcvrel" and saves employee resumes to
 * "tsirm_empcv". A relation holds an account and an entry list of resume ids; getEmpCVId resolves
 * an account to the first resume id through queryEmpCVRel.
 */
package kd.tsc.tsirm.business.domain.pc.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.KResumeBO;

/**
 * 员工简历（tsirm_empcv）与其账号关系（tsirm_empcvrel：账号 account，分录 entryentity 的简历 cvid）。
 */
public class EmpCVHelper {

    private static final HRBaseServiceHelper REL_HELPER = new HRBaseServiceHelper("tsirm_empcvrel");

    /**
     * 该字段为该值的账号关系（整行），没有时为 null。
     */
    public static DynamicObject queryEmpCVRel(String field, Object value) {
        // The first query finds a matching row by any field; the second reloads it by primary key
        // to get the whole row, including its entries.
        DynamicObject rel = REL_HELPER.queryOne(new QFilter[] {new QFilter(field, "=", value)});
        return rel == null ? null : REL_HELPER.queryOne(rel.getPkValue());
    }

    /**
     * 该账号（用户）的员工简历 id，没有时为 null。
     */
    public static Long getEmpCVId(Long userId) {
        DynamicObject rel = queryEmpCVRel("account", userId);
        if (rel == null) {
            return null;
        }
        DynamicObjectCollection cvs = rel.getDynamicObjectCollection("entryentity");
        // Only the first entry is used; a relation with no entries gives null.
        return cvs.isEmpty() ? null : cvs.get(0).getLong("cvid");
    }

    /**
     * 保存员工简历的主数据。
     */
    public static void saveEmpCV(KResumeBO resumeBO) {
        new HRBaseServiceHelper("tsirm_empcv").saveOne(resumeBO.getData());
    }
}
