/*
 * Pairs each standard-resume entry form with its duration field; getFieldKeyByPageKey searches the
 * three pairs by form key.
 */
package kd.tsc.tsirm.common.enums.stdrsm;

/**
 * 标准简历分录页面与其持续时间字段。
 */
public enum ResumeEntryFieldEnum {

    /**
     * 教育经历：学习时长
     */
    EDU_EXP("tsirm_stdeduexp", "lengthofstudy"),

    /**
     * 工作经历：工作时长
     */
    WORK_EXP("tsirm_stdworkexp", "lengthofwork"),

    /**
     * 项目经历：项目时长
     */
    PROJECT_EXP("tsirm_stdprjexp", "projectduration");

    private final String pageKey;

    private final String fieldKey;

    ResumeEntryFieldEnum(String pageKey, String fieldKey) {
        this.pageKey = pageKey;
        this.fieldKey = fieldKey;
    }

    /**
     * 分录页面的持续时间字段，页面没有时为空。
     */
    public static String getFieldKeyByPageKey(String pageKey) {
        // Exact match on the page key: tsirm_stdprjexp gives projectduration, while a null or
        // unknown key falls through to null.
        for (ResumeEntryFieldEnum field : values()) {
            if (field.pageKey.equals(pageKey)) {
                return field.fieldKey;
            }
        }
        return null;
    }
}
