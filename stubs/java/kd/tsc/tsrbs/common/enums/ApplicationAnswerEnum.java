// Stand-in for the base-service application's candidate replies to an interview (applicationanswer): code and value are the stored code.
package kd.tsc.tsrbs.common.enums;

public enum ApplicationAnswerEnum {
    NOT_ANTICIPATE("C");

    private final String code;

    ApplicationAnswerEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return code;
    }
}
