/*
 * Checks whether an Offer may be added for an application file. There are three independent
 * checks: the file's current stage is of hire type, no Offer row refers to the file, and the
 * current user may add Offers in a given organisation. Each method answers one check on its own,
 * so the caller must combine them.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘档案添加 Offer 的条件：档案在录用阶段、还没有 Offer、当前用户在档案的创建组织有新增 Offer 的权限。
 */
public class AppFileOfferHelper {

    /**
     * 招聘阶段类型（阶段的 stgtype）：录用
     */
    private static final String STG_TYPE_HIRE = "3";

    /**
     * Offer 实体（Offer 应用 tso），appfile 为其应聘档案
     */
    private static final String OFFER = "tso_offerbase";

    /**
     * 权限项：新增
     */
    private static final String PERM_ITEM_ADD = "47156aff000000ac";

    /**
     * 档案当前阶段是否为录用阶段。
     */
    public static boolean validateInOfferStage(DynamicObject appFile) {
        return STG_TYPE_HIRE.equals(appFile.getString("recrustg.stgtype"));
    }

    /**
     * 档案是否还没有 Offer。
     */
    public static boolean validateOfferStatus(DynamicObject appFile) {
        // Reads only the ids of Offer rows that point at the file. Zero rows gives true.
        return new HRBaseServiceHelper(OFFER).queryOriginalArray("id",
                new QFilter[] {new QFilter("appfile", "=", appFile.getLong("id"))}).length == 0;
    }

    /**
     * 当前用户在该组织是否有新增 Offer 的权限。
     */
    public static boolean hasAddOfferRight(Long orgId) {
        HasPermOrgResult orgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "24", "tso", OFFER,
                PERM_ITEM_ADD);
        // Permission in all organisations gives true without looking at orgId. Otherwise orgId
        // must be among the permitted organisations.
        return orgResult.hasAllOrgPerm() || orgResult.getHasPermOrgs().contains(orgId);
    }
}
