/*
 * Maps each employment type of the hire approval bill to its stored postpattern code, "1" to "3",
 * read through getCode.
 */
package kd.tsc.tsirm.common.enums.hire;

/**
 * 录用审批单的用工类型，code 为单据 postpattern 字段中保存的值。
 */
public enum PositiontypeEnum {

    /**
     * 岗位
     */
    POS("1"),

    /**
     * 标准岗位
     */
    STDPOS("2"),

    /**
     * 职位
     */
    JOB("3");

    private final String code;

    PositiontypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
