/*
 * Checks whether a user holds a given permission on entity "tsirm_stdrsm" in any org, by asking
 * PermissionServiceHelper for the orgs in which the user has it.
 */
package kd.tsc.tsirm.business.domain.operationmanage.bizperm.impl;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 业务权限校验：用户是否在某个组织持有招聘的业务权限（查看标准简历）。
 */
public class BizPermValidateServiceImpl {

    private static final BizPermValidateServiceImpl INSTANCE = new BizPermValidateServiceImpl();

    public static BizPermValidateServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 用户在配置界面是否有业务权限：在至少一个组织持有标准简历的查看权限。
     */
    public Boolean hasBizPermInLaborrelTypeConf(long userId) {
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(userId, "01", "tsirm", "tsirm_stdrsm", "47150e89000000ac");
        // Returns true on an all-org grant or when at least one org is listed.
        return permOrgs.hasAllOrgPerm() || !permOrgs.getHasPermOrgs().isEmpty();
    }
}
