// Stand-in for the base-service application's sign-in statuses of an interview task: code (signinstatus) and text.
package kd.tsc.tsrbs.common.enums;

public enum SignStatusEnum {
    UN_SIGN("A", "未签到"),
    SIGN_COMPLETE("B", "已签到"),
    UN_READY("C", "未到场");

    private final String code;

    private final String value;

    SignStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
