package kd.tsc.tsirm.common.constants.talentpool;

/**
 * 人才库常量。
 */
public interface TSTPMTalentPoolConstants {

    /**
     * 在职人才库：未分组人才库
     */
    Long ON_JOB_TP_ALLOCATED = 3000000001L;

    /**
     * 离职人才库：未分组人才库
     */
    Long DIMI_TP_ALLOCATED = 3000000002L;
}
