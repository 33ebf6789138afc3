/*
 * Holds the stored examtype code for each exam type; only the written exam, with code "1", is
 * defined.
 */
package kd.tsc.tsirm.common.enums.exam;

/**
 * 考试类型（笔试、面试等），code 为考试记录 examtype 字段中保存的值。
 */
public enum ExamTypeEnum {

    /**
     * 笔试
     */
    DIC_EXAMTYPE_WRITTEN("1");

    private final String code;

    ExamTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
