/*
 * Fetches one project-experience row of a standard resume from tsirm_stdprjexp by primary key,
 * using a new helper per call.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历的项目经历（tsirm_stdprjexp）。
 */
public class StandardProjectExpDataHelper {

    /**
     * 按 id 取项目经历，没有时为 null。
     */
    public static DynamicObject findStdPrjExp(long id) {
        return new HRBaseServiceHelper("tsirm_stdprjexp").queryOne(id);
    }
}
