/*
 * Reads the whole operations-team member table without a filter, returning each row's id and
 * employee id ordered by member id.
 */
package kd.tsc.tsirm.business.domain.operationmanage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 运营团队成员：每个成员一行（tsirm_operateemployee，员工 employee）。
 */
public class OperateEmployeeService {

    private static final String ENTITY = "tsirm_operateemployee";

    private OperateEmployeeService() {
    }

    /**
     * 当前的运营团队成员，按成员 id 排序。
     */
    public static DynamicObject[] query() {
        return new HRBaseServiceHelper(ENTITY).queryOriginalArray("id,employee.id", new QFilter[0], "id");
    }
}
