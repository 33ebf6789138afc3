package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历的工作经历（tsirm_stdworkexp）。
 */
public class StandardWorkExpDataHelper {

    /**
     * 按 id 取工作经历，没有时为 null。
     */
    public static DynamicObject findStdWorkExp(long id) {
        return new HRBaseServiceHelper("tsirm_stdworkexp").queryOne(id);
    }
}
