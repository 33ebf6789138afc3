// Stand-in for the base-service application's candidate replies to an interview (applicationanswer): code and text.
package kd.tsc.tsrbs.common.enums;

public enum ApplicationAnswerEnum {
    NOT_ANTICIPATE("C", "不参加");

    private final String code;

    private final String value;

    ApplicationAnswerEnum(String code, String value) {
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
