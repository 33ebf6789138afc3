/*
 * Checks, through a singleton and the platform permission service, whether the current user may
 * view channel adverts in the tsirm app.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 广告的功能权限。
 */
public class AdvertPermHelper {

    /**
     * Permission item id passed to the platform check.
     */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private static final AdvertPermHelper INSTANCE = new AdvertPermHelper();

    public static AdvertPermHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户是否有广告的查看权限。
     */
    public boolean verifyHasAdvViewPerm() {
        return PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tsirm", "tsirm_advertdetailex", PERM_ITEM_VIEW);
    }
}
