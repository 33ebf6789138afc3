/*
 * Counts application files per position with one query per call. countByPosition first seeds every
 * requested id with zero, then adds one for each file row found, optionally narrowed by a
 * file-status filter. The single-id methods wrap the list versions and read back the seeded entry,
 * so a position without files gives 0 rather than null.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;

/**
 * 职位下的应聘档案（tsirm_appfilemdl）人数：候选人为职位的全部档案，异动候选人为已失效的档案。
 */
public class PositionModelAdapter {

    private static final String APP_FILE = "tsirm_appfilemdl";

    /**
     * 各职位的候选人人数，按职位 id 取；没有档案的职位为 0。
     */
    public static Map<Long, Integer> getCountByPositionId(List<Long> positionIds) {
        return countByPosition(positionIds, null);
    }

    /**
     * 各职位的异动候选人（档案已失效）人数，按职位 id 取；没有的职位为 0。
     */
    public static Map<Long, Integer> getChangedCountByPositionIds(List<Long> positionIds) {
        return countByPosition(positionIds, new QFilter("filestatus", "=", AppFileConstants.APP_FILE_STATUS_INVALID));
    }

    /**
     * 职位的候选人人数。
     */
    public static Long getCountBySinglePositionId(Long positionId) {
        return getCountByPositionId(Collections.singletonList(positionId)).get(positionId).longValue();
    }

    /**
     * 职位的异动候选人人数。
     */
    public static Long getChangedCountBySinglePositionId(Long positionId) {
        return getChangedCountByPositionIds(Collections.singletonList(positionId)).get(positionId).longValue();
    }

    private static Map<Long, Integer> countByPosition(List<Long> positionIds, QFilter statusFilter) {
        // Seeding zeros ensures every requested id is a key in the map, which the single-id
        // methods rely on when they call get(...).longValue(). Duplicate ids collapse into one
        // key.
        Map<Long, Integer> counts = new HashMap<>(positionIds.size());
        for (Long positionId : positionIds) {
            counts.put(positionId, 0);
        }
        QFilter filter = new QFilter("position", "in", positionIds);
        if (statusFilter != null) {
            // The status condition is ANDed onto the position filter, so it can only narrow the
            // count.
            filter.and(statusFilter);
        }
        for (DynamicObject appFile : new HRBaseServiceHelper(APP_FILE).queryOriginalArray("position", new QFilter[] {filter})) {
            // For example, ids [7, 8] with file rows whose position is 7 and 7 give {7=2, 8=0}.
            counts.merge(appFile.getLong("position"), 1, Integer::sum);
        }
        return counts;
    }
}
