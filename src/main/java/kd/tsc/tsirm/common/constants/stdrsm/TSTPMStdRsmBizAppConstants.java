package kd.tsc.tsirm.common.constants.stdrsm;

/**
 * 标准简历常量。
 */
public interface TSTPMStdRsmBizAppConstants {

    /**
     * 学校：其他学校（手工填写学校名称）
     */
    Long OTHER_SCHOOL_ID = 3000000010L;
}
