// Stand-in for the base-service application's query date ranges: the items of a date filter column.
package kd.tsc.tsrbs.common.enums;

public enum QueryDateEnum {
    TODAY("13", "今天"), THIS_WEEK("10", "本周"), THIS_MONTH("63", "本月"), NEARLY_THREE_MONTHS("24", "近三个月"),
    LAST_YEAR("68", "近一年");

    private final String code;
    private final String value;

    QueryDateEnum(String code, String value) {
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
