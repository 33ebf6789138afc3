// Stand-in for the base-data application's reward rule filters: the enabled reward rules (tsrbd_rewardrule) of a recruitment process.
package kd.tsc.tsrbd.business.domain.rewardrule;

import kd.bos.orm.query.QFilter;

public class RewardRuleQFilterHelper {

    /** The reward rules a position of this recruitment process may use: enabled ones of the process. */
    public static QFilter queryPosOpenFilter(long recProcId) {
        return new QFilter("enable", "=", "1").and("recruproc", "=", recProcId);
    }
}
