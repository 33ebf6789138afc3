package kd.tsc.tsirm.business.domain.appfile;

import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 我的负责（交付人）权限：档案所在职位的负责人中有当前用户。
 */
public class AppFilePermissionHelper {

    /**
     * 每个档案都在当前用户负责的职位下时为 true。
     */
    public static boolean inMyHandPermission(List<Long> appFileIds) {
        QFilter filter = new QFilter("id", "in", appFileIds)
                .and(new QFilter("position.manageinfo.posprin", "=", RequestContext.get().getCurrUserId()));
        int inHand = new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray("id", new QFilter[] {filter}).length;
        return inHand == new HashSet<>(appFileIds).size();
    }
}
