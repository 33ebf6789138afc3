/*
 * Each constant pairs a resource key with default Chinese text; getValue looks the text up in the
 * tsc-tsirm-common resource project on every call.
 */
package kd.tsc.tsirm.common.enums.talentpool;

import kd.bos.dataentity.resource.ResManager;

/**
 * 人才库管理的提示文本。
 */
public enum TalentPoolMgtEnum {

    TPM_6("TalentPoolMgtEnum_6", "人才库最多支持10级。"),
    TPM_23("TalentPoolMgtEnum_23", "所选人才库已被删除，请刷新后重试。"),
    TPM_25("TalentPoolMgtEnum_25", "安全级别"),
    TPM_37("TalentPoolMgtEnum_37", "无“%s”的“删除”操作权限，请联系管理员。");

    private final String key;
    private final String text;

    TalentPoolMgtEnum(String key, String text) {
        this.key = key;
        this.text = text;
    }

    /**
     * TPM_37 keeps its %s placeholder, which the caller fills in.
     */
    public String getValue() {
        return ResManager.loadKDString(text, key, "tsc-tsirm-common");
    }
}
