package kd.tsc.tsirm.business.domain.position.service;

/**
 * 职位简历分配（归档）规则的校验结果：关键词条件与已有条件比较的结果码，数据为已有条件的关键词。
 */
public class PositionResumeRuleHelper {

    /**
     * 已有相同的条件
     */
    public static final Integer KEYWORD_REPEAT_CODE = 1001;

    /**
     * 已有条件覆盖当前条件（当前条件包含已有条件的全部关键词）
     */
    public static final Integer KEYWORD_INCLUDE_CODE = 1002;

    /**
     * 当前条件覆盖已有条件（已有条件包含当前条件的全部关键词）
     */
    public static final Integer KEYWORD_INCLUDED_CODE = 1003;
}
