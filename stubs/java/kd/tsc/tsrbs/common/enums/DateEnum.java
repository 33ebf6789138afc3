// Stand-in for the base-service application's date-range enum: a list filter's date range codes (as the host's date filters read them).
package kd.tsc.tsrbs.common.enums;

public enum DateEnum {
    TODAY("13", "今天"), THIS_WEEK("10", "本周"), THIS_MONTH("63", "本月"), NEARLY_THREE_MONTHS("24", "近三个月"),
    FUTURE_THREE_MONTHS("25", "未来三个月"), LAST_YEAR("68", "近一年");

    private final String code;
    private final String value;

    DateEnum(String code, String value) {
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
