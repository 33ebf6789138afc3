/*
 * Answers permission questions about the current request user for the talent-pool pages:
 * super-user status, the organizations holding a permission item, and security-level settings. The
 * getAllPermOrg overloads narrow step by step. They fill in the tsirm app and then the on-job
 * management page, so every one of them ends in the single platform call.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.orm.query.QFilter;
import kd.bos.dataentity.entity.DynamicObject;
import org.apache.commons.lang3.tuple.Pair;
import java.util.List;
import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 人才库管理的权限。
 */
public class TalentPoolMgtPermHelper {

    /**
     * 当前用户是否为超级用户。
     */
    public static boolean isSuperUser() {
        return PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
    }

    /**
     * 当前用户持有该权限项的组织：左为是否全部组织，右为组织 id；应用为空时为招聘（tsirm）。
     */
    public static Pair<Boolean, List<Long>> getAllPermOrg(String appId, String entityNumber, String permItemId) {
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "01",
                appId == null ? "tsirm" : appId, entityNumber, permItemId);
        // Left is the all-organization flag; right is the explicit list of permitted organization
        // ids.
        return Pair.of(permOrgs.hasAllOrgPerm(), permOrgs.getHasPermOrgs());
    }

    /**
     * 是否启用了人才库的安全级别：安全级别配置（tsirm_securityconf）中有启用的。
     */
    public static boolean querySecurityConf() {
        // Any one enabled configuration row is enough to return true.
        return new HRBaseServiceHelper("tsirm_securityconf").queryOne(new QFilter[] {new QFilter("enable", "=", "1")}) != null;
    }

    /**
     * 当前用户的安全级别（tsirm_usersecurity 的 seclevel），没有时为 null。
     */
    public static DynamicObject queryUserSecurityLevel() {
        DynamicObject userSecurity = new HRBaseServiceHelper("tsirm_usersecurity").queryOne(
                new QFilter[] {new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        // A user without a tsirm_usersecurity row gets null rather than an exception.
        return userSecurity == null ? null : userSecurity.getDynamicObject("seclevel");
    }

    /**
     * 当前用户在该人才库管理页面（在职 tsirm_talentpoolmgt_onjob、离职 tsirm_talentpoolmgt_dimi）持有该权限项的组织。
     */
    public static Pair<Boolean, List<Long>> getAllPermOrg(String formId, String permItemId) {
        return getAllPermOrg(null, formId, permItemId);
    }

    /**
     * 当前用户在在职人才库管理页面持有该权限项的组织。
     */
    public static Pair<Boolean, List<Long>> getAllPermOrg(String permItemId) {
        return getAllPermOrg("tsirm_talentpoolmgt_onjob", permItemId);
    }

    /**
     * 当前用户在该页面是否持有该权限项（任一组织）。
     */
    public static boolean checkPerm(String formId, String permItemId) {
        Pair<Boolean, List<Long>> permOrgs = getAllPermOrg(formId, permItemId);
        // Example: all-organization permission with an empty list still returns true, while no
        // all-organization flag and an empty list returns false.
        return permOrgs.getLeft() || !permOrgs.getRight().isEmpty();
    }
}
