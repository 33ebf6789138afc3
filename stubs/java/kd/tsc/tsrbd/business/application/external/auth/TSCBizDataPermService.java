// Stand-in for the base-data application's data permission service: the admin orgs a user may see, from the host's permission rows.
package kd.tsc.tsrbd.business.application.external.auth;

import java.util.Map;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class TSCBizDataPermService {

    /**
     * The admin orgs in which the user holds the permission item on the entity of the app: the org range of the data file's
     * permission rows (the host keeps one range a row, whatever field of the entity it is applied to).
     */
    public static AuthorizedOrgResult getUserAdminOrgs(long userId, String appId, String entityNum, String permItemId,
            String orgField, Map<String, Object> params) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(userId, null, appId, entityNum, permItemId);
        return new AuthorizedOrgResult(orgs.hasAllOrgPerm(), orgs.getHasPermOrgs());
    }
}
