/*
 * Looks up active assignment rows in "hrpi_empposorgrel" (businessstatus "1") for the given
 * persons, optionally limited to admin orgs. Each row is flattened into a map of display names and
 * codes.
 */
package kd.tsc.tsirm.business.domain.operationmanage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 内部应聘台账人员的任职信息（hrpi_empposorgrel）。
 */
public class OperationManageEmployeeService {

    private static final String SELECT_FIELDS = "person,adminorg.name,apositiontype,position.name,stdposition.name,job.name";

    private OperationManageEmployeeService() {
    }

    /**
     * 人员在岗的任职经历，orgIds 不为空时只取这些行政组织下的；每条为 {person: 人员 id（Long）, adminorg: 行政组织,
     * apositiontype: 任职类型编码, position: 岗位, stdposition: 标准岗位, job: 职位}。
     */
    public static List<Map<String, Object>> queryEmpposorgrel(List<Long> personIds, List<Long> orgIds) {
        QFilter filter = new QFilter("person", "in", personIds).and(new QFilter("businessstatus", "=", "1"));
        // Only a null org list skips the org condition; an empty list still adds an "in"
        // condition.
        if (orgIds != null) {
            filter.and(new QFilter("adminorg", "in", orgIds));
        }
        List<Map<String, Object>> empPosOrgRels = new ArrayList<>();
        // Each row yields one map, so a person with two active assignments appears twice in the
        // result.
        for (DynamicObject rel : new HRBaseServiceHelper("hrpi_empposorgrel").queryOriginalArray(SELECT_FIELDS, filter.toArray())) {
            // Sized for the six keys put below.
            Map<String, Object> empPosOrgRel = new HashMap<>(8);
            empPosOrgRel.put("person", rel.getLong("person"));
            empPosOrgRel.put("adminorg", rel.getString("adminorg.name"));
            empPosOrgRel.put("apositiontype", rel.getString("apositiontype"));
            empPosOrgRel.put("position", rel.getString("position.name"));
            empPosOrgRel.put("stdposition", rel.getString("stdposition.name"));
            empPosOrgRel.put("job", rel.getString("job.name"));
            empPosOrgRels.add(empPosOrgRel);
        }
        return empPosOrgRels;
    }
}
