/*
 * Lists the three ways an employee résumé is delivered, each with a string code that getValue
 * returns.
 */
package kd.sdk.tsc.tsirm.extpoint.cv;

/**
 * 员工简历的投递类型。
 */
public enum EmpDeliveryTypeEnum {

    /**
     * 投递职位
     */
    DELIVTYPE_POSITION("1"),
    /**
     * 公开简历
     */
    DELIVTYPE_OPENCV("2"),
    /**
     * 更新简历
     */
    DELIVTYPE_UPDATE("3");

    private final String value;

    EmpDeliveryTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
