/*
 * Finds a standard resume's blacklist row in tsirm_blacklist by its stdrsm field.
 * BlacklistHelper.isBlacklist reads any non-null result as blacklisted.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 候选人黑名单记录（tsirm_blacklist，一份标准简历一条）。
 */
public class BlacklistDataHelper {

    /**
     * 标准简历的黑名单记录，没有时为 null。
     */
    public static DynamicObject loadSingle(long stdRsmId) {
        return new HRBaseServiceHelper("tsirm_blacklist").queryOne(new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)});
    }
}
