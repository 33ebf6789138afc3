package kd.tsc.tsirm.common.constants.appfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应聘档案上的操作：权限项与操作名称。
 */
public enum AppFileOperateEnum {

    REGMARK("regmark", "录入笔试结果"),
    SENDMSG("sendmsg", "发通知");

    private final String opRightKey;
    private final String opName;

    AppFileOperateEnum(String opRightKey, String opName) {
        this.opRightKey = opRightKey;
        this.opName = opName;
    }

    public String getOpRightKey() {
        return opRightKey;
    }

    /**
     * 按权限项取操作名称，没有对应操作时为空串。
     */
    public static String getOpName(String opRightKey) {
        for (AppFileOperateEnum operate : values()) {
            if (operate.opRightKey.equals(opRightKey)) {
                return ResManager.loadKDString(operate.opName, "AppFileOperateEnum_" + operate.name(), "tsc-tsirm-common");
            }
        }
        return "";
    }
}
