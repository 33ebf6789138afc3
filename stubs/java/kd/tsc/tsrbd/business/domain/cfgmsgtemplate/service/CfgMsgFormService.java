// Stand-in for the base-data application's message-template form service: checks the mail subject on the template form.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class CfgMsgFormService {

    /** True when the chosen channels include mail (channel number "email") and the template form has no mail subject. */
    public static boolean validEmailthemeIsEmpty(IFormView msgTplView) {
        DynamicObject data = msgTplView.getModel().getDataEntity();
        String channels = data.getString("msgchannellist");
        boolean mail = false;
        for (String id : channels == null ? new String[0] : channels.split(",")) {
            DynamicObject channel = id.isBlank() ? null : Host.current().store().find("tsrbd_msgchannel", Long.valueOf(id.trim()));
            mail |= channel != null && "email".equals(channel.getString("number"));
        }
        String theme = data.getString("emailtheme");
        return mail && (theme == null || theme.isBlank());
    }

    /** True when the chosen channels include the YZJ channel (number "yzj"), which cannot reach candidates outside the company. */
    public static boolean validMsgChannelContainsYZJ(IFormView msgTplView) {
        return channelNumbers(msgTplView).contains("yzj");
    }

    /** True when the chosen channels include mail and the template form has no mail subject, or no channel is chosen. */
    public static boolean validMsgChannel(IFormView msgTplView) {
        return channelNumbers(msgTplView).isEmpty() || validEmailthemeIsEmpty(msgTplView);
    }

    private static java.util.List<String> channelNumbers(IFormView msgTplView) {
        String channels = msgTplView.getModel().getDataEntity().getString("msgchannellist");
        java.util.List<String> numbers = new java.util.ArrayList<>();
        for (String id : channels == null ? new String[0] : channels.split(",")) {
            DynamicObject channel = id.isBlank() ? null : Host.current().store().find("tsrbd_msgchannel", Long.valueOf(id.trim()));
            if (channel != null) {
                numbers.add(channel.getString("number"));
            }
        }
        return numbers;
    }
}
