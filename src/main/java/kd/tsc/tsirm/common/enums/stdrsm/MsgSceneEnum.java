/*
 * Ties each message scene code, A to D, to the form that lists its recipients and to a button
 * number; NOTICE and INVITE share one recipients form. The title and the popup name are localized
 * texts, with SHARE getting candidate wording and every other scene getting recipient wording.
 */
package kd.tsc.tsirm.common.enums.stdrsm;

import kd.bos.dataentity.resource.ResManager;

/**
 * 候选人发送消息的场景：通知、邀约、分享、邀请投递；各自的收件人页面、收件人标题、收件人弹窗名称与活化按钮编号。
 */
public enum MsgSceneEnum {

    NOTICE("A", "tsirm_recipients", "1"),
    INVITE("B", "tsirm_recipients", "2"),
    SHARE("C", "tsirm_sharecandidates", "3"),
    INVITE_DELIVERY("D", "tsirm_invitedelivery", "4");

    /**
     * Resource project used for the ResManager lookups below.
     */
    private static final String PROJECT = "tsc-tsirm-common";

    private final String value;

    private final String recipientFormId;

    private final String btnNum;

    MsgSceneEnum(String value, String recipientFormId, String btnNum) {
        this.value = value;
        this.recipientFormId = recipientFormId;
        this.btnNum = btnNum;
    }

    public String getValue() {
        return value;
    }

    /**
     * 收件人页面。
     */
    public String getRecipientFormId() {
        return recipientFormId;
    }

    /**
     * 活化按钮编号。
     */
    public String getBtnNum() {
        return btnNum;
    }

    /**
     * 收件人区域的标题，“(%s)”处为人数。
     */
    public String getCandidateFlexName() {
        // The %s is left for the caller to fill with a count, so a count of 3 ends the title with
        // (3).
        return this == SHARE ? ResManager.loadKDString("分享的候选人(%s)", "MsgSceneEnum_0", PROJECT)
                : ResManager.loadKDString("收件人(%s)", "MsgSceneEnum_1", PROJECT);
    }

    /**
     * 全部收件人弹窗的名称。
     */
    public String getPopupPageName() {
        return this == SHARE ? ResManager.loadKDString("分享的候选人", "MsgSceneEnum_2", PROJECT)
                : ResManager.loadKDString("收件人", "MsgSceneEnum_3", PROJECT);
    }
}
