// Stand-in for the base-service application's ways a resume is allocated to a position: by the mail's subject or the attachment's content.
package kd.tsc.tsrbs.common.enums.rsm;

public enum RsmAssignTypeEnum {

    EMAIL("1"), Attachment("2");

    private final String code;

    RsmAssignTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
