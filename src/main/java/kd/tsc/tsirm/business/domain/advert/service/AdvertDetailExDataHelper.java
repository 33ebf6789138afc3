/*
 * Reads and updates channel adverts through one shared tsirm_advertdetailex service helper held by
 * an eagerly created singleton. It offers lookups by id, by filter and by approval link, and
 * stamps the modifier on every advert of an approval bill.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 渠道广告（tsirm_advertdetailex）的数据。
 */
public class AdvertDetailExDataHelper {

    private static final String ADVERT = "tsirm_advertdetailex";

    private static final AdvertDetailExDataHelper INSTANCE = new AdvertDetailExDataHelper();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ADVERT);

    public static AdvertDetailExDataHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 广告的整行数据；没有时为 null。
     */
    public DynamicObject getAdvertListByIds(Long advertId) {
        // Makes the same single-row lookup by id as queryAdvertDetail.
        return helper.queryOne(advertId);
    }

    /**
     * 广告的整行数据；没有时为 null。
     */
    public DynamicObject queryAdvertDetail(Long advertId) {
        return helper.queryOne(advertId);
    }

    /**
     * 符合条件的广告。
     */
    public DynamicObject[] getAdvertListByFilter(QFilter[] filters, String selectFields) {
        return helper.query(selectFields, filters);
    }

    /**
     * 有审批单（approvalid 不为 0）的广告；没有审批单时为 null。
     */
    public DynamicObject queryAdvertAuditDetail(Long advertId) {
        // Both conditions must hold, so an advert whose approvalid is 0 returns null, just like an
        // unknown id; only id and approvalid are loaded.
        return helper.queryOne("id,approvalid", new QFilter[] {new QFilter("id", "=", advertId), new QFilter("approvalid", "!=", 0L)});
    }

    /**
     * 审批单上的各广告记下修改人（当前用户）与修改时间。
     */
    public void saveAdvertModifyUser(DynamicObject approval) {
        // Loads, stamps and saves the adverts one at a time, with one query and one update per
        // entry. Every advert gets the same user, but each gets its own time.
        for (DynamicObject entry : approval.getDynamicObjectCollection("entryentity")) {
            DynamicObject advert = helper.queryOne(entry.getLong("advertid"));
            advert.set("modifier", TSCRequestContext.getUserId());
            advert.set("modifytime", new Date());
            helper.updateOne(advert);
        }
    }
}
