// Stand-in for the base-service application's sources of a resume: parsed from a file, filled in a form, from a talent pool.
package kd.tsc.tsrbs.common.enums.rsm;

public enum RsmSourceEnum {

    ANALYSIS("1"), FORM("2"), TALENT("3");

    private final String code;

    RsmSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
