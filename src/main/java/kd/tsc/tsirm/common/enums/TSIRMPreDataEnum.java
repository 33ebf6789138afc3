/*
 * Each constant wraps the Long id of one preset interview-method record, read through getId.
 */
package kd.tsc.tsirm.common.enums;

/**
 * 招聘预置数据：面试方式等预置基础资料的 id。
 */
public enum TSIRMPreDataEnum {

    /** 现场面试 */
    KEY_1010(1010L),
    /** 电话面试 */
    KEY_1020(1020L),
    /** 视频面试 */
    KEY_1040(1040L);

    private final Long id;

    TSIRMPreDataEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
