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

    private static final CheckPermissionHelper INSTANCE = new CheckPermissionHelper();

    public static CheckPermissionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户在页面上可对其执行该按钮操作的人才：持有该按钮的权限项，且其范围含人才的创建组织。
     */
    public List<Long> getCurTalentAuth(String buttonKey, List<Long> candidateIds, String pageNumber) {
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "01", "tsirm",
                pageNumber, buttonKey);
        List<Long> permitted = new ArrayList<>(candidateIds.size());
        for (DynamicObject candidate : new HRBaseServiceHelper("tsirm_stdrsm").queryOriginalArray("id,createorg",
                new QFilter[] {new QFilter("id", "in", candidateIds)})) {
            if (permOrgs.hasAllOrgPerm() || permOrgs.getHasPermOrgs().contains(candidate.getLong("createorg"))) {
                permitted.add(candidate.getLong("id"));
            }
        }
        return permitted;
    }
}
