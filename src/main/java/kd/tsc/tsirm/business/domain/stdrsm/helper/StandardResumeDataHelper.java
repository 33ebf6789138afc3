package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历数据：查询与储存时间、修改时间的更新。
 */
public class StandardResumeDataHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    /**
     * 按 id 取标准简历，没有时为 null。
     */
    public static DynamicObject queryOne(Long stdRsmId) {
        return STD_RSM_HELPER.queryOne(stdRsmId);
    }

    /**
     * 标记标准简历储备到人才库的时间。
     */
    public static void updateStdRsmTalentPool(List<Long> stdRsmIds) {
        update(stdRsmIds, "talentpooltime");
    }

    /**
     * 更新标准简历的修改时间。
     */
    public static void updateModifyTime(List<Long> stdRsmIds) {
        update(stdRsmIds, "modifytime");
    }

    private static void update(List<Long> stdRsmIds, String timeField) {
        Date now = new Date();
        for (DynamicObject stdRsm : STD_RSM_HELPER.query("id", new QFilter[] {new QFilter("id", "in", stdRsmIds)})) {
            stdRsm.set(timeField, now);
            STD_RSM_HELPER.updateOne(stdRsm);
        }
    }
}
