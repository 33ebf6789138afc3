/*
 * Two lookups serve the history view: version header rows from tsirm_stdrsm, then the full
 * experience rows of one chosen version from an entity the caller names.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历的历史版本：版本是 tsirm_stdrsm 中 boid 为主简历的行，其经历是 stdrsm 为该版本的分录行。
 */
public class HistoryServiceHelper {

    /**
     * 标准简历的历史版本，从新到旧。
     */
    public static DynamicObject[] getStdRsmHisDys(Long stdRsmId) {
        // Only header fields are read. Ordering by id after createtime keeps versions created at
        // the same instant in a stable order.
        return new HRBaseServiceHelper("tsirm_stdrsm").queryOriginalArray("id,boid,version,fullname,creator,createtime",
                new QFilter[] {new QFilter("boid", "=", stdRsmId)}, "createtime desc,id desc");
    }

    /**
     * 某一版本（或主简历）在该实体中的经历行。
     */
    public static DynamicObject[] getStdRsmHis(String entityNumber, long vid) {
        return new HRBaseServiceHelper(entityNumber).loadDynamicObjectArray(new QFilter[] {new QFilter("stdrsm", "=", vid)});
    }
}
