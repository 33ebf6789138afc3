/*
 * Names the entrance from which interview time setting opens; its only constant carries code "B".
 */
package kd.tsc.tsirm.common.enums.intv;

/**
 * 设置可面试时间的入口。
 */
public enum InterviewTimeEntranceEnum {
    /** 从简历筛选进入。 */
    ENTRANCE_B("B");

    private final String code;

    InterviewTimeEntranceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
