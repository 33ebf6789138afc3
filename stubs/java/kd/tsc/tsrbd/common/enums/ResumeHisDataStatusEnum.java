// Stand-in for the base-data application's data statuses of a standard resume, by the codes its datastatus field holds.
package kd.tsc.tsrbd.common.enums;

public enum ResumeHisDataStatusEnum {

    EFFECTING("1"),
    BLACK_LIST("3"),
    DELETED("-1");

    private final String status;

    ResumeHisDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
