// Stand-in for the platform's message to send: its kind, channel, receivers, title, content and link.
package kd.bos.workflow.engine.msg.info;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MessageInfo {

    private String type;
    private String notifyType;
    private List<Long> userIds;
    private Long senderId;
    private String senderName;
    private String tag;
    private LocaleString messageTitle;
    private LocaleString messageContent;
    private String contentUrl;
    private Map<String, Object> params;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.messageTitle = new LocaleString(title);
    }

    public LocaleString getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(LocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setContent(String content) {
        this.messageContent = new LocaleString(content);
    }

    public LocaleString getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(LocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
