/*
 * Finds the published adverts of a set of positions and groups them by channel, through an eagerly
 * created singleton.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 广告业务：职位上的广告。
 */
public class AdvertBizService {

    /**
     * 广告状态：已发布
     */
    private static final String STATUS_PUBLISHED = "S";

    private static final AdvertBizService INSTANCE = new AdvertBizService();

    public static AdvertBizService getInstance() {
        return INSTANCE;
    }

    /**
     * 职位已发布的广告，按渠道 id 分组；selectProps 为空时取 id、职位与渠道。
     */
    public Map<Long, List<DynamicObject>> getPubAdvertByPositionId(List<Long> positionIds, String selectProps) {
        // A null selectProps falls back to the minimal field list; a custom list should include
        // channel, because the grouping below reads it.
        String fields = selectProps == null ? "id,position,channel" : selectProps;
        DynamicObject[] adverts = new HRBaseServiceHelper("tsirm_advertdetailex").query(fields, new QFilter[] {
                new QFilter("position", "in", positionIds), new QFilter("status", "=", STATUS_PUBLISHED)});
        // LinkedHashMap keeps channels in the order their first advert comes back, e.g. adverts on
        // channels 7, 3, 7 give keys 7 then 3, with two adverts under 7.
        Map<Long, List<DynamicObject>> advertsByChannel = new LinkedHashMap<>();
        for (DynamicObject advert : adverts) {
            advertsByChannel.computeIfAbsent(advert.getLong("channel"), channel -> new ArrayList<>()).add(advert);
        }
        return advertsByChannel;
    }
}
