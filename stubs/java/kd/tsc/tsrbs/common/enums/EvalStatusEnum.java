// Stand-in for the base-service application's statuses of an interviewer's evaluation (interviewstatus): code and text.
package kd.tsc.tsrbs.common.enums;

public enum EvalStatusEnum {
    N_EVAL("A", "未评价"),
    Y_EVAL("B", "已评价"),
    GENEREVAL("C", "代评价");

    private final String code;

    private final String value;

    EvalStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The text of a code; "" for none. */
    public static String valuesOf(String code) {
        for (EvalStatusEnum one : values()) {
            if (one.code.equals(code)) {
                return one.value;
            }
        }
        return "";
    }
}
