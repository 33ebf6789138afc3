/*
 * Fetches a recruitment position by id; a null or 0 id returns null before any query runs, so
 * callers need not check the id first.
 */
package kd.tsc.tsirm.business.domain.rsm.common.mhelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 简历页面的招聘职位查询。
 */
public class RsmPositionHelper {

    /**
     * 按 id 取招聘职位；id 为空或 0 时为 null。
     */
    public static DynamicObject queryOneById(Long positionId) {
        if (positionId == null || positionId == 0L) {
            return null;
        }
        return new HRBaseServiceHelper("tsirm_position").queryOne(positionId);
    }
}
