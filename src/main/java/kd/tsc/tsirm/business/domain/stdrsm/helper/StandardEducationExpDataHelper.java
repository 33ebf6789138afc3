/*
 * Fetches one education-experience row of a standard resume from tsirm_stdeduexp by primary key,
 * using a new helper per call.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历的教育经历（tsirm_stdeduexp）。
 */
public class StandardEducationExpDataHelper {

    /**
     * 按 id 取教育经历，没有时为 null。
     */
    public static DynamicObject findStdEduExp(long id) {
        return new HRBaseServiceHelper("tsirm_stdeduexp").queryOne(id);
    }
}
