/*
 * Holds the source code passed when the resume filter list opens; the only source is "email".
 */
package kd.tsc.tsirm.common.enums.resumefilter;

/**
 * 简历筛选列表的打开来源。
 */
public enum ResumeFilterSourceEnum {
    EMAIL("email");

    public final String type;

    ResumeFilterSourceEnum(String type) {
        this.type = type;
    }
}
