package kd.tsc.tsirm.business.domain.rsm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘简历的查询。
 */
public class RsmHelper {

    /**
     * 按 id 取应聘简历，没有时为 null。
     */
    public static DynamicObject findOne(Long rsmId) {
        return new HRBaseServiceHelper("tsirm_srrsm").queryOne(rsmId);
    }
}
