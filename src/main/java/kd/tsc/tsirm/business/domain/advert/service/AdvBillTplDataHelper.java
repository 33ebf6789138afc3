/*
 * Reads and saves advert approval bills through one service helper bound to tsirm_advertbill,
 * reached through an eagerly created single instance.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 广告审批单（tsirm_advertbill）在审批流中的数据：当前节点 nownode 与当前节点审批人 nownodeauditor。
 */
public class AdvBillTplDataHelper {

    private static final AdvBillTplDataHelper INSTANCE = new AdvBillTplDataHelper();

    /**
     * Created once with the singleton and reused by both methods.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_advertbill");

    public static AdvBillTplDataHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 审批单的整行数据；没有时为 null。
     */
    public DynamicObject queryAdvertBillWFNodeById(Long billId) {
        return helper.queryOne(billId);
    }

    /**
     * 保存审批单。
     */
    public void updateBill(DynamicObject bill) {
        helper.updateOne(bill);
    }
}
