// Stand-in for the base-data application's message-template form (tsrbd_msgtplintegrate): its channels, mail subject and the sendmessage operation, which records one message per receiver and channel (with the receiver's content and link, where given).
package kd.tsc.tsrbd.formplugin.cfgmsgtemplate;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import host.Host;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MsgTplIntegrateEdit extends AbstractFormPlugin {

    /** Every channel of tsrbd_msgchannel is chosen at first, as ",id,id,". */
    @Override
    public void afterCreateNewData(EventObject e) {
        String channels = Host.current().store().query("tsrbd_msgchannel", List.of(), null).stream()
                .map(channel -> String.valueOf(channel.getPkValue())).collect(Collectors.joining(","));
        getModel().setValue("msgchannellist", channels.isEmpty() ? "" : "," + channels + ",");
    }

    /**
     * sendmessage: one message to each receiver of the "receiver_list" parameter, on the channels chosen, with the mail subject and
     * the receiver's "content" and "url", where given.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (!"sendmessage".equals(((FormOperate) args.getSource()).getOperateKey())) {
            return;
        }
        String channels = Arrays.stream(getModel().getDataEntity().getString("msgchannellist").split(","))
                .filter(id -> !id.isBlank()).map(id -> Host.current().store().find("tsrbd_msgchannel", Long.valueOf(id)))
                .filter(Objects::nonNull).map(channel -> channel.getString("number")).collect(Collectors.joining(","));
        for (Map<String, Object> receiver : (List<Map<String, Object>>) getView().getFormShowParameter().getCustomParam("receiver_list")) {
            MessageInfo message = new MessageInfo();
            message.setNotifyType(channels);
            message.setTitle(getModel().getDataEntity().getString("emailtheme"));
            message.setContent((String) receiver.get("content"));
            message.setContentUrl((String) receiver.get("url"));
            message.setParams(Map.of(channels, List.of(String.valueOf(receiver.get("appfilename")))));
            MessageCenterServiceHelper.sendMessage(message);
        }
    }
}
