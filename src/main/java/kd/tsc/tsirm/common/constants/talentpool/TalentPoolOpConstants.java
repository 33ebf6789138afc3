package kd.tsc.tsirm.common.constants.talentpool;

/**
 * 人才库管理的预置节点。
 */
public interface TalentPoolOpConstants {

    /**
     * 公共（在职）人才库的根节点
     */
    Long ID_TALENT_ON_JOB = 1020L;

    /**
     * 私有（离职）人才库的根节点
     */
    Long ID_TALENT_DIMI = 1030L;
}
