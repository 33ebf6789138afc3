// Stand-in for the base-data application's message channels: a channel's name is read from its row (tsrbd_msgchannel) in the host's store.
package kd.tsc.tsrbd.common.enums;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;

public class CfmMsgChannel {

    /** The mail channel: the number of its row in tsrbd_msgchannel. */
    public static final String EMAIL = "email";

    public static String getNameByChannelId(Long channelId) {
        DynamicObject channel = Host.current().store().find("tsrbd_msgchannel", channelId);
        return channel == null ? "" : channel.getString("name");
    }
}
