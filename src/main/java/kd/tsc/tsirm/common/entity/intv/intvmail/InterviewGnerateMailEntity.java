/*
 * Holds three fixed presets, one per message receiver type, each with the unfold and collapse
 * control keys, the message container key and the receiver type id from CfgMsgRecvType. Each
 * preset is a single static instance, so any setter call on it changes it for every reader.
 */
package kd.tsc.tsirm.common.entity.intv.intvmail;

import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;

/**
 * 安排面试页面三类接收人的通知消息区预设（控件前缀：候选人 copi、接待人 recp、面试官 inte）。
 */
public class InterviewGnerateMailEntity {

    /** 候选人 */
    public static final InterviewPageParamEntity APPFILE_PAGEPARAMENTITY = new InterviewPageParamEntity("copivectorapan",
            "copivectorapup", "flexmsgcopi", CfgMsgRecvType.CANDIDATE.getBaseDataId());

    /** 接待人 */
    public static final InterviewPageParamEntity RECEPTIONIST_PAGEPARAMENTITY = new InterviewPageParamEntity("recpvectorapan",
            "recpvectorapup", "flexmsgrecp", CfgMsgRecvType.RECEIVER.getBaseDataId());

    /** 面试官 */
    public static final InterviewPageParamEntity INTVER_PAGEPARAMENTITY = new InterviewPageParamEntity("intevectorapan",
            "intevectorapup", "flexmsginte", CfgMsgRecvType.INTERVIEWER.getBaseDataId());

    /**
     * Private constructor; the class is used only through its static presets.
     */
    private InterviewGnerateMailEntity() {
    }
}
