/*
 * Loads an advert approval bill by id through a singleton, building a fresh tsirm_advertbill
 * service helper on each call.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 广告审批单（tsirm_advertbill）的数据。
 */
public class AdvertApprovalDataHelper {

    private static final AdvertApprovalDataHelper INSTANCE = new AdvertApprovalDataHelper();

    public static AdvertApprovalDataHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 审批单的整行数据；没有时为 null。
     */
    public DynamicObject loadApprovalData(Long approvalId) {
        return new HRBaseServiceHelper("tsirm_advertbill").queryOne(approvalId);
    }
}
