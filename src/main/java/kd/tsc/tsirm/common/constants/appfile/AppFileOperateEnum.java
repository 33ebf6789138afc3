/*
 * Operations on an application file, each pairing a permission item key with a default name. The
 * permission key also gives the toolbar button key. Names are loaded as localized text under the
 * resource key "AppFileOperateEnum_" plus the constant name. The lookup by permission key scans
 * all constants in declaration order.
 */
package kd.tsc.tsirm.common.constants.appfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应聘档案上的操作：权限项与操作名称。
 */
public enum AppFileOperateEnum {

    REGMARK("regmark", "录入笔试结果"),
    SENDMSG("sendmsg", "发通知"),
    OPENFILLRESADD("openfillresadd", "填写简历"),
    ANALYSISRESADD("analysisresadd", "解析简历"),
    ADDTAG("addtag", "添加标签"),
    REMOVETAG("removetag", "移除标签"),
    TRANSFERPOS("transferpos", "转职位"),
    SAVETALENT("savetalent", "存入人才库"),
    HIRERECOMEND("hirerecomend", "录用推荐"),
    HIREJOBRANK("hirejobrank", "录用职级"),
    HIRESALARY("hiresalary", "录用薪酬"),
    HIREAPPROVAL("hireapproval", "录用审批"),
    /**
     * The constant name and the key differ here: the button key becomes "baraddoffer", while the
     * resource key uses BARADDOFFER.
     */
    BARADDOFFER("addoffer", "新增Offer"),
    FILTER("filter", "筛选"),
    ARRANGEANINTERVIEW("arrangeaninterview", "安排面试"),
    CHANGESTAGE("changestage", "变更阶段"),
    ELIMINATE("eliminate", "淘汰"),
    RECOVER("recover", "恢复"),
    ARCHIVE("archive", "归档"),
    LOCK("lock", "锁定"),
    UNLOCK("unlock", "解锁");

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
     * 工具栏上该操作按钮的标识："bar" 加权限项。
     */
    public String getCtrlKey() {
        // Example: ELIMINATE gives "bareliminate".
        return "bar" + opRightKey;
    }

    /**
     * 该操作的名称。
     */
    public OpName getOpName() {
        // Each call loads the text again and wraps it in a new OpName.
        return new OpName(ResManager.loadKDString(opName, "AppFileOperateEnum_" + name(), "tsc-tsirm-common"));
    }

    /**
     * 操作名称。
     */
    public static class OpName {

        private final String description;

        OpName(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 按权限项取操作名称，没有对应操作时为空串。
     */
    public static String getOpName(String opRightKey) {
        // The first constant whose key equals the argument wins. Because equals is called on the
        // constant's key, a null argument matches nothing rather than throwing.
        for (AppFileOperateEnum operate : values()) {
            if (operate.opRightKey.equals(opRightKey)) {
                return ResManager.loadKDString(operate.opName, "AppFileOperateEnum_" + operate.name(), "tsc-tsirm-common");
            }
        }
        // Null and unknown keys both end here.
        return "";
    }
}
