/*
 * Tells whether an advert's channel requires approval, from the channel's isaudit flag.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 广告的渠道配置。
 */
public class AdvertConfigHelper {

    private AdvertConfigHelper() {
    }

    /**
     * 广告的渠道是否需要审批：渠道的 isaudit。
     */
    public static boolean needAuditByChannel(DynamicObject advert) {
        // The channel reference must be present on the advert passed in.
        return advert.getDynamicObject("channel").getBoolean("isaudit");
    }
}
