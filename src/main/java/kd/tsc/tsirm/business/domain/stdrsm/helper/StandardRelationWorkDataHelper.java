/*
 * Fetches one relation-person row of a standard resume from tsirm_stdrelationwork by primary key,
 * using a new helper per call.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历的关系人（tsirm_stdrelationwork）。
 */
public class StandardRelationWorkDataHelper {

    /**
     * 按 id 取关系人，没有时为 null。
     */
    public static DynamicObject findStdRelationWork(long id) {
        return new HRBaseServiceHelper("tsirm_stdrelationwork").queryOne(id);
    }
}
