/*
 * After the save transaction, rewrites the operations-team member table to match the JSON list of
 * employee ids carried on each saved configuration. Rows for employees not in the list are deleted
 * first, then rows are created for listed employees not yet present. A configuration with empty
 * employees text leaves the table untouched.
 */
package kd.tsc.tsirm.business.domain.operationmanage;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 运营团队成员配置的保存（customsave）：按表单的 employees（员工 id 的 JSON 文本）重写成员行。
 */
public class OperateEmployeeSaveOp extends AbstractOperationServicePlugIn {

    private static final String ENTITY = "tsirm_operateemployee";

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        for (DynamicObject config : e.getDataEntities()) {
            String employees = config.getString("employees");
            if (HRStringUtils.isEmpty(employees)) {
                continue;
            }
            List<Long> employeeIds = SerializationUtils.fromJsonStringToList(employees, Long.class);
            HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
            // The delete filter has no condition tying it to the configuration, so it applies to
            // every row of the member table.
            helper.deleteByFilter(new QFilter[] {new QFilter("employee", "not in", employeeIds)});
            for (DynamicObject kept : helper.query("employee", new QFilter[0])) {
                // List.remove(Object) drops the first equal id: with [1,2,3] and stored members 1
                // and 2, only 3 is left to insert.
                employeeIds.remove(Long.valueOf(kept.getLong("employee")));
            }
            // Each remaining id becomes a new member row saved on its own.
            for (Long employeeId : employeeIds) {
                DynamicObject member = helper.generateEmptyDynamicObject();
                member.set("employee", employeeId);
                helper.saveOne(member);
            }
        }
    }
}
