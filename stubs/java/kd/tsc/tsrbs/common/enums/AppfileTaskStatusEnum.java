// Stand-in for the base-service application's statuses of an interview task (taskstatus): the value is the stored code.
package kd.tsc.tsrbs.common.enums;

public enum AppfileTaskStatusEnum {
    CANCEL("B"),
    ALREADY_COMPLETE("C");

    private final String value;

    AppfileTaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
