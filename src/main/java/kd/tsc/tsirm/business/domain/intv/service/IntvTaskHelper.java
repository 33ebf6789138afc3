/*
 * Offers a single lookup of tsirm_intvtask through a singleton with a private constructor. The
 * caller's filter decides which task is loaded, and loadDynamicObject returns it as one object.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试官面试任务（tsirm_intvtask）的查询。
 */
public class IntvTaskHelper {

    private static final IntvTaskHelper INSTANCE = new IntvTaskHelper();

    private IntvTaskHelper() {
    }

    public static IntvTaskHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 按条件取一条面试任务。
     */
    public DynamicObject getIntvTaskObj(QFilter filter) {
        return new HRBaseServiceHelper("tsirm_intvtask").loadDynamicObject(filter);
    }
}
