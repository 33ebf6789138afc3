/*
 * Checks whether the current user may view a position. It loads the position, then asks the
 * permission service for the orgs where the user holds the view item on the position entity. It
 * passes when that covers all orgs or includes the position's creating org.
 */
package kd.tsc.tsirm.business.domain.rsm.common.mservice;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 简历页面使用的职位服务。
 */
public class PositionMService {

    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    /**
     * 当前用户是否有职位的查看权限：有职位查看权限且其范围含职位的创建组织。
     */
    public static boolean hasPositionPerm(Long positionId) {
        DynamicObject position = new HRBaseServiceHelper("tsirm_position").queryOne(positionId);
        // An id with no position record gives false without any permission lookup.
        if (position == null) {
            return false;
        }
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "01", "tsirm",
                "tsirm_position", PERM_ITEM_VIEW);
        return permOrgs.hasAllOrgPerm() || permOrgs.getHasPermOrgs().contains(position.getLong("createorg"));
    }
}
