// Stand-in for the base-service application's results of an evaluation (intvevlrslt): code and text.
package kd.tsc.tsrbs.common.enums;

public enum EvalResultEnum {
    PASS("A", "通过"),
    FAIL("B", "不通过"),
    PENDING("C", "待定");

    private final String code;

    private final String value;

    EvalResultEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The text of a code; "" for none. */
    public static String valuesOf(String code) {
        for (EvalResultEnum one : values()) {
            if (one.code.equals(code)) {
                return one.value;
            }
        }
        return "";
    }
}
