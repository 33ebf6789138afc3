// Stand-in for the base-data application's message receiver types, by base-data id.
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgRecvType {
    CANDIDATE("1010"), RECEIVER("1020"), INTERVIEWER("1030");

    private final String baseDataId;

    CfgMsgRecvType(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
