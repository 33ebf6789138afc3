/*
 * Immutable result of recommending candidates to positions, as built by
 * TalentListFunService.saveAppFile.
 */
package kd.tsc.tsirm.business.domain.talentpool.entity;

/**
 * 人才落地（推荐到职位）的结果：是否全部成功、标题提示与各条失败原因。
 */
public class TalentPoolFallMessage {

    private final boolean flag;

    private final String titleMsg;

    private final String errorMsgTotal;

    public TalentPoolFallMessage(boolean flag, String titleMsg, String errorMsgTotal) {
        this.flag = flag;
        this.titleMsg = titleMsg;
        this.errorMsgTotal = errorMsgTotal;
    }

    /**
     * 是否全部成功。
     */
    public boolean getFlag() {
        return flag;
    }

    /**
     * 标题提示。
     */
    public String getTitleMsg() {
        return titleMsg;
    }

    /**
     * 各条失败原因，只有一条结果时为空。
     */
    public String getErrorMsgTotal() {
        // saveAppFile sets this to an empty string on full success, or when only one pair was
        // tried and it failed.
        return errorMsgTotal;
    }
}
