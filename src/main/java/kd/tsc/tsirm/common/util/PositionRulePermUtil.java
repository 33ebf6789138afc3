/*
 * Checks whether the current user holds a caller-supplied permission item on an entity in one
 * organisation.
 */
package kd.tsc.tsirm.common.util;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 职位简历分配规则的功能权限。
 */
public class PositionRulePermUtil {

    private PositionRulePermUtil() {
    }

    /**
     * 当前用户在组织 orgId 中是否有实体 entityName 的权限项 permItem。
     */
    public static boolean verifyHasPerm(String entityName, String permItem, long orgId) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(TSCRequestContext.getUserId(), "15", "tsirm", entityName, permItem);
        // The result is true if the permission covers every organisation or lists orgId; orgId is
        // boxed to Long for the lookup.
        return orgs.hasAllOrgPerm() || orgs.getHasPermOrgs().contains(orgId);
    }
}
