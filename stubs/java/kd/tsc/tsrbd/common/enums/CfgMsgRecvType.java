// Stand-in for the base-data application's message receiver types, by base-data id.
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgRecvType {
    CANDIDATE(1010L);

    private final Long baseDataId;

    CfgMsgRecvType(Long baseDataId) {
        this.baseDataId = baseDataId;
    }

    public Long getBaseDataId() {
        return baseDataId;
    }
}
