// Stand-in for the base-data application's preset recruitment channels: the id of the internal-recommendation channel (its row is data, tsrbd_recruchnlnm).
package kd.tsc.tsrbd.common.constants;

public interface ChannelConstants {

    /** The internal-recommendation channel, whose adverts the employee portal shows. */
    Long INTRECO_CHANNEL_ID = 1180L;
}
