/*
 * Mutable holder for one receiver's message area on the interview page. The four-argument
 * constructor fills the unfold and collapse keys, the container key and the receiver type id, and
 * leaves the notice and fold flags, message page id and scene null; the no-argument constructor
 * leaves every field null.
 */
package kd.tsc.tsirm.common.entity.intv.intvmail;

/**
 * 安排面试页面上一类接收人（候选人、接待人、面试官）的通知消息区：开关、展开/收起控件、消息容器、消息页面及类型。
 */
public class InterviewPageParamEntity {

    /**
     * Boolean wrappers here and in flodFlag, so null means not yet set, which is distinct from
     * false.
     */
    private Boolean noticeFalge;

    private Boolean flodFlag;

    private String flexUnflod;

    private String flexCollapse;

    private String targetKey;

    private String msgPageId;

    private String msgReceiverTypeId;

    private String cfgMsgScenes;

    public InterviewPageParamEntity() {
    }

    public InterviewPageParamEntity(String flexUnflod, String flexCollapse, String targetKey, String msgReceiverTypeId) {
        this.flexUnflod = flexUnflod;
        this.flexCollapse = flexCollapse;
        this.targetKey = targetKey;
        this.msgReceiverTypeId = msgReceiverTypeId;
    }

    public Boolean getNoticeFalge() {
        return noticeFalge;
    }

    /**
     * Returns this so the call can be chained, for example with setCfgMsgScenes, the only other
     * setter that returns the object; the remaining setters return nothing.
     */
    public InterviewPageParamEntity setNoticeFalge(Boolean noticeFalge) {
        this.noticeFalge = noticeFalge;
        return this;
    }

    public Boolean getFlodFlag() {
        return flodFlag;
    }

    public void setFlodFlag(Boolean flodFlag) {
        this.flodFlag = flodFlag;
    }

    public String getFlexUnflod() {
        return flexUnflod;
    }

    public void setFlexUnflod(String flexUnflod) {
        this.flexUnflod = flexUnflod;
    }

    public String getFlexCollapse() {
        return flexCollapse;
    }

    public void setFlexCollapse(String flexCollapse) {
        this.flexCollapse = flexCollapse;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public String getMsgPageId() {
        return msgPageId;
    }

    public void setMsgPageId(String msgPageId) {
        this.msgPageId = msgPageId;
    }

    public String getMsgReceiverTypeId() {
        return msgReceiverTypeId;
    }

    public void setMsgReceiverTypeId(String msgReceiverTypeId) {
        this.msgReceiverTypeId = msgReceiverTypeId;
    }

    public String getCfgMsgScenes() {
        return cfgMsgScenes;
    }

    public InterviewPageParamEntity setCfgMsgScenes(String cfgMsgScenes) {
        this.cfgMsgScenes = cfgMsgScenes;
        return this;
    }
}
