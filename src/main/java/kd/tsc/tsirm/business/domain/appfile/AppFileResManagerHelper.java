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
        return ResManager.loadKDString("%s处于%s状态，无法进行“%s”。", "AppFileResManagerHelper_0", "tsc-tsirm-business");
    }
}
