/*
 * Works out which standard resumes the current user may view. The user's permitted organizations
 * for the view item on tsirm_stdrsm are fetched once, then each resume's createorg is tested
 * against them unless the user has permission on all organizations. A second method maps employee
 * person ids to the resumes bound to those employees. The singleton holds no state.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历的公共服务：候选人的查看权限。
 */
public class StdRsmCommonService {

    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private static final StdRsmCommonService INSTANCE = new StdRsmCommonService();

    public static StdRsmCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户是否有该候选人的查看权限。
     */
    public boolean queryStdRsmViewPermission(Long stdRsmId) {
        // An id missing from the result counts as no permission.
        return queryStdRsmViewPermission(List.of(stdRsmId)).getOrDefault(stdRsmId, false);
    }

    /**
     * 当前用户对各候选人是否有查看权限：有标准简历查看权限且其范围含候选人的创建组织。
     */
    public Map<Long, Boolean> queryStdRsmViewPermission(List<Long> stdRsmIds) {
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "01", "tsirm",
                "tsirm_stdrsm", PERM_ITEM_VIEW);
        Set<Long> orgIds = new HashSet<>(permOrgs.getHasPermOrgs());
        Map<Long, Boolean> permissions = new LinkedHashMap<>(stdRsmIds.size());
        // Every requested id starts as false, so ids with no matching resume row stay false, and
        // the result keeps the input order.
        stdRsmIds.forEach(id -> permissions.put(id, false));
        for (DynamicObject stdRsm : new HRBaseServiceHelper("tsirm_stdrsm").queryOriginalArray("id,createorg",
                new QFilter[] {new QFilter("id", "in", stdRsmIds)})) {
            permissions.put(stdRsm.getLong("id"), permOrgs.hasAllOrgPerm() || orgIds.contains(stdRsm.getLong("createorg")));
        }
        return permissions;
    }

    /**
     * 标准简历对应员工的人员：人员 id 到其标准简历；不是员工的标准简历不在其中。
     */
    public Map<Long, DynamicObject> getPersonIdByStdRsmIds(List<Long> stdRsmIds) {
        Map<Long, DynamicObject> persons = new LinkedHashMap<>(stdRsmIds.size());
        for (DynamicObject stdRsm : new HRBaseServiceHelper("tsirm_stdrsm").queryOriginalArray("id,empid",
                new QFilter[] {new QFilter("id", "in", stdRsmIds)})) {
            // Runs one employee query per resume. A resume whose empid finds no employee is
            // skipped, and when two resumes share a person, the one read last replaces the other
            // in the map.
            DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne("id,person", stdRsm.getLong("empid"));
            if (employee != null) {
                persons.put(employee.getLong("person.id"), stdRsm);
            }
        }
        return persons;
    }
}
