/*
 * Given a round template id, reads its group entries and returns each referenced
 * tsirm_intvgrouptpl with its id and admindivision. A missing round gives an empty array.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试小组：按面试轮次查询。
 */
public class IntvGroupHelper {

    private IntvGroupHelper() {
    }

    /**
     * 面试轮次下各面试小组的行政区划。
     */
    public static DynamicObject[] selectAdminDivisionByRoundId(long roundId) {
        DynamicObject round = new HRBaseServiceHelper("tsirm_intvroundtpl").queryOne(roundId);
        if (round == null) {
            return new DynamicObject[0];
        }
        // Collects the id of each group entry row to use as the in-list of the group query.
        Object[] groupIds = round.getDynamicObjectCollection("tsirm_intvgroupentry").stream().map(g -> g.get("id")).toArray();
        return new HRBaseServiceHelper("tsirm_intvgrouptpl").queryOriginalArray("id,admindivision",
                new QFilter[]{new QFilter("id", QCP.in, groupIds)});
    }
}
