/*
 * Looks up the users attached to an organization or a work role. Both public methods read one
 * record by id and collect the user ids from one multi-valued field of that record.
 */
package kd.tsc.tsirm.business.application.external;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员的工作角色：组织负责人、岗位角色的直接上级。
 */
public class ExtHRPIWorkRoleService {

    /**
     * 组织（haos_adminorghr）的负责人（leader）用户 id；没有该组织时为 null。
     */
    public static List<Long> getMainChargeIdByOrg(Long orgId) {
        return userIds("haos_adminorghr", orgId, "leader");
    }

    /**
     * 工作角色（hbpm_workrole）的直接上级（superior）用户 id；没有该角色时为 null。
     */
    public static List<Long> getSuperiorIdByRole(Long roleId) {
        return userIds("hbpm_workrole", roleId, "superior");
    }

    /**
     * Returns null when no record has the id, so callers can tell a missing record from one that
     * has no users, which gives an empty list.
     */
    private static List<Long> userIds(String entity, Long id, String field) {
        DynamicObject row = new HRBaseServiceHelper(entity).queryOne(id);
        if (row == null) {
            return null;
        }
        List<Long> userIds = new ArrayList<>();
        for (DynamicObject user : row.getDynamicObjectCollection(field)) {
            userIds.add(user.getLong("id"));
        }
        return userIds;
    }
}
