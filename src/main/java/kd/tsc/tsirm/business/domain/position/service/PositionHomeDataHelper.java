package kd.tsc.tsirm.business.domain.position.service;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 招聘首页与职位页面用到的职位数据。
 */
public class PositionHomeDataHelper {

    private static final String VIEW_TYPE = "24";

    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    /**
     * 当前用户可查看招聘职位的组织 id：有全部组织权限时为全部组织。
     *
     * @param formShowParameter 发起查询的页面参数
     */
    public static List<Long> getHasPermViewOrgs(FormShowParameter formShowParameter) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(TSCRequestContext.getUserId(), VIEW_TYPE,
                "tsirm", "tsirm_position", PERM_ITEM_VIEW);
        return result.hasAllOrgPerm() ? OrgUnitServiceHelper.getAllOrg(VIEW_TYPE) : result.getHasPermOrgs();
    }
}
