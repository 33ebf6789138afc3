// Stand-in for the base-service application's statuses of an interview arrangement (interviewstatus): code and text.
package kd.tsc.tsrbs.common.enums;

public enum InterviewStatusEnum {
    UNFINISHED("A", "未完成"),
    FINISHED("B", "已完成"),
    CANCELLED("C", "已取消");

    private final String code;

    private final String value;

    InterviewStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The text of a code; "" for none. */
    public static String valuesOf(String code) {
        for (InterviewStatusEnum one : values()) {
            if (one.code.equals(code)) {
                return one.value;
            }
        }
        return "";
    }
}
