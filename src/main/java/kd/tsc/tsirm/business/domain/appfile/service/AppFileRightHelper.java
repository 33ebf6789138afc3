/*
 * Decides which application files a user may act on for a permission item. The organisation scope
 * comes from the platform permission service, using the HR organisation view and one of two form
 * entities: a management view and a my-delivery view. queryRightAppFileIds turns that scope into a
 * query over the given ids. For the delivery view it also requires the user to be the principal of
 * the file's position. hasRight accepts a file when either view grants it.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘档案的数据权限：管理视图按档案的创建组织，我交付的视图另需当前用户是职位负责人。
 */
public class AppFileRightHelper {

    private static final String APP_ID = "tsirm";

    private static final String ORG_VIEW_HR = "24";

    private static final String VIEW_MANAGE = "tsirm_appfile_viewm";

    private static final String VIEW_MY_CHARGE = "tsirm_appfile_viewc";

    /**
     * 用户在管理视图（全部候选人）上该权限项的组织范围。
     */
    public static HasPermOrgResult getManagePermResult(String permItemId, Long userId) {
        return PermissionServiceHelper.getAllPermOrgs(userId, ORG_VIEW_HR, APP_ID, VIEW_MANAGE, permItemId);
    }

    /**
     * 用户在我交付的视图上该权限项的组织范围。
     */
    public static HasPermOrgResult getMyChargePermResult(String permItemId, Long userId) {
        return PermissionServiceHelper.getAllPermOrgs(userId, ORG_VIEW_HR, APP_ID, VIEW_MY_CHARGE, permItemId);
    }

    /**
     * 用户在管理视图或我交付的视图上对该档案有该权限项时为 true。
     */
    public static boolean hasRight(Long appFileId, String appId, Long userId, String permItemId) {
        List<Long> appFileIds = new ArrayList<>(1);
        appFileIds.add(appFileId);
        // The management view is checked first. The delivery-view query runs only when the
        // management view returns nothing.
        return !queryRightAppFileIds(appFileIds, userId, appId, VIEW_MANAGE, permItemId, false).isEmpty()
                || !queryRightAppFileIds(appFileIds, userId, appId, VIEW_MY_CHARGE, permItemId, true).isEmpty();
    }

    /**
     * 给定档案中用户在该视图上有该权限项的档案 id；我交付的（isMyCharge）另需用户是档案职位的负责人。
     */
    public static List<Long> hasAppFileRight(List<Long> appFileIds, Long userId, String entityNum, String permItemId, boolean isMyCharge) {
        // The app id here is always tsirm, while hasRight uses the appId the caller passes.
        return queryRightAppFileIds(appFileIds, userId, APP_ID, entityNum, permItemId, isMyCharge);
    }

    private static List<Long> queryRightAppFileIds(List<Long> appFileIds, Long userId, String appId, String entityNum,
            String permItemId, boolean isMyCharge) {
        HasPermOrgResult orgResult = PermissionServiceHelper.getAllPermOrgs(userId, ORG_VIEW_HR, appId, entityNum, permItemId);
        QFilter filter = new QFilter("id", "in", appFileIds);
        // With permission in all organisations, no organisation condition is added. Otherwise the
        // file's creating organisation must be one of the permitted ones.
        if (!orgResult.hasAllOrgPerm()) {
            filter.and(new QFilter("createorg", "in", orgResult.getHasPermOrgs()));
        }
        if (isMyCharge) {
            filter.and(new QFilter("position.manageinfo.posprin", "=", userId));
        }
        List<Long> rightIds = new ArrayList<>(appFileIds.size());
        // Only ids that exist and pass every condition are returned; requested ids that are not
        // found are dropped without error.
        for (DynamicObject appFile : new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray("id", new QFilter[] {filter})) {
            rightIds.add(appFile.getLong("id"));
        }
        return rightIds;
    }
}
