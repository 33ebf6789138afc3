// Stand-in for the platform's message centre: each message sent is recorded, in the transcript and the store (bos_message), not delivered.
package kd.bos.servicehelper.workflow;

import host.Host;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    /**
     * Records the message as sent: its channel (notice unless a notify type is given), its receivers (the addresses the
     * parameter of its channel lists, as "email" for a mail, else its users), title and content; the id of the record.
     */
    public static Long sendMessage(MessageInfo message) {
        Object receivers = message.getParams() != null && message.getParams().get(message.getNotifyType()) != null
                ? message.getParams().get(message.getNotifyType()) : message.getUserIds();
        DynamicObject sent = new DynamicObject("bos_message");
        sent.set("channel", message.getNotifyType() != null ? message.getNotifyType() : message.getType());
        sent.set("receivers", Values.format(receivers));
        sent.set("sender", message.getSenderId());
        sent.set("title", String.valueOf(message.getMessageTitle()));
        sent.set("content", String.valueOf(message.getMessageContent()));
        sent.set("url", message.getContentUrl());
        Host.current().out().say("message sent (" + sent.getString("channel") + ") to " + sent.getString("receivers") + ": "
                + sent.getString("title"));
        return (Long) Host.current().store().save(sent).getPkValue();
    }
}
