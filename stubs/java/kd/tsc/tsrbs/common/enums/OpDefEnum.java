// Stand-in for the base-service application's operation-record definitions, by code.
package kd.tsc.tsrbs.common.enums;

public enum OpDefEnum {
    SEND_NOTICE_APPFILE("send_notice_appfile"),
    TSIRM_PRINT_APPFILE("tsirm_print_appfile");

    private final String code;

    OpDefEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
