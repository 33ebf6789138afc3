// Stand-in for the base-service application's interview texts: captions of interview fields.
package kd.tsc.tsrbs.common.enums;

public enum InterviewEnum {
    INTERVIEW_CREATE_TIME("面试创建时间");

    private final String value;

    InterviewEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
