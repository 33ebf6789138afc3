// Stand-in for the base-data application's date periods: the codes a page passes to a list for its date filter.
package kd.tsc.tsrbd.common.enums;

public enum DatePeriodEnum {

    TODAY("today"),
    THIS_WEEK("this_week"),
    THIS_MONTH("this_month"),
    PAST_THREE_MONTH("past_three_month"),
    NEST_THREE_MONTH("nest_three_month"),
    PAST_ONE_YEAR("past_one_year");

    private final String code;

    DatePeriodEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The period of a code; null for an unknown one. */
    public static DatePeriodEnum getByCode(String code) {
        for (DatePeriodEnum period : values()) {
            if (period.code.equals(code)) {
                return period;
            }
        }
        return null;
    }
}
