// Stand-in for the base-data application's message scenes, by base-data id.
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgScenes {
    WRITTEN_INVITATION("1020"), ARRANGE_INTERVIEW("1010"), CANCEL_INTERVIEW("1030");

    private final String baseDataId;

    CfgMsgScenes(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
