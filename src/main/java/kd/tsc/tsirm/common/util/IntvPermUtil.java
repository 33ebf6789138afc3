/*
 * Maps five form button keys to permission item ids and checks whether the current user holds a
 * button's item on an entity within one organisation. A button key that is not in the map is
 * allowed without any permission lookup.
 */
package kd.tsc.tsirm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 面试按钮权限：按钮对应的面试管理权限项，在组织范围内校验当前用户。
 */
public class IntvPermUtil {

    /**
     * Filled once in the static block and only read afterwards, so its contents are fixed after
     * class initialisation.
     */
    private static final Map<String, String> BUTTON_PERM_ITEMS = new HashMap<>(8);

    static {
        BUTTON_PERM_ITEMS.put("bar_list_urgeevl", "1TWAZVNH6QR=");
        BUTTON_PERM_ITEMS.put("bar_list_urgereply", "1TWDZNJSE41K");
        BUTTON_PERM_ITEMS.put("bar_cancelintv", "1U+1+J+KGD5X");
        BUTTON_PERM_ITEMS.put("bar_modify", "4715a0df000000ac");
        BUTTON_PERM_ITEMS.put("arrangeintvap", "arrangeintv");
    }

    private IntvPermUtil() {
    }

    /**
     * 当前用户在该组织有实体上该按钮的权限项时为 true；没有对应权限项的按钮不受限。
     */
    public static boolean verifyHasPerm(String entityId, String buttonKey, long orgId) {
        // An unknown button key, or a null one, yields null here and so passes the check.
        String permItem = BUTTON_PERM_ITEMS.get(buttonKey);
        if (permItem == null) {
            return true;
        }
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "15",
                "tsirm", entityId, permItem);
        // Access is granted if the user holds the item in all organisations, or if orgId is among
        // the organisations returned; orgId is boxed to Long for contains.
        return result.hasAllOrgPerm() || result.getHasPermOrgs().contains(orgId);
    }
}
