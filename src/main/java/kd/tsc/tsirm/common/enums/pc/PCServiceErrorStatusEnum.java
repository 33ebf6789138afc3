/*
 * Four error cases of the personal-center service, each carrying an int status from 1001 to 1004
 * that is read through getStatus.
 */
package kd.tsc.tsirm.common.enums.pc;

/**
 * 个人中心服务的错误状态。
 */
public enum PCServiceErrorStatusEnum {

    ACCOUNT_NOTEXIST(1001),
    ACCOUNT_NOTBINDING(1002),
    ACCOUNT_NOTFINDPERSON(1003),
    CV_NOTEXIST(1004);

    private final int status;

    PCServiceErrorStatusEnum(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
