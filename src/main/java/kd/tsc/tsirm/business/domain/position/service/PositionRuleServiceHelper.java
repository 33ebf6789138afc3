/*
 * Gives access to position rules and unallocated resumes. Rule listing delegates to
 * PositionRuleHelper.listByPosition, deletion filters tsirm_positionrule by id, and the resume
 * query reuses the unallocated filter from UnAllocateRsmHelper.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.unallocate.UnAllocateRsmHelper;

/**
 * 职位简历分配规则（tsirm_positionrule）的查询与删除，及规则要分配的简历。
 */
public class PositionRuleServiceHelper {

    private static final String POSITION_RULE = "tsirm_positionrule";

    private static final PositionRuleServiceHelper INSTANCE = new PositionRuleServiceHelper();

    public static PositionRuleServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 职位的规则，按创建顺序。
     */
    public List<DynamicObject> selectPositionRuleByPositionId(Long positionId) {
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove elements.
        return Arrays.asList(new PositionRuleHelper().listByPosition(positionId));
    }

    /**
     * 规则要分配的简历：待分配的简历（tsirm_srrsm）。
     */
    public DynamicObject[] getRsmObjsByPositionId(Long positionId) {
        // Loads just the id column under the unallocated-resume filter.
        return new HRBaseServiceHelper("tsirm_srrsm").queryOriginalArray("id",
                new QFilter[] {UnAllocateRsmHelper.getUnAllocatedQFilter()});
    }

    /**
     * 删除规则。
     */
    public void deleteById(Long ruleId) {
        // Deletes by filter, so an id with no matching row deletes nothing.
        new HRBaseServiceHelper(POSITION_RULE).deleteByFilter(new QFilter[] {new QFilter("id", "=", ruleId)});
    }
}
