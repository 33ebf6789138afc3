/*
 * Permission checks for talent and talent-pool actions, all for the current user from the request
 * context. Org-scoped checks fetch the user's permitted orgs once per call and then test each
 * resume's or pool's org against them; an all-org grant passes everything. Other checks delegate
 * to PermissionServiceHelper or StdRsmCommonService. checkDelBlackPermission counts resume
 * statuses rather than looking up a permission.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才的操作权限。
 */
public class CheckPermissionHelper {

    /**
     * Stateless singleton.
     */
    private static final CheckPermissionHelper INSTANCE = new CheckPermissionHelper();

    public static CheckPermissionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户在页面上可对其执行该按钮操作的人才：持有该按钮的权限项，且其范围含人才的创建组织。
     */
    public List<Long> getCurTalentAuth(String buttonKey, List<Long> candidateIds, String pageNumber) {
        // The permitted orgs are fetched once for the whole list, then each resume's createorg is
        // tested against them.
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "01", "tsirm",
                pageNumber, buttonKey);
        List<Long> permitted = new ArrayList<>(candidateIds.size());
        // Ids with no resume row are dropped, and the returned list follows the query's order, not
        // the order of candidateIds.
        for (DynamicObject candidate : new HRBaseServiceHelper("tsirm_stdrsm").queryOriginalArray("id,createorg",
                new QFilter[] {new QFilter("id", "in", candidateIds)})) {
            // An all-org grant skips the org test.
            if (permOrgs.hasAllOrgPerm() || permOrgs.getHasPermOrgs().contains(candidate.getLong("createorg"))) {
                permitted.add(candidate.getLong("id"));
            }
        }
        return permitted;
    }

    /**
     * 当前用户是否持有黑名单（tsirm_blacklist）的该权限项。
     */
    public boolean checkBlackListPermission(String permItemId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_blacklist", permItemId);
    }

    /**
     * 当前用户对该人才是否有查看权限。
     */
    public Boolean isCurTalentAuth(Long stdRsmId) {
        return kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmId);
    }

    /**
     * 当前用户是否持有标准简历的查看权限（任一组织）。
     */
    public boolean checkTstpmPermission() {
        // Checks a fixed permission item id on tsirm_stdrsm, with no org scope.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_stdrsm", "47150e89000000ac");
    }

    /**
     * 当前用户可用的人才库：该列表的人才库（在职或离职）中，创建组织在用户持有该权限项的组织范围内的。
     */
    public DynamicObject[] selectComPerTalentPool(String entityNumber, String permItemId, String billFormId) {
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "01", "tsirm",
                entityNumber, permItemId);
        // Starts from the pool-kind filter for this list form and narrows it by creating org only
        // when the user lacks an all-org grant.
        QFilter filter = TalentListServiceHelper.talentPoolKindFilter(billFormId);
        if (!permOrgs.hasAllOrgPerm()) {
            filter.and(new QFilter("createorg", "in", permOrgs.getHasPermOrgs()));
        }
        return new HRBaseServiceHelper("tsirm_talentpool").query("id,name", new QFilter[] {filter});
    }

    /**
     * 这些候选人中当前用户有查看权限的。
     */
    public List<Long> getHasPermStdRsm(List<Long> stdRsmIds) {
        List<Long> permitted = new ArrayList<>(stdRsmIds.size());
        // Keeps only ids mapped to true; ids missing from the returned map are left out.
        kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmIds)
                .forEach((id, permit) -> {
                    if (permit) {
                        permitted.add(id);
                    }
                });
        return permitted;
    }

    /**
     * 这些候选人中是否有已删除或已进入黑名单的。
     */
    public boolean checkDelBlackPermission(List<Long> stdRsmIds) {
        // Counts resumes that exist and are not blacklisted. The result is true when that count is
        // below the number of ids: 3 ids with one blacklisted and one missing give 1 < 3.
        // Duplicate ids raise the size but not the count, so they also give true.
        int effecting = new HRBaseServiceHelper("tsirm_stdrsm").queryOriginalArray("id", new QFilter[] {new QFilter("id", "in", stdRsmIds),
            new QFilter("datastatus", "!=", kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum.BLACK_LIST.getStatus())}).length;
        return effecting < stdRsmIds.size();
    }

    /**
     * 当前用户是否在该人才库的创建组织持有标准简历的该权限项。
     */
    public boolean hasOperateAuth(long talentPoolId, String permItemId) {
        // A missing pool makes the result false, although the permission lookup still runs.
        DynamicObject talentPool = new HRBaseServiceHelper("tsirm_talentpool").queryOne("id,createorg", talentPoolId);
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "01", "tsirm",
                "tsirm_stdrsm", permItemId);
        // Passes on an all-org grant, or when the pool's creating org is among the permitted ones.
        return talentPool != null && (permOrgs.hasAllOrgPerm() || permOrgs.getHasPermOrgs().contains(talentPool.getLong("createorg.id")));
    }

    /**
     * 当前用户可管理的人才库：该管理页面中，组织在用户持有该权限项的组织范围内的人才库。
     */
    public DynamicObject[] selectComPerTalentPool(String formId, String permItemId) {
        org.apache.commons.lang3.tuple.Pair<Boolean, List<Long>> permOrgs = TalentPoolMgtPermHelper.getAllPermOrg(formId, permItemId);
        // With an all-org grant, the id != 0 filter admits every pool with a non-zero id.
        // Otherwise pools are limited to the permitted orgs, matched on org rather than createorg.
        QFilter filter = permOrgs.getLeft() ? new QFilter("id", "!=", 0L) : new QFilter("org", "in", permOrgs.getRight());
        return new HRBaseServiceHelper("tsirm_talentpool").query("id,name", new QFilter[] {filter});
    }

    /**
     * 这些人才库各自是否仍在当前用户可管理（查看权限）的组织内。
     */
    public java.util.Map<Long, Boolean> checkTalentPoolPerm(List<Long> talentPoolIds, String formId) {
        // The same fixed permission item id is used for every pool checked.
        org.apache.commons.lang3.tuple.Pair<Boolean, List<Long>> permOrgs = TalentPoolMgtPermHelper.getAllPermOrg(formId, "47150e89000000ac");
        java.util.Map<Long, Boolean> perms = new java.util.HashMap<>(talentPoolIds.size());
        for (DynamicObject pool : new HRBaseServiceHelper("tsirm_talentpool").queryOriginalArray("id,org,pooltype",
                new QFilter[] {new QFilter("id", "in", talentPoolIds)})) {
            // Pools whose type is not A are always true; type-A pools need an all-org grant or
            // their org in the permitted list. Ids with no pool row get no map entry, so looking
            // them up returns null.
            perms.put(pool.getLong("id"), !"A".equals(pool.getString("pooltype")) || permOrgs.getLeft()
                    || permOrgs.getRight().contains(pool.getLong("org")));
        }
        return perms;
    }
}
