/*
 * Reads and writes employee resumes and their publishing-scope rows, which link a resume (rsm) to
 * an org. Replacing a scope takes three steps: delete all rows for the resume, build new rows with
 * generateRsmPubScope, and save them with insertRsmPubScope. Both helpers are static and shared.
 */
package kd.tsc.tsirm.business.domain.pc.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 员工简历的公开范围（tsirm_rsmpubscope：简历 rsm、组织 org）与简历、任职信息的读写。
 */
public class RsmPubScopeHelper {

    private static final HRBaseServiceHelper CV_HELPER = new HRBaseServiceHelper("tsirm_empcv");

    private static final HRBaseServiceHelper SCOPE_HELPER = new HRBaseServiceHelper("tsirm_rsmpubscope");

    /**
     * 按 id 取员工简历，没有时为 null。
     */
    public static DynamicObject selectEmpCvById(Long empCvId) {
        return CV_HELPER.queryOne(empCvId);
    }

    /**
     * 员工简历对应员工（人员 empid）在岗的任职（公司、部门、岗位），没有时为 null。
     */
    public static DynamicObject selectEmpCvPosOrgRel(Long empCvId) {
        // Finds the account relation whose entry holds this resume id, then reads its empid as the
        // person for the assignment lookup.
        DynamicObject rel = EmpCVHelper.queryEmpCVRel("entryentity.cvid", empCvId);
        if (rel == null) {
            return null;
        }
        // Only an active assignment row (businessstatus "1") of that person is returned.
        return new HRBaseServiceHelper("hrpi_empposorgrel").queryOne(new QFilter[] {
            new QFilter("person", "=", rel.getLong("empid")), new QFilter("businessstatus", "=", "1")});
    }

    /**
     * 员工简历的公开范围（指定的组织）。
     */
    public static List<DynamicObject> selectRsmPubScopeListByEmpCvId(Long empCvId) {
        return Arrays.asList(SCOPE_HELPER.query("id,org", new QFilter[] {new QFilter("rsm", "=", empCvId)}));
    }

    /**
     * 删去员工简历的公开范围。
     */
    public static void deleteRsmPubScopeByEmpCvId(Long empCvId) {
        // Removes every scope row of the resume, not just selected orgs.
        SCOPE_HELPER.deleteByFilter(new QFilter[] {new QFilter("rsm", "=", empCvId)});
    }

    /**
     * 新的一条公开范围。
     */
    public static DynamicObject generateRsmPubScope() {
        return SCOPE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 保存公开范围。
     */
    public static void insertRsmPubScope(DynamicObject[] rsmPubScopes) {
        // Saves each scope row with its own saveOne call.
        Arrays.stream(rsmPubScopes).forEach(SCOPE_HELPER::saveOne);
    }

    /**
     * 保存员工简历。
     */
    public static void updateEmpCv(DynamicObject empCv) {
        CV_HELPER.updateOne(empCv);
    }
}
