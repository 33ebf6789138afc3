// Stand-in for the base-data application's message scenes, by base-data id.
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgScenes {
    WRITTEN_INVITATION(1020L);

    private final Long baseDataId;

    CfgMsgScenes(Long baseDataId) {
        this.baseDataId = baseDataId;
    }

    public Long getBaseDataId() {
        return baseDataId;
    }
}
