/*
 * Lock states of an application file's flow; each constant maps to a stored status code, read with
 * getStatus.
 */
package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案流程锁状态。
 */
public enum AppFileFlowLockStatusEnum {

    /** 灰锁：流程被锁定，不能办理 */
    GRAY_LOCK("2");

    private final String status;

    AppFileFlowLockStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
