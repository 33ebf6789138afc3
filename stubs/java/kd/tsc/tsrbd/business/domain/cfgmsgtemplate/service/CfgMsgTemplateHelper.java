// Stand-in for the base-data application's message-template helper: whether message channels are enabled, from their rows (tsrbd_msgchannel "enable", enabled unless false).
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;

public class CfgMsgTemplateHelper {

    public static Map<Long, Boolean> batchQueryChannelEnable(List<Long> channelIds) {
        Map<Long, Boolean> enabled = new LinkedHashMap<>();
        for (Long channelId : channelIds) {
            DynamicObject channel = Host.current().store().find("tsrbd_msgchannel", channelId);
            enabled.put(channelId, channel != null && !Boolean.FALSE.equals(channel.get("enable")));
        }
        return enabled;
    }
}
