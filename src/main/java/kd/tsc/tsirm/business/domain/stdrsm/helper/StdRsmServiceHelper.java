package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历的查询：主简历、版本、合并到主简历的简历与员工简历。
 */
public class StdRsmServiceHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    /**
     * 按 id 取标准简历的主简历：该简历已合并到另一份简历（mid）时取那一份；没有时为 null。
     */
    public static DynamicObject getStdRsmByMid(String entityNumber, Long stdRsmId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DynamicObject stdRsm = helper.queryOne(stdRsmId);
        if (stdRsm != null && stdRsm.getLong("mid") != 0L && stdRsm.getLong("mid") != stdRsmId) {
            return helper.queryOne(stdRsm.getLong("mid"));
        }
        return stdRsm;
    }

    /**
     * 按 id 取标准简历（主简历或其版本），没有时为 null。
     */
    public static DynamicObject getStdRsmDy(Long stdRsmId) {
        return STD_RSM_HELPER.queryOne(stdRsmId);
    }

    /**
     * 主简历为 mid 的标准简历（主简历本身与合并到它的简历）。
     */
    public static DynamicObject[] getMidStdRsmIds(Long mid) {
        return STD_RSM_HELPER.queryOriginalArray("id", new QFilter[] {new QFilter("mid", "=", mid)});
    }

    /**
     * 标准简历对应的员工简历，没有时为 null。
     */
    public static DynamicObject getCVDy(Long stdRsmId) {
        return new HRBaseServiceHelper("tsirm_empcv").queryOne(new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)});
    }
}
