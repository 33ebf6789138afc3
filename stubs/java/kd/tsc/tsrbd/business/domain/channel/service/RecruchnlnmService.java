// Stand-in for the base-data application's recruitment channel service: channels are tsrbd_recruchnlnm rows of the host's store.
package kd.tsc.tsrbd.business.domain.channel.service;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class RecruchnlnmService {

    /** The channel of this id, or null. */
    public static DynamicObject getChannelById(Long channelId) {
        return Host.current().store().find("tsrbd_recruchnlnm", channelId);
    }

    /** The channels an advert may be published to: those enabled. */
    public static QFilter getTsirmAdvertSelectQFilter() {
        return new QFilter("enable", "=", Boolean.TRUE);
    }
}
