/*
 * Supplies localized message templates for the application file pages, each loaded through
 * ResManager under its own resource key and the same project name; callers fill the %s
 * placeholders themselves.
 */
package kd.tsc.tsirm.business.domain.appfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应聘档案相关的提示文本。
 */
public class AppFileResManagerHelper {

    /**
     * 档案状态不允许操作的提示，依次填入候选人姓名、档案状态、操作名称。
     */
    public static String getFileStatusErrorTip() {
        // The template is returned unformatted with three %s placeholders, so a String.format call
        // given fewer arguments throws MissingFormatArgumentException.
        return ResManager.loadKDString("%s处于%s状态，无法进行“%s”。", "AppFileResManagerHelper_0", "tsc-tsirm-business");
    }

    /**
     * 档案详情页签的标题，填入候选人姓名。
     */
    public static String getAppFileTabName() {
        return ResManager.loadKDString("候选人-%s", "AppFileResManagerHelper_1", "tsc-tsirm-business");
    }

    /**
     * 当前人员无查看权限的提示。
     */
    public static String getNoViewPermDesc() {
        return ResManager.loadKDString("当前人员无查看权限。", "AppFileResManagerHelper_2", "tsc-tsirm-business");
    }

    /**
     * 操作记录中招聘人员的角色名称。
     */
    public static String getRecRoleName() {
        return ResManager.loadKDString("招聘专员", "AppFileResManagerHelper_3", "tsc-tsirm-business");
    }
}
