/*
 * Application file statuses as enum constants; each takes its stored code from AppFileConstants,
 * so the two always hold the same value.
 */
package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案状态。
 */
public enum AppFileStatusEnum {

    /** 流程中 */
    IN_PROCESS(AppFileConstants.APP_FILE_STATUS_IN);

    private final String value;

    AppFileStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
